// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

/** Options of a bubble series (highcharts-more). */
public class BubblePlotOptions extends PlotOptions<BubblePlotOptions> {

	public BubblePlotOptions setZThreshold(Number zThreshold) {
		return setOption("zThreshold", zThreshold);
	}
}
