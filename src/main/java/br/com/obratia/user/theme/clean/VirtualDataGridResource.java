/*
 * Bundles a virtual data grid's column images (filter, remove filter, active filter and menu) and
 * its stylesheet. GWT generates the bundle at compile time, and callers reach it through INSTANCE.
 */
package br.com.obratia.user.theme.clean;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface VirtualDataGridResource extends ClientBundle {

	public static final VirtualDataGridResource INSTANCE = GWT.create(VirtualDataGridResource.class);

	@Source("filter.png")
	public ImageResource iconFilterColumn();

	@Source("filter-remove.png")
	public ImageResource iconRemoveFilterColumn();

	@Source("filter-active.png")
	public ImageResource iconFilterActiveColumn();
	
	@Source("icon-menu.png")
	public ImageResource iconMenuColumn();

	/**
	 * NotStrict lets this accessor-less CssResource compile, and its rules reach the page only
	 * once ensureInjected is called on it.
	 */
	@Source("VirtualDataGrid.css")
	@CssResource.NotStrict
	public CssResource css();

}
