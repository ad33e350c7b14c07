// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "title" of an axis. */
public class AxisTitle extends Configurable<AxisTitle> {

	public AxisTitle setText(String text) {
		return setOption("text", text);
	}

	public AxisTitle setStyle(Style style) {
		return setOption("style", style);
	}
}
