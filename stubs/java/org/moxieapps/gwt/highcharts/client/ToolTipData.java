// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/** The context Highcharts hands to a tooltip formatter ("this": point, key, y, percentage). */
public class ToolTipData {

	protected final JavaScriptObject context;

	public ToolTipData(JavaScriptObject context) {
		this.context = context;
	}

	public Point getPoint() {
		return new Point(Configurable.object(context, "point"));
	}

	public String getPointName() {
		String name = getPoint().getName();
		return name != null ? name : Configurable.string(context, "key");
	}

	public double getYAsDouble() {
		Double y = Configurable.number(context, "y");
		return y == null ? 0 : y;
	}

	public double getPercentage() {
		Double percentage = Configurable.number(context, "percentage");
		return percentage == null ? 0 : percentage;
	}
}
