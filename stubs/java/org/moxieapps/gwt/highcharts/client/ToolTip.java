// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/** Options "tooltip"; the formatter is called back from Highcharts. */
public class ToolTip extends Configurable<ToolTip> {

	public ToolTip setUseHTML(boolean useHTML) {
		return setOption("useHTML", useHTML);
	}

	public ToolTip setFollowPointer(boolean followPointer) {
		return setOption("followPointer", followPointer);
	}

	public ToolTip setSnap(Number snap) {
		return setOption("snap", snap);
	}

	public ToolTip setFormatter(ToolTipFormatter formatter) {
		return setOption("formatter", function(formatter));
	}

	private static native JavaScriptObject function(ToolTipFormatter formatter) /*-{
		return $entry(function() {
			return formatter.@org.moxieapps.gwt.highcharts.client.ToolTipFormatter::format(Lorg/moxieapps/gwt/highcharts/client/ToolTipData;)(
				@org.moxieapps.gwt.highcharts.client.ToolTipData::new(Lcom/google/gwt/core/client/JavaScriptObject;)(this));
		});
	}-*/;
}
