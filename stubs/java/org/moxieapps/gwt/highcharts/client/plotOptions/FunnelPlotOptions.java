// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.labels.FunnelDataLabels;

/** Options "plotOptions.funnel" (Highcharts funnel module). */
public class FunnelPlotOptions extends PlotOptions<FunnelPlotOptions> {

	public FunnelPlotOptions setFunnelDataLabels(FunnelDataLabels dataLabels) {
		return setOption("dataLabels", dataLabels);
	}

	public FunnelPlotOptions setNeckHeight(String neckHeight) {
		return setOption("neckHeight", neckHeight);
	}

	public FunnelPlotOptions setNeckWidth(String neckWidth) {
		return setOption("neckWidth", neckWidth);
	}

	public FunnelPlotOptions setHeight(String height) {
		return setOption("height", height);
	}

	public FunnelPlotOptions setWidth(String width) {
		return setOption("width", width);
	}
}
