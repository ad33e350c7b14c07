/*
 * Lets a dashboard item supply a widget to use as its thumbnail box.
 */
package br.com.obratia.user.client.ui.dashboard;

import com.google.gwt.user.client.ui.Widget;

public interface HasThumbBox {
	public Widget getThumbBox();
}
