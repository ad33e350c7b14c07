/*
 * Contract for one dashboard gadget: identity and title, initialisation against a dashboard
 * viewer, its prompt parameters, refresh, window, thumbnail and resize handling.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.user.client.ui.dashboard.component.DashWindow;

import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;

public interface IGadget {
	void setId(String id);
	String getId();	
	
	void setGadgetTitle(String title);
	String getGadgetTitle();
	
	void clearLevelPath();
	void init(IDashboardViewer context);
	Collection<PromptParam> getPromptParams();
	void refresh();
	void setDashWindow(DashWindow dashWindow);
	DashWindow getDashWindow();
	Widget getThumbBox();
	
	void onResize();
}
