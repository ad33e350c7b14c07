// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.moxieapps.gwt.highcharts.client.plotOptions.FunnelPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PiePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * A div that Highcharts ($wnd.Highcharts.Chart) draws into when attached. The setters build the
 * options object; once drawn, the changes that need it go to the native chart.
 */
@SuppressWarnings("unchecked")
public abstract class BaseChart<T> extends Widget {

	/**
	 * Only the "xy" constant is declared here; the library's ZoomType also has X and Y, for
	 * zooming along a single axis.
	 */
	public enum ZoomType {
		X_AND_Y("xy");

		private final String value;

		ZoomType(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	private final JSONObject options = new JSONObject();
	private final List<Series> series = new ArrayList<Series>();
	private final Axis xAxis = new Axis();
	private final Axis yAxis = new Axis();
	private JavaScriptObject nativeChart;
	private boolean persistent;

	public BaseChart() {
		setElement(Document.get().createDivElement());
		options.put("xAxis", xAxis.getOptions());
		options.put("yAxis", yAxis.getOptions());
	}

	public T setOption(String path, Object value) {
		Configurable.put(options, path, value);
		return (T) this;
	}

	public T setType(Series.Type type) {
		return setOption("/chart/type", type);
	}

	public T setAnimation(boolean animation) {
		return setOption("/chart/animation", animation);
	}

	public T setReflow(boolean reflow) {
		return setOption("/chart/reflow", reflow);
	}

	public T setZoomType(ZoomType zoomType) {
		return setOption("/chart/zoomType", zoomType);
	}

	public T setMarginTop(Number margin) {
		return setOption("/chart/marginTop", margin);
	}

	public T setMarginRight(Number margin) {
		return setOption("/chart/marginRight", margin);
	}

	/** Height of the drawing in pixels (the widget's own size is set by setHeight(String)). */
	public T setHeight(Number height) {
		return setOption("/chart/height", height);
	}

	/** Keeps the drawing when the widget is detached (else it is destroyed and drawn again on attach). */
	public T setPersistent(boolean persistent) {
		this.persistent = persistent;
		return (T) this;
	}

	public T setWidth100() {
		setWidth("100%");
		return (T) this;
	}

	public T setHeight100() {
		setHeight("100%");
		return (T) this;
	}

	public T setCredits(Credits credits) {
		return setOption("credits", credits);
	}

	public T setChartTitle(ChartTitle title) {
		return setOption("title", title);
	}

	public T setChartTitleText(String text) {
		setOption("/title/text", text);
		if (nativeChart != null) {
			nativeSetTitle(nativeChart, text);
		}
		return (T) this;
	}

	public T setLegend(Legend legend) {
		return setOption("legend", legend);
	}

	public T setToolTip(ToolTip toolTip) {
		return setOption("tooltip", toolTip);
	}

	public T setExporting(Exporting exporting) {
		return setOption("exporting", exporting);
	}

	public T setSeriesPlotOptions(SeriesPlotOptions plotOptions) {
		return setOption("/plotOptions/series", plotOptions);
	}

	public T setPiePlotOptions(PiePlotOptions plotOptions) {
		return setOption("/plotOptions/pie", plotOptions);
	}

	public T setFunnelPlotOptions(FunnelPlotOptions plotOptions) {
		return setOption("/plotOptions/funnel", plotOptions);
	}

	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return yAxis;
	}

	public Series createSeries() {
		return new Series(this);
	}

	public T addSeries(Series newSeries) {
		series.add(newSeries);
		if (nativeChart != null) {
			nativeAddSeries(nativeChart, newSeries.toOptions().getJavaScriptObject());
		}
		return (T) this;
	}

	public Series[] getSeries() {
		return series.toArray(new Series[series.size()]);
	}

	public JavaScriptObject getNativeChart() {
		return nativeChart;
	}

	public boolean isRendered() {
		return nativeChart != null;
	}

	public void redraw() {
		if (nativeChart != null) {
			nativeRedraw(nativeChart);
		}
	}

	public void setSize(int width, int height, boolean animation) {
		setOption("/chart/width", width);
		setOption("/chart/height", height);
		if (nativeChart != null) {
			nativeSetSize(nativeChart, width, height, animation);
		}
	}

	/** Sizes the drawing to the widget's element (e.g. 100% of its container). */
	public void setSizeToMatchContainer() {
		if (nativeChart != null) {
			nativeSetSize(nativeChart, getElement().getOffsetWidth(), getElement().getOffsetHeight(), false);
		}
	}

	public void print() {
		if (nativeChart != null) {
			nativePrint(nativeChart);
		}
	}

	@Override
	protected void onLoad() {
		if (nativeChart == null) {
			JSONArray seriesOptions = new JSONArray();
			for (Series item : series) {
				seriesOptions.set(seriesOptions.size(), item.toOptions());
			}
			options.put("series", seriesOptions);
			nativeChart = nativeCreate(getElement(), options.getJavaScriptObject());
		}
	}

	@Override
	protected void onUnload() {
		if (!persistent && nativeChart != null) {
			nativeDestroy(nativeChart);
			nativeChart = null;
		}
	}

	private static native JavaScriptObject nativeCreate(com.google.gwt.dom.client.Element element, JavaScriptObject options) /*-{
		return new $wnd.Highcharts.Chart(element, options);
	}-*/;

	private static native void nativeSetTitle(JavaScriptObject chart, String text) /*-{
		chart.setTitle({ text: text });
	}-*/;

	private static native void nativeAddSeries(JavaScriptObject chart, JavaScriptObject series) /*-{
		chart.addSeries(series, true);
	}-*/;

	private static native void nativeRedraw(JavaScriptObject chart) /*-{
		chart.redraw();
	}-*/;

	private static native void nativeSetSize(JavaScriptObject chart, int width, int height, boolean animation) /*-{
		chart.setSize(width, height, animation);
	}-*/;

	private static native void nativePrint(JavaScriptObject chart) /*-{
		chart.print();
	}-*/;

	private static native void nativeDestroy(JavaScriptObject chart) /*-{
		chart.destroy();
	}-*/;
}
