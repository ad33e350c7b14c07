/*
 * Defines what a popup body supplies: its widget, the id it is registered under, and a carried
 * value.
 */
package br.com.obratia.user.client.ui.popup;

import com.google.gwt.user.client.ui.Widget;

public interface ContentPopup{
	
	Widget getContent();
	String getPopupId();
	void setValue(Object object);
	Object getValue();
}
