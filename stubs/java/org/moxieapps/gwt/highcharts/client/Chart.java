// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** A Highcharts chart as a GWT widget. */
public class Chart extends BaseChart<Chart> {
}
