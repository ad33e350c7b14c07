// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.labels.PieDataLabels;

/** Options "plotOptions.pie". */
public class PiePlotOptions extends PlotOptions<PiePlotOptions> {

	public PiePlotOptions setPieDataLabels(PieDataLabels dataLabels) {
		return setOption("dataLabels", dataLabels);
	}

	/** Size of the hole as a fraction of the pie (0.4 = "40%"): a donut. */
	public PiePlotOptions setInnerSize(Number fraction) {
		return setOption("innerSize", percent(fraction));
	}

	/** Center of the pie as fractions of the plot area. */
	public PiePlotOptions setCenter(Number x, Number y) {
		return setOption("center", new Object[] { percent(x), percent(y) });
	}

	private static String percent(Number fraction) {
		return (fraction.doubleValue() * 100) + "%";
	}
}
