// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "title" of the chart. */
public class ChartTitle extends Configurable<ChartTitle> {

	public ChartTitle setStyle(Style style) {
		return setOption("style", style);
	}
}
