/*
 * A plain panel with the "separator" style and five pixels of margin above and below it.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.SimplePanel;

public class Separator extends SimplePanel {
	public Separator() {
		 setStyleName("separator");
		 getElement().getStyle().setMarginTop(5d, Style.Unit.PX);
		 getElement().getStyle().setMarginBottom(5d, Style.Unit.PX);
	}
}
