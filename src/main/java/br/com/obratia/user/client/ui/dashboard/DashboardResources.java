package br.com.obratia.user.client.ui.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/** Estilos das classes que o dashboard usa (janelas, barra de níveis, gadgets). */
public interface DashboardResources extends ClientBundle {

	DashboardResources INSTANCE = GWT.create(DashboardResources.class);

	@Source("Dashboard.css")
	@CssResource.NotStrict
	CssResource css();
}
