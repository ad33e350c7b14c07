// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

/** Options of the data labels of a pie. */
public class PieDataLabels extends Labels<PieDataLabels> {
}
