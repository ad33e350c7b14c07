// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

/** Called back by Highcharts (dataLabels.formatter) for the text of a point's label. */
public interface DataLabelsFormatter {

	String format(DataLabelsData dataLabelsData);
}
