// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

/** Options of the labels of the x axis. */
public class XAxisLabels extends Labels<XAxisLabels> {
}
