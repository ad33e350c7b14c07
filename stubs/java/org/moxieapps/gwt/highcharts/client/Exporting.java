// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "exporting" (Highcharts exporting module). */
public class Exporting extends Configurable<Exporting> {

	public Exporting setEnabled(boolean enabled) {
		return setOption("enabled", enabled);
	}

	public Exporting setWidth(Number width) {
		return setOption("width", width);
	}
}
