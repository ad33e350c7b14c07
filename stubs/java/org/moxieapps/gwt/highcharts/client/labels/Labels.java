// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.labels;

import com.google.gwt.core.client.JavaScriptObject;

import org.moxieapps.gwt.highcharts.client.Configurable;
import org.moxieapps.gwt.highcharts.client.Style;

/** Options of labels (axis labels, data labels); the formatter is called back from Highcharts. */
public class Labels<T> extends Configurable<T> {

	public enum Align {
		LEFT, CENTER, RIGHT;
	}

	public enum VerticalAlign {
		TOP, MIDDLE, BOTTOM;
	}

	public T setAlign(Align align) {
		return setOption("align", align);
	}

	public T setVerticalAlign(VerticalAlign verticalAlign) {
		return setOption("verticalAlign", verticalAlign);
	}

	public T setStyle(Style style) {
		return setOption("style", style);
	}

	public T setEnabled(boolean enabled) {
		return setOption("enabled", enabled);
	}

	public T setColor(String color) {
		return setOption("color", color);
	}

	public T setBackgroundColor(String color) {
		return setOption("backgroundColor", color);
	}

	public T setConnectorColor(String color) {
		return setOption("connectorColor", color);
	}

	/**
	 * Every label type in this stub takes a DataLabelsFormatter, axis labels included; the library
	 * gives axis labels their own formatter type.
	 */
	public T setFormatter(DataLabelsFormatter formatter) {
		return setOption("formatter", function(formatter));
	}

	private static native JavaScriptObject function(DataLabelsFormatter formatter) /*-{
		return $entry(function() {
			return formatter.@org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter::format(Lorg/moxieapps/gwt/highcharts/client/labels/DataLabelsData;)(
				@org.moxieapps.gwt.highcharts.client.labels.DataLabelsData::new(Lcom/google/gwt/core/client/JavaScriptObject;)(this));
		});
	}-*/;
}
