// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** CSS style object of a title, label or legend. */
public class Style extends Configurable<Style> {

	public Style setFontSize(String fontSize) {
		return setOption("fontSize", fontSize);
	}

	public Style setFontWeight(String fontWeight) {
		return setOption("fontWeight", fontWeight);
	}

	public Style setColor(String color) {
		return setOption("color", color);
	}

	public Style setCursor(String cursor) {
		return setOption("cursor", cursor);
	}
}
