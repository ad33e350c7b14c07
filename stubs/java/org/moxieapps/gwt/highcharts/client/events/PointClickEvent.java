// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.events;

import com.google.gwt.core.client.JavaScriptObject;

import org.moxieapps.gwt.highcharts.client.Point;

/** A click on a point: the native point is "this" of the Highcharts click handler. */
public class PointClickEvent {

	private final JavaScriptObject point;

	public PointClickEvent(JavaScriptObject point) {
		this.point = point;
	}

	public Point getPoint() {
		return new Point(point);
	}
}
