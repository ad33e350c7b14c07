// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

import com.google.gwt.core.client.JavaScriptObject;

import org.moxieapps.gwt.highcharts.client.ToolTipData;

/** The context Highcharts hands to a data label formatter: the same as a tooltip's (point, key, y, percentage). */
public class DataLabelsData extends ToolTipData {

	public DataLabelsData(JavaScriptObject context) {
		super(context);
	}
}
