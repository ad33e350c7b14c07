// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;

/** A series of a chart (created by {@link BaseChart#createSeries()}); its points go to Highcharts as "data". */
public class Series extends Configurable<Series> {

	public enum Type {
		LINE, AREA, COLUMN, BAR, PIE, SCATTER, BUBBLE, FUNNEL, TREEMAP;

		public String toString() {
			return name().toLowerCase();
		}
	}

	private static int ids;

	private final BaseChart<?> chart;
	final List<Point> points = new ArrayList<Point>();
	private PlotOptions<?> plotOptions;

	Series(BaseChart<?> chart) {
		this.chart = chart;
		setOption("id", "series" + (++ids));
	}

	public Series setName(String name) {
		return setOption("name", name);
	}

	public Series setType(Type type) {
		return setOption("type", type);
	}

	public Series setStack(Number stack) {
		return setOption("stack", stack);
	}

	/** Options of this series alone (same names as the plotOptions of its type). */
	public Series setPlotOptions(PlotOptions<?> plotOptions) {
		this.plotOptions = plotOptions;
		return this;
	}

	public Series setPoints(Point[] points) {
		return setPoints(points, true);
	}

	public Series setPoints(Point[] points, boolean redraw) {
		this.points.clear();
		for (Point point : points) {
			point.series = this;
			this.points.add(point);
		}
		JavaScriptObject nativeSeries = getNativeSeries();
		if (nativeSeries != null) {
			nativeSetData(nativeSeries, data().getJavaScriptObject(), redraw);
		}
		return this;
	}

	/** The points Highcharts holds once the chart is drawn, else the ones given. */
	public Point[] getPoints() {
		JavaScriptObject nativeSeries = getNativeSeries();
		if (nativeSeries == null) {
			return points.toArray(new Point[points.size()]);
		}
		JSONArray nativePoints = new JSONArray(object(nativeSeries, "points"));
		Point[] result = new Point[nativePoints.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Point(nativePoints.get(i).isObject().getJavaScriptObject());
		}
		return result;
	}

	JavaScriptObject getNativeSeries() {
		return chart.isRendered() ? nativeGet(chart.getNativeChart(), string(options.getJavaScriptObject(), "id")) : null;
	}

	JSONObject toOptions() {
		JSONObject result = new JSONObject();
		if (plotOptions != null) {
			for (String key : plotOptions.getOptions().keySet()) {
				result.put(key, plotOptions.getOptions().get(key));
			}
		}
		for (String key : options.keySet()) {
			result.put(key, options.get(key));
		}
		result.put("data", data());
		return result;
	}

	private JSONArray data() {
		// a área de um ponto de treemap vem de "value"
		boolean treemap = Type.TREEMAP.toString().equals(string(options.getJavaScriptObject(), "type"));
		JSONArray data = new JSONArray();
		for (Point point : points) {
			if (treemap && point.getOptions().containsKey("y")) {
				point.setOption("value", point.getOptions().get("y"));
			}
			data.set(data.size(), point.getOptions());
		}
		return data;
	}

	private static native JavaScriptObject nativeGet(JavaScriptObject chart, String id) /*-{
		return chart.get(id) || null;
	}-*/;

	private static native void nativeSetData(JavaScriptObject series, JavaScriptObject data, boolean redraw) /*-{
		series.setData(data, redraw);
	}-*/;
}
