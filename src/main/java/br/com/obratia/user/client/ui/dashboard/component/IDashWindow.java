/*
 * Contract for a dashboard window with a settable title and a refresh action.
 */
package br.com.obratia.user.client.ui.dashboard.component;

public interface IDashWindow {
	void setDashWindowTitle(String title);
	String getDashWindowTitle();
	void refresh();
}
