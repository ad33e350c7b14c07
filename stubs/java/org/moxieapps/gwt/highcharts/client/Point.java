// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

/**
 * A point of a series: before it reaches Highcharts, its point options ({name, x, y, z, userData ...});
 * when handed back by Highcharts (events, formatters, {@link Series#getPoints()}), the native point.
 */
public class Point extends Configurable<Point> {

	private static int ids;

	private final JavaScriptObject nativePoint;
	Series series;

	public Point(String name) {
		this.nativePoint = null;
		setName(name);
	}

	public Point(String name, Number y) {
		this(name);
		setOption("y", y);
	}

	public Point(Number x, Number y) {
		this.nativePoint = null;
		setOption("x", x).setOption("y", y);
	}

	public Point(Number x, Number y, Number z) {
		this(x, y);
		setOption("z", z);
	}

	public Point(JavaScriptObject nativePoint) {
		this.nativePoint = nativePoint;
	}

	public JavaScriptObject getNativePoint() {
		return nativePoint;
	}

	public Point setName(String name) {
		return setOption("name", name);
	}

	public String getName() {
		if (nativePoint != null) {
			return string(nativePoint, "name");
		}
		JSONValue name = options.get("name");
		return name == null || name.isString() == null ? null : name.isString().stringValue();
	}

	public Number getY() {
		if (nativePoint != null) {
			return number(nativePoint, "y");
		}
		JSONNumber y = options.get("y") == null ? null : options.get("y").isNumber();
		return y == null ? null : y.doubleValue();
	}

	public Point setColor(String color) {
		return setOption("color", color);
	}

	/** Values of the record behind the point, handed back in events and formatters. */
	public Point setUserData(JSONObject userData) {
		return setOption("userData", userData);
	}

	public JSONObject getUserData() {
		if (nativePoint != null) {
			JavaScriptObject userData = object(nativePoint, "userData");
			return userData == null ? null : new JSONObject(userData);
		}
		return options.get("userData") == null ? null : options.get("userData").isObject();
	}

	/** Treemap: the point is drawn inside the given parent point. */
	public Point setParent(Point parent) {
		if (parent.options.get("id") == null) {
			parent.setOption("id", "point" + (++ids));
		}
		return setOption("parent", parent.options.get("id"));
	}

	public void remove(boolean redraw, boolean animation) {
		if (nativePoint != null) {
			nativeRemove(nativePoint, redraw, animation);
		} else if (series != null) {
			series.points.remove(this);
		}
	}

	private static native void nativeRemove(JavaScriptObject point, boolean redraw, boolean animation) /*-{
		point.remove(redraw, animation);
	}-*/;
}
