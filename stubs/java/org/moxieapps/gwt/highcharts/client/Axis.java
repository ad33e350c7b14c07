// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import org.moxieapps.gwt.highcharts.client.labels.Labels;

/** Options "xAxis" or "yAxis" of a chart. */
public class Axis extends Configurable<Axis> {

	public Axis setAxisTitle(AxisTitle title) {
		return setOption("title", title);
	}

	public Axis setLabels(Labels<?> labels) {
		return setOption("labels", labels);
	}

	public Axis setAllowDecimals(boolean allowDecimals) {
		return setOption("allowDecimals", allowDecimals);
	}
}
