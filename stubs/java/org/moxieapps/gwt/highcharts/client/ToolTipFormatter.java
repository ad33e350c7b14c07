// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Called back by Highcharts (tooltip.formatter) for the text of a point's tooltip. */
public interface ToolTipFormatter {

	String format(ToolTipData toolTipData);
}
