// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

import com.google.gwt.core.client.JavaScriptObject;

import org.moxieapps.gwt.highcharts.client.Configurable;
import org.moxieapps.gwt.highcharts.client.events.PointClickEventHandler;
import org.moxieapps.gwt.highcharts.client.labels.DataLabels;

/** Options of "plotOptions" (per series type) or of one series; the point click handler is called back from Highcharts. */
public class PlotOptions<T> extends Configurable<T> {

	public enum Cursor {
		POINTER("pointer"), NONE("default");

		private final String value;

		Cursor(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * Only NORMAL is declared in this stub; the library's Stacking also has PERCENT.
	 */
	public enum Stacking {
		NORMAL;
	}

	public T setCursor(Cursor cursor) {
		return setOption("cursor", cursor);
	}

	public T setShowInLegend(boolean showInLegend) {
		return setOption("showInLegend", showInLegend);
	}

	public T setHoverStateEnabled(boolean enabled) {
		return setOption("/states/hover/enabled", enabled);
	}

	public T setAllowPointSelect(boolean allow) {
		return setOption("allowPointSelect", allow);
	}

	public T setStickyTracking(boolean stickyTracking) {
		return setOption("stickyTracking", stickyTracking);
	}

	public T setColor(String color) {
		return setOption("color", color);
	}

	public T setAnimation(boolean animation) {
		return setOption("animation", animation);
	}

	public T setLineWidth(Number lineWidth) {
		return setOption("lineWidth", lineWidth);
	}

	public T setMarker(Marker marker) {
		return setOption("marker", marker);
	}

	public T setStacking(Stacking stacking) {
		return setOption("stacking", stacking);
	}

	public T setDataLabels(DataLabels dataLabels) {
		return setOption("dataLabels", dataLabels);
	}

	public T setPointClickEventHandler(PointClickEventHandler handler) {
		return setOption("/point/events/click", function(handler));
	}

	private static native JavaScriptObject function(PointClickEventHandler handler) /*-{
		return $entry(function() {
			return handler.@org.moxieapps.gwt.highcharts.client.events.PointClickEventHandler::onClick(Lorg/moxieapps/gwt/highcharts/client/events/PointClickEvent;)(
				@org.moxieapps.gwt.highcharts.client.events.PointClickEvent::new(Lcom/google/gwt/core/client/JavaScriptObject;)(this));
		});
	}-*/;
}
