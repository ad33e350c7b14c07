// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

/** Options of a scatter series. */
public class ScatterPlotOptions extends PlotOptions<ScatterPlotOptions> {
}
