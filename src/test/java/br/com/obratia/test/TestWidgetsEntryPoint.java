/*
 * Takes the widget name from the URL hash with every "#" removed and asks each mount group in
 * turn, keeping the first widget returned; that widget goes into the root panel, and a name no
 * group knows leaves the page empty.
 */
package br.com.obratia.test;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

/** Monta na página o widget cujo nome vem no hash da URL (TestWidgets.html#Nome). */
public class TestWidgetsEntryPoint implements EntryPoint {

	public void onModuleLoad() {
		String name = Window.Location.getHash().replace("#", "");
		Widget w = MountsHttp.mount(name);
		if (w == null) w = MountsWidgets.mount(name);
		if (w == null) w = MountsGrids.mount(name);
		if (w == null) w = MountsWorkspace.mount(name);
		if (w == null) w = MountsDashboard.mount(name);
		if (w != null) {
			RootPanel.get().add(w);
		}
	}
}
