// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

/** Options of the labels of the y axis. */
public class YAxisLabels extends Labels<YAxisLabels> {
}
