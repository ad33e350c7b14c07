// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

/** Options "plotOptions.series": common to every series of the chart. */
public class SeriesPlotOptions extends PlotOptions<SeriesPlotOptions> {
}
