/*
 * Builds a Highcharts chart gadget from an XML source: line, column, bar, area or radar, the last
 * drawn as a polar line chart. The constructor reads the series definitions once, creating one
 * Highcharts series per serie element and putting the series of each set into one stack, and keeps
 * their metadata by idSerie. updateControls later turns each row of the refreshed data-provider
 * into a point for every series, carrying the whole row as user data so tooltips and clicks can
 * read the category and value fields. Point clicks dispatch the series' configured click, launcher
 * or detail event.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.chart.ResizableChart;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.HtmlSanitizerUtil;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.AxisTitle;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.Legend;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.events.PointClickEvent;
import org.moxieapps.gwt.highcharts.client.events.PointClickEventHandler;
import org.moxieapps.gwt.highcharts.client.labels.DataLabels;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsData;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * Gráficos de linha, coluna, barra, área e radar: uma categoria por registro (xField) e, para cada
 * série (serie ou set empilhado), o valor do campo yField.
 */
public class GadgetChartBase extends GadgetComponent implements HasGadgetIcon {

	/**
	 * Radar charts are drawn as polar line charts, and every series in them becomes a line.
	 */
	private static final String RADAR_CHART_TYPE = "radar";

	private String chartType;
	private ResizableChart chart;
	private FlowPanel panelChart;
	private HTML lblChartVazio;
	private GadgetConfigButton btnOpt;
	/**
	 * Insertion-ordered, so the option menu and the drawing follow definition order; keys are
	 * DATA_LABELS_PREFIX plus the map size when the series was created, giving suffixes 0, 1, 2 in
	 * order.
	 */
	private Map<String, ChartSerieMetadata> series = new LinkedHashMap<String, ChartSerieMetadata>();
	/**
	 * Last clicked point, used to tell a repeated click on the same point from a first click.
	 */
	private Point lastSelectedPoint;
	/**
	 * Index of the last set read; it stays -1 until a set appears, so the first set becomes stack
	 * 0.
	 */
	private int numStack = -1;

	public GadgetChartBase(Element source) {
		super(source);

		chartType = source.getAttribute("type");
		lblChartVazio = new HTML("Não foram encontradas informações suficientes para montagem do gráfico.");
		lblChartVazio.setStyleName("Dashboard-Gadget-Empty");

		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");

		// createChart must run before the option button is built, since the button's items come
		// from the series it fills in.
		createChart();
		panelChart.add(chart);

		if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV()) {
			List<GadgetConfigButton.ConfigItem> dataLabelItems = new ArrayList<GadgetConfigButton.ConfigItem>();
			for (ChartSerieMetadata serie : series.values()) {
				// Stacked series get no data-label option; they are created with labels off.
				if (serie.numStack < 0) {
					dataLabelItems.add(new GadgetConfigButton.ConfigItem(serie.idSerie, "valores de " + serie.name, serie.showLabelTip));
				}
			}
			btnOpt = new GadgetConfigButton(this, XMLUtils.hasChild(source, "title"), true, XMLUtils.hasChild(source, "legend"), dataLabelItems);
			btnOpt.loadUserConfiguration();
			panelChart.add(btnOpt);
		}
		setWidget(panelChart);
	}

	private void createChart() {
		chart = new ResizableChart();
		// The type attribute is upper-cased into a Series.Type name, so column gives COLUMN and
		// the text must match a type; radar maps to LINE with the polar option on.
		chart.setType(RADAR_CHART_TYPE.equals(chartType) ? Series.Type.LINE : Series.Type.valueOf(chartType.toUpperCase()))
				.setOption("/chart/polar", RADAR_CHART_TYPE.equals(chartType))
				.setReflow(false)
				.setAnimation(!UserAgentUtils.isMobile())
				.setPersistent(true)
				.setWidth100()
				.setHeight100()
				.setCredits(new Credits().setEnabled(false))
				.setChartTitle(new ChartTitle().setStyle(new org.moxieapps.gwt.highcharts.client.Style().setColor("#3E576F")))
				.setLegend(createLegend())
				.setToolTip(new ToolTip().setUseHTML(true).setSnap(0).setFormatter(new ToolTipFormatter() {
					@Override
					public String format(ToolTipData toolTipData) {
						// The series is found through the idSerie stored in the point's user data;
						// the tooltip shows the formatted, sanitized category, then the series
						// name and the formatted value.
						JSONObject userData = toolTipData.getPoint().getUserData();
						ChartSerieMetadata serie = series.get(userData.get("idSerie").isString().stringValue());
						return "<b>" + HtmlSanitizerUtil.sanitizeHtml(getFormatedValue(serie.xField, userData.get(serie.xField).isString().stringValue())).asString() + "</b><br>"
								+ serie.name + ": <b>" + HtmlSanitizerUtil.sanitizeHtml(getFormatedValue(serie.yField, userData.get(serie.yField).isString().stringValue())).asString() + "</b>";
					}
				}))
				.setSeriesPlotOptions(new SeriesPlotOptions().setPointClickEventHandler(new PointClickEventHandler() {
					@Override
					public boolean onClick(PointClickEvent pointClickEvent) {
						return selectPoint(pointClickEvent.getPoint());
					}
				}));
		chart.getXAxis().setOption("type", "category").setAxisTitle(new AxisTitle().setText(getAxisTitle("horizontal-axis")));
		chart.getYAxis().setAxisTitle(new AxisTitle().setText(getAxisTitle("vertical-axis")));

		Element seriesElem = XMLUtils.getFirstChild(source, "series");
		// Only direct children of series are read; a set takes every serie element below it, and
		// each set raises numStack so its series share one stack.
		for (int i = 0; seriesElem != null && i < seriesElem.getChildNodes().getLength(); i++) {
			Node serieElem = seriesElem.getChildNodes().item(i);
			if ("serie".equals(serieElem.getNodeName())) {
				buildSerie((Element) serieElem, -1);
			} else if ("set".equals(serieElem.getNodeName())) {
				numStack++;
				NodeList stacked = ((Element) serieElem).getElementsByTagName("serie");
				for (int j = 0; j < stacked.getLength(); j++) {
					buildSerie((Element) stacked.item(j), numStack);
				}
			}
		}
	}

	private Legend createLegend() {
		// Also assigns the inherited showLegend flag; createLegend runs in the chain before the
		// series loop, and each series reads that flag for showInLegend.
		Legend legend = new Legend().setOption("enabled", showLegend = XMLUtils.hasChild(source, "legend"));
		if (showLegend) {
			Element legendElem = XMLUtils.getFirstChild(source, "legend");
			// Position TOP or BOTTOM and LEFT or RIGHT pick the alignment, defaulting to middle
			// and center; direction H gives a horizontal layout, anything else vertical.
			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();
			legend.setLayout("H".equalsIgnoreCase(legendElem.getAttribute("direction")) ? Legend.Layout.HORIZONTAL : Legend.Layout.VERTICAL)
					.setAlign("LEFT".equals(position) ? Legend.Align.LEFT : "RIGHT".equals(position) ? Legend.Align.RIGHT : Legend.Align.CENTER)
					.setVerticalAlign("TOP".equals(position) ? Legend.VerticalAlign.TOP : "BOTTOM".equals(position) ? Legend.VerticalAlign.BOTTOM : Legend.VerticalAlign.MIDDLE);
		}
		return legend;
	}

	private String getAxisTitle(String axisName) {
		// The title comes from axis, then linear, then title in the source, and is null when any
		// level is absent.
		Element linear = XMLUtils.hasChild(source, axisName) ? XMLUtils.getFirstChild(XMLUtils.getFirstChild(source, axisName), "linear") : null;
		return linear != null && XMLUtils.hasChild(linear, "title") ? XMLUtils.getNodeValue(XMLUtils.getFirstChild(linear, "title")) : null;
	}

	private void buildSerie(Element serieElem, int numStack) {
		ChartSerieMetadata serie = new ChartSerieMetadata(serieElem, numStack);
		// The metadata constructor reads series.size() for idSerie before this put, so ids are
		// numbered from 0.
		series.put(serie.idSerie, serie);
	}

	@Override
	protected void updateControls() {
		// Nothing is drawn until refresh data has arrived.
		if (refreshData == null) {
			return;
		}
		NodeList rows = XMLUtils.getFirstChild(refreshData, "data-provider").getElementsByTagName("row");
		// With no rows the empty-chart message replaces the chart panel; the next refresh with
		// rows puts the panel back.
		if (rows.getLength() == 0) {
			setWidget(lblChartVazio);
			return;
		}
		List<JSONObject> dataProvider = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.getLength(); i++) {
			NodeList fields = rows.item(i).getChildNodes();
			JSONObject userData = new JSONObject();
			for (int j = 0; j < fields.getLength(); j++) {
				// Each row child becomes a string field named after its element, so every value
				// stays text until converted.
				userData.put(fields.item(j).getNodeName(), new JSONString(XMLUtils.getNodeValue(fields.item(j))));
			}
			dataProvider.add(userData);
		}
		for (ChartSerieMetadata serie : series.values()) {
			Point[] points = new Point[dataProvider.size()];
			for (int i = 0; i < points.length; i++) {
				// Each point gets its own copy of the row plus its series id, so points of
				// different series built from the same row can be told apart.
				JSONObject userData = new JSONObject();
				for (String key : dataProvider.get(i).keySet()) {
					userData.put(key, dataProvider.get(i).get(key));
				}
				userData.put("idSerie", new JSONString(serie.idSerie));
				String category = userData.get(serie.xField).isString().stringValue();
				// The category label is the formatted xField value, and the y value is the yField
				// text parsed by NumberUtils.
				points[i] = new Point(getFormatedValue(serie.xField, category),
						NumberUtils.getDoubleOrZero(userData.get(serie.yField).isString().stringValue()));
				points[i].setUserData(userData);
			}
			// Points are set without a redraw; one redraw follows after all series are filled.
			serie.serie.setPoints(points, false);
		}
		setWidget(panelChart);
		chart.onResize();
		chart.redraw();
		updateChartTitle();
	}

	@Override
	public void updateChartTitle() {
		String titleText = null;
		// The title shows only when the title option is on and the refreshed data has a title
		// element; otherwise null clears it.
		if (showTitle && XMLUtils.hasChild(refreshData, "title")) {
			titleText = XMLUtils.getNodeValue(XMLUtils.getFirstChild(refreshData, "title"));
		}
		chart.setChartTitleText(titleText);
	}

	@Override
	public void updateChartLegend() {
		updateChartLegend(chart.getNativeChart(), super.showLegend);
	}

	@Override
	public void updateChartDataLabels(String idSerie, boolean showDataLabels) {
		ChartSerieMetadata serie = series.get(idSerie);
		if (serie != null) {
			// The option is kept on the series for later renders; a chart already rendered is also
			// updated through the native series found by its id.
			serie.serie.setOption("/dataLabels/enabled", showDataLabels);
			if (chart.isRendered()) {
				updateSeriesDataLabels(chart.getNativeChart(), serie.serie.getOptions().get("id").isString().stringValue(), showDataLabels);
			}
		}
	}

	private native void updateSeriesDataLabels(JavaScriptObject nativeChart, String id, boolean show) /*-{
		nativeChart.get(id).update({ dataLabels : { enabled : show } });
	}-*/;

	private boolean selectPoint(Point selectedPoint) {
		// A click counts as repeated when its native point equals the one from the previous click.
		boolean samePoint = lastSelectedPoint != null && selectedPoint.getNativePoint().equals(lastSelectedPoint.getNativePoint());
		lastSelectedPoint = selectedPoint;
		JSONObject userData = selectedPoint.getUserData();
		ChartSerieMetadata serie = series.get(userData.get("idSerie").isString().stringValue());

		// With both on-click and refresh-details, a first click on a point refreshes details and a
		// second click on the same point fires the click event; otherwise the first configured of
		// on-click, on-click-launcher and refresh-details is dispatched on every click.
		if (serie.onClick != null && serie.refreshDetail != null) {
			if (samePoint) {
				dispatchEvent(userData, serie.onClick, GadgetClickEvent.TYPE);
			} else {
				dispatchEvent(userData, serie.refreshDetail, GadgetChangeEvent.TYPE);
			}
		} else if (serie.onClick != null) {
			dispatchEvent(userData, serie.onClick, GadgetClickEvent.TYPE);
		} else if (serie.onClickLauncher != null) {
			dispatchEvent(userData, serie.onClickLauncher, GadgetClickLauncherEvent.TYPE);
		} else if (serie.refreshDetail != null) {
			dispatchEvent(userData, serie.refreshDetail, GadgetChangeEvent.TYPE);
		}
		return true;
	}

	/**
	 * Metadata of one series read from a serie element; its constructor also creates the
	 * Highcharts series and adds it to the chart, so it must run after the chart exists.
	 */
	private class ChartSerieMetadata {
		public String idSerie;
		public String name;
		public String xField;
		public String yField;
		public int numStack;
		public boolean showLabelTip;
		public Series serie;
		public Element refreshDetail;
		public Element onClickLauncher;
		public Element onClick;

		public ChartSerieMetadata(Element source, int numStack) {
			this.numStack = numStack;
			// Field names drop every $ sign, so a field written $NAME is looked up in the rows as
			// NAME.
			xField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "xField")).replace("$", "");
			yField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "yField")).replace("$", "");
			name = HtmlSanitizerUtil.sanitizeHtml(StringUtils.getNullAsEmpty(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "display")))).asString();
			// Tips show unless show-tip is exactly false.
			showLabelTip = !"false".equals(source.getAttribute("show-tip"));
			refreshDetail = XMLUtils.getFirstChild(source, "refresh-details");
			onClickLauncher = XMLUtils.getFirstChild(source, "on-click-launcher");
			onClick = XMLUtils.getFirstChild(source, "on-click");

			// a série pode ser de linha num gráfico de outro tipo; senão segue o tipo do gráfico
			String type = "line".equals(source.getAttribute("type")) || RADAR_CHART_TYPE.equals(chartType) ? "line" : chartType;
			SeriesPlotOptions plotOptions = new SeriesPlotOptions()
					.setShowInLegend(showLegend)
					.setCursor(refreshDetail != null || onClickLauncher != null || onClick != null ? PlotOptions.Cursor.POINTER : PlotOptions.Cursor.NONE)
					.setDataLabels(new DataLabels().setEnabled(numStack < 0 && showLabelTip).setFormatter(new DataLabelsFormatter() {
						@Override
						public String format(DataLabelsData dataLabelsData) {
							return getFormatedValue(yField, String.valueOf(dataLabelsData.getYAsDouble()));
						}
					}));
			if (XMLUtils.hasChild(source, "color")) {
				plotOptions.setColor(StringUtils.toHexRgbColor(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "color"))));
			}

			idSerie = GadgetConfigButton.DATA_LABELS_PREFIX + series.size();
			serie = chart.createSeries().setName(name).setType(Series.Type.valueOf(type.toUpperCase())).setPlotOptions(plotOptions);
			// Series inside a set share the set's stack index and use normal stacking.
			if (numStack > -1) {
				serie.setStack(numStack);
				plotOptions.setStacking(PlotOptions.Stacking.NORMAL);
			}
			chart.addSeries(serie);
		}
	}

	@Override
	public void printChart() {
		chart.print();
	}

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon(chartType);
	}

	@Override
	public void onResize() {
		chart.onResize();
	}
}
