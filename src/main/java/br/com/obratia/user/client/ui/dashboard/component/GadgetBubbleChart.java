/*
 * Renders a bubble-chart gadget from an XML definition using the GWT Highcharts wrapper. The
 * constructor reads legend and type settings from the source element and calls createChart, which
 * builds the chart and one ChartSerieMetadata per serie or set child; each of these adds its own
 * Series to the chart. updateControls turns the rows of the refresh data into JSON objects and
 * then into x/y/z points for every series, redrawing once at the end. Each point's user data
 * carries the generated idSerie key of the series map, which the tooltip formatter and selectPoint
 * use to find the series configuration. createChart must assign the chart before series are built,
 * because series metadata create their Series from it.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.HtmlSanitizerUtil;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.AxisTitle;
import org.moxieapps.gwt.highcharts.client.BaseChart;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.Exporting;
import org.moxieapps.gwt.highcharts.client.Highcharts;
import org.moxieapps.gwt.highcharts.client.Lang;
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
import org.moxieapps.gwt.highcharts.client.labels.XAxisLabels;
import org.moxieapps.gwt.highcharts.client.labels.YAxisLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.BubblePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * Bubble-chart gadget whose configuration comes from the inherited source element and whose data
 * comes from the inherited refreshData element.
 */
public class GadgetBubbleChart extends GadgetComponent implements HasGadgetIcon {

	private static final String TOP_LEGEND_POSITION = "TOP";

	private static final String LEFT_LEGEND_POSITION = "LEFT";

	private static final String RIGHT_LEGEND_POSITION = "RIGHT";

	private static final String BOTTOM_LEGEND_POSITION = "BOTTOM";

	private static final String TITLE_FONT_SIZE = "1.3em";

	private static final String TV_TITLE_FONT_SIZE = "2.5em";

	private static final String FONT_SIZE = "1.0em";

	private static final String TV_FONT_SIZE = "1.8em";

	private static final Map<String, Series.Type> CHART_TYPES = new HashMap<String, Series.Type>();

	/**
	 * Group 1 is the name after the dollar sign, e.g. "$nome" gives "nome", which is the JSON key
	 * used for tooltip substitution; without the global flag, each exec searches from the start of
	 * the string.
	 */
	private static final RegExp VARIAVEL_REGEX = RegExp.compile("\\$([0-9_\\w]+)", "i");

	/**
	 * Group 1 keeps the dollar sign, so the whole placeholder can be removed from the legend name.
	 */
	private static final RegExp VARIAVEL_REGEX_PREFIX = RegExp.compile("(\\$[0-9_\\w]+)", "i");

	/**
	 * Tipo definido no gadget. Eh passado para as series da grafico caso o
	 * elemento serie nao possua um proprio.
	 */
	private String chartType;

	/**
	 * Indica se a legenda eh para ser exibida
	 */
	private boolean showLegend;

	/**
	 * Indica a localizacao da legenda
	 */
	private Legend.Align legendAlign = Legend.Align.RIGHT;

	/**
	 * Indica a direcao da legenda
	 */
	private Legend.Layout legendLayout = Legend.Layout.VERTICAL;

	/**
	 * Indica se a legenda eh para ser exibida ao topo ou na parte de baixo do
	 * grafico
	 */
	private Legend.VerticalAlign legendVerticalAlign = Legend.VerticalAlign.TOP;

	/**
	 * Series mapeadas pelo seu id.
	 */
	private Map<String, ChartSerieMetadata> series;

	/**
	 * Componente que representa o grafico.
	 */
	private Chart chart;

	/**
	 * Categorias da serie (que ficam no eixo x)
	 */
	private String[] categorys;

	/**
	 * Counter that produces the series ids "idSerie0", "idSerie1", and so on; a dynamic-series
	 * reload does not reset it, so ids keep growing.
	 */
	private int indexSeries;

	/**
	 * Remembered so a second click on the same native point can be told apart from a first click.
	 */
	private Point lastSelectedPoint;

	/**
	 * Metadados especificos do eixo X
	 */
	private ChartLinearMetadata chartLinearMetadataHorizontal;

	/**
	 * Metadados especificos do eixo Y
	 */
	private ChartLinearMetadata chartLinearMetadataVertical;

	/**
	 * Propriedades gerais das series do grafico
	 */
	private SeriesPlotOptions chartSeriesPlotOptions;

	private HTML lblChartVazio;

	/**
	 * Rows of the latest refresh, each mapping a field's node name to its text value as a
	 * JSONString.
	 */
	private ArrayList<JSONObject> dataProvider;

	private FlowPanel panelChart;

	/**
	 * Occupies the 20 px north strip of content, which is why onResize gives the chart the gadget
	 * height minus 20.
	 */
	private SimplePanel panelSlider;

	private DockLayoutPanel content;

	private HTML lblMax;

	private HTML lblMin;

	/**
	 * Stack number of the set element being processed; -1 means no set has been seen, and each set
	 * increments it so all of its series share one stack.
	 */
	private int numStack = -1;

	private Button btnOpt;

	/**
	 * Pixel font size from the tamTexto attribute; when present it overrides the default sizes in
	 * getFontSize.
	 */
	private String tamTexto;

	private int nroColuna;

	private boolean useNullValues;

	/**
	 * CSS position saved before the empty-data label forces relative positioning, and restored on
	 * the next refresh.
	 */
	private String lastPosition;

	/**
	 * Taken from the evoCard URL query parameter; when true, the config button is neither created
	 * nor added.
	 */
	private boolean evoCard;

	public GadgetBubbleChart(Element source) {
		super(source);

		dataProvider = new ArrayList<JSONObject>();
		lblChartVazio = new HTML("N\u00e3o foram encontradas informa\u00e7\u00f5es suficientes para montagem do gr\u00e1fico.");
		lblChartVazio.setStyleName("Dashboard-Gadget-Empty");

		content = new DockLayoutPanel(Style.Unit.PX);
		content.setWidth("100%");
		content.setHeight("100%");

		panelSlider = new SimplePanel();
		panelSlider.setWidth("100%");
		panelSlider.setHeight("100%");

		// The north panel is added before the center panel, because DockLayoutPanel needs its
		// center widget added last.
		content.addNorth(panelSlider, 20);

		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");
		content.add(panelChart);

		series = new LinkedHashMap<String, ChartSerieMetadata>();

		// Must be set before createChart, since each ChartSerieMetadata compares its own type
		// against it.
		chartType = source.getAttribute("type");

		if (source.hasAttribute("tamTexto")) {
			tamTexto = source.getAttribute("tamTexto");
		}
		// A legend child turns the legend on; an unknown or empty position keeps the defaults of
		// right alignment at the top.
		if (source.getElementsByTagName("legend").getLength() > 0) {

			this.showLegend = true;

			Element legendElem = (Element) source.getElementsByTagName("legend").item(0);
			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();

			// vertical tambem pode ser chamado de horizontal (h, horizontal
			// <-> v, vertical) ou (l, landscape <-> p, portrait)
			// por isso, nao pegamos o valor 'normal' (que seria vertical)
			String direction = StringUtils.getNullAsEmpty(legendElem.getAttribute("direction")).toUpperCase();

			// Only "H" in any case gives a horizontal layout; any other value, including an empty
			// one, stays vertical.
			this.legendLayout = "H".equalsIgnoreCase(direction) ? Legend.Layout.HORIZONTAL : Legend.Layout.VERTICAL;

			// LEFT and TOP both put the legend top-left; they differ only in their constant names.
			if (LEFT_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.LEFT;
			} else if (RIGHT_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.RIGHT;
			} else if (TOP_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.LEFT;
			} else if (BOTTOM_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				this.legendAlign = Legend.Align.CENTER;
			}

			// A horizontal layout overrides the position, e.g. position LEFT with direction H ends
			// up bottom-center.
			if (legendLayout.equals(Legend.Layout.HORIZONTAL)) {
				legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				legendAlign = Legend.Align.CENTER;
			}
		}
		if (source.getElementsByTagName("useNullValues").getLength() > 0) {
			useNullValues = true;
		}
		if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			evoCard = true;
		}
		// Runs after the legend fields are set, because the chart's Legend is built from them.
		// When the button is skipped, btnOpt stays null, and updateControls tests the same
		// condition before adding it.
		createChart();
		if (!(UserAgentUtils.isMobile() || UserAgentUtils.isTV() || evoCard))
			createConfigButton();
		// The chart is not yet in panelChart; it is added on the first refresh that has rows.
		setWidget(content);
	}

	private void createConfigButton() {
		boolean hasTitle = XMLUtils.getFirstChild(source, "title") != null;
		boolean hasLegend = XMLUtils.getFirstChild(source, "legend") != null;

		btnOpt = new GadgetConfigButton(this, hasTitle, true, hasLegend);
	}

	/**
	 * A "serie" node becomes one unstacked series. A "set" node gets a new stack number, and its
	 * children are built in reverse order, all sharing that number. Nodes with any other name,
	 * such as text nodes, are ignored.
	 */
	private void processSerie(Node serieElem) {
		String name = serieElem.getNodeName();
		if ("serie".equals(name)) {
			buildSerie((Element) serieElem);
		} else if ("set".equals(name)) {
			NodeList series = serieElem.getChildNodes();
			numStack++;
			for (int i = series.getLength() - 1; i >= 0; i--) {
				buildSerie((Element) series.item(i), numStack);
			}
		}
	}

	private void buildSerie(Element serieElem) {
		buildSerie(serieElem, -1);
	}

	private void buildSerie(Element serieElem, int numStack) {

		ChartSerieMetadata chartSerieMetadata = new ChartSerieMetadata(serieElem, numStack);
		// The LinkedHashMap keeps insertion order, so series receive points and appear in the
		// legend in build order.
		this.series.put(chartSerieMetadata.idSerie, chartSerieMetadata);
	}

	@Override
	protected void updateControls() {

		// Nothing happens until refresh data has been assigned.
		if (refreshData != null) {

			// With dynamic series, the refresh element becomes the new source. The stack counter
			// and the series map are reset before the chart is rebuilt, so no metadata from the
			// old chart remains.
			if (refreshData.hasAttribute("dynamic-series")
					&& "true".equalsIgnoreCase(refreshData.getAttribute("dynamic-series"))) {
				this.source = refreshData;
				this.numStack = -1;
				this.series.clear();
				loadMetadata();
				chart.removeFromParent();
				createChart();
			}

			Element dataProvider = XMLUtils.getFirstChild(refreshData, "data-provider");
			// The refresh must contain a data-provider child, since its rows are read without a
			// null check.
			NodeList rows = dataProvider.getElementsByTagName("row");
			this.dataProvider.clear();
			// Old points are removed without redrawing, before new points are set, so values from
			// an earlier refresh never mix with new ones.
			removePoints();

			if (lastPosition != null) {
				this.getElement().getStyle().setProperty("position", lastPosition);
			}

			// With no rows, the whole content is replaced by the empty-data label. The chart then
			// counts as detached, so the next non-empty refresh re-adds it and restores content.
			if (rows.getLength() <= 0) {
				lastPosition = this.getElement().getStyle().getPosition();
				this.clear();
				this.getElement().getStyle().setPosition(Style.Position.RELATIVE);
				this.setWidget(lblChartVazio);
			} else {
				// Percorre os dados montando a matriz de valores para o
				// grafico
				for (int i = 0; i < rows.getLength(); i++) {
					Element row = (Element) rows.item(i);
					NodeList fields = row.getChildNodes();

					JSONObject userData = new JSONObject();

					// All values are stored as strings, keyed by the field's node name, e.g.
					// <valor>12</valor> becomes valor:"12".
					for (int j = 0; j < fields.getLength(); j++) {
						Element field = (Element) fields.item(j);
						userData.put(field.getNodeName(), new JSONString(XMLUtils.getNodeValue(field)));
					}

					this.dataProvider.add(userData);
				}

				for (ChartSerieMetadata serieMetadata : this.series.values()) {
					Point[] points = new Point[this.dataProvider.size()];

					for (int i = 0; i < this.dataProvider.size(); i++) {
						JSONObject userData = this.dataProvider.get(i);

						// Each series gets its own copy of the row, so tagging it with idSerie
						// does not overwrite the tag of another series sharing the same row.
						JSONObject userDataClone = new JSONObject();
						for (String key : userData.keySet()) {
							userDataClone.put(key, userData.get(key));
						}
						userDataClone.put("idSerie", new JSONString(serieMetadata.idSerie));

						// Each row must contain the series' x, y and z keys, because a missing key
						// makes get return null before isString is called. Empty strings are
						// turned to null before being parsed by NumberUtils.getDoubleOrZero.
						double xField = NumberUtils.getDoubleOrZero(
								StringUtils.getEmptyAsNull(userData.get(serieMetadata.xField).isString().stringValue()));
						double yField = NumberUtils.getDoubleOrZero(
								StringUtils.getEmptyAsNull(userData.get(serieMetadata.yField).isString().stringValue()));
						double zField = NumberUtils.getDoubleOrZero(
								StringUtils.getEmptyAsNull(userData.get(serieMetadata.zField).isString().stringValue()));
						Point point = new Point(xField, yField, zField);
						point.setUserData(userDataClone);
						// The point name is the z value as text, e.g. 12.5 gives "12.5", and the
						// data-label formatter prints that name on the bubble.
						point.setName(String.valueOf(zField));
						points[i] = point;
					}

					// Redraw is deferred so the chart redraws only once, after all series are
					// filled.
					serieMetadata.serie.setPoints(points, false);
				}

				// First data arrival, or recovery from the empty label: the chart and the optional
				// button go into panelChart, and content is shown again.
				if (!this.chart.isAttached()) {
					panelChart.add(this.chart);
					if (!(UserAgentUtils.isMobile() || UserAgentUtils.isTV() || evoCard))
						panelChart.add(btnOpt);
					setWidget(content);
				}

				this.chart.redraw();

				updateChartTitle();
			}
		}
	}

	@Override
	public void updateChartTitle() {
		String titleText = null;
		if (showTitle && XMLUtils.hasChild(refreshData, "title")) {
			titleText = XMLUtils.getNodeValue(XMLUtils.getFirstChild(refreshData, "title"));
		}
		chart.setChartTitleText(titleText);
		setChartTitle(chart.getNativeChart(), titleText);
	}

	/**
	 * Writes the text straight into the native Highcharts title and redraws; any script error is
	 * swallowed, so a missing native chart leaves the title unchanged.
	 */
	private native void setChartTitle(JavaScriptObject nativeChart, String title) /*-{
		try {
			nativeChart.title.textStr = title;
			nativeChart.redraw();
		} catch (e) {
		}
	}-*/;

	/**
	 * Removes every point with neither redraw nor animation, walking the arrays fetched from each
	 * series.
	 */
	private void removePoints() {
		for (int i = 0; i < chart.getSeries().length; i++) {
			Point[] points = chart.getSeries()[i].getPoints();
			for (int j = 0; j < points.length; j++) {
				points[j].remove(false, false);
			}
		}
	}

	private void createChart() {

		ChartTitle chartTitle = new ChartTitle();
		chartTitle.setOption("color", "#3E576F");
		chartTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));

		// These language options are global Highcharts settings and are set again below with the
		// reset-zoom tooltip title.
		Highcharts.setOptions(new Highcharts.Options().setLang(new Lang().setResetZoom("Resetar zoom")));

		// Reflow is off, so the size follows only onResize. A top legend is moved down 55 px to
		// clear the title area.
		chart = new Chart().setChartTitle(chartTitle).setType(Series.Type.BUBBLE)
				.setZoomType(BaseChart.ZoomType.X_AND_Y).setReflow(false).setAnimation(!UserAgentUtils.isMobile())
				.setPersistent(true).setCredits(new Credits().setEnabled(false)).setWidth100().setHeight100()
				.setMarginRight(50).setMarginTop(35)
				.setLegend(new Legend().setY(legendVerticalAlign.equals(Legend.VerticalAlign.TOP) ? 55 : 0)
						.setLayout(legendLayout).setAlign(legendAlign).setVerticalAlign(legendVerticalAlign)
						.setBackgroundColor("#FFFFFF").setShadow(true));

		chart.setToolTip(new ToolTip().setUseHTML(true).setFormatter(new ToolTipFormatter() {
			@SuppressWarnings("deprecation")
			public String format(ToolTipData toolTipData) {
				// The point's idSerie tag selects the series metadata that supplies the display
				// template and the x, y and z field names.
				ChartSerieMetadata serie = series
						.get(toolTipData.getPoint().getUserData().get("idSerie").isString().stringValue());

				StringBuffer dataTip = new StringBuffer();

				if (!StringUtils.isEmpty(serie.displayName)) {
					String strDisplayName = serie.displayName;

					MatchResult match = VARIAVEL_REGEX.exec(strDisplayName);
					while (match != null) {
						String columnName = match.getGroup(1);
						// Defaults to the bare column name, so if the lookup or formatting throws,
						// "$nome" is replaced by "nome".
						String columnValue = match.getGroup(1);
						try {
							columnValue = getFormatedValue(columnName,
									toolTipData.getPoint().getUserData().get(columnName).isString().stringValue());
						} catch (Exception e) {
						}

						// String.replace swaps every occurrence of this placeholder; then exec
						// starts again from the beginning for the next one. E.g. "Obra $nome" with
						// nome "Ponte" becomes "Obra Ponte".
						strDisplayName = strDisplayName.replace(match.getGroup(0), getStringIgnoreMaiorMenor(columnValue));
						match = VARIAVEL_REGEX.exec(strDisplayName);
					}

					dataTip.append("<b>").append(strDisplayName).append("</b>");
				}

				// One line each for x, y and z: the label from the inherited metadata map for that
				// field, then its formatted value with angle brackets escaped.
				dataTip.append("<br><b>").append(metadata.get(serie.xField).label).append("</b>: ")
						.append(getStringIgnoreMaiorMenor(getFormatedValue(serie.xField,
								toolTipData.getPoint().getUserData().get(serie.xField).isString().stringValue())))
						.append("<br>").append("<b>").append(metadata.get(serie.yField).label).append("</b>: ")
						.append(getStringIgnoreMaiorMenor(getFormatedValue(serie.yField,
								toolTipData.getPoint().getUserData().get(serie.yField).isString().stringValue())))
						.append("<br>").append("<b>").append(metadata.get(serie.zField).label).append("</b>: ")
						.append(getStringIgnoreMaiorMenor(getFormatedValue(serie.zField,
								toolTipData.getPoint().getUserData().get(serie.zField).isString().stringValue())))
						.append("<br>");

				return dataTip.toString();
			}

		}).setFollowPointer(true));

		Exporting exporting = new Exporting();
		exporting.setOption("/buttons/exportButton/enabled", false);
		exporting.setOption("/buttons/printButton/x", -10);
		exporting.setEnabled(false);
		exporting.setWidth(2000);
		chart.setExporting(exporting);

		// Altura provisoria; o tamanho efetivo eh definido em onResize()
		chart.setHeight(30000);

		Highcharts.Options opt = new Highcharts.Options();
		opt.setOption("/lang/resetZoom", "Resetar zoom");
		opt.setOption("/lang/resetZoomTitle", "Restaurar vis\u00e3o inicial");
		Highcharts.setOptions(opt);

		// Every point click is routed to selectPoint, which decides which gadget event, if any, to
		// dispatch.
		chartSeriesPlotOptions = new SeriesPlotOptions()
				.setPointClickEventHandler(new PointClickEventHandler() {
					@Override
					public boolean onClick(PointClickEvent pointClickEvent) {
						return selectPoint(pointClickEvent.getPoint());
					}
				});

		// Series are built here, after the chart exists, because ChartSerieMetadata calls
		// chart.createSeries and chart.addSeries.
		if (XMLUtils.hasChild(source, "series")) {
			Element seriesElem = XMLUtils.getFirstChild(source, "series");
			for (int i = 0; i < seriesElem.getChildNodes().getLength(); i++) {
				processSerie(seriesElem.getChildNodes().item(i));
			}
		}

		// When an axis element is missing, a generated one with an empty linear child is used, so
		// ChartLinearMetadata always finds a linear element.
		if (XMLUtils.hasChild(source, "vertical-axis")) {
			buildAxis(XMLUtils.getFirstChild(source, "vertical-axis"), true);
		} else {
			buildAxis(createEmptyAxis("vertical-axis"), true);
		}
		if (XMLUtils.hasChild(source, "horizontal-axis")) {
			buildAxis(XMLUtils.getFirstChild(source, "horizontal-axis"), false);
		} else {
			buildAxis(createEmptyAxis("horizontal-axis"), false);
		}

		chartSeriesPlotOptions.setOption("turboThreshold", 10000);

		AxisTitle ayTitle = new AxisTitle();
		ayTitle.setText(chartLinearMetadataVertical.title);
		ayTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		chart.getYAxis().setAxisTitle(ayTitle);

		AxisTitle axTitle = new AxisTitle();
		axTitle.setText(chartLinearMetadataHorizontal.title);
		axTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		chart.getXAxis().setAxisTitle(axTitle);

		YAxisLabels ayLabels = new YAxisLabels();
		ayLabels.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));

		XAxisLabels axLabels = new XAxisLabels();
		axLabels.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));

		chart.getYAxis().setLabels(ayLabels);
		chart.getXAxis().setLabels(axLabels);
		chart.getXAxis().setAllowDecimals(false);
		chart.setSeriesPlotOptions(chartSeriesPlotOptions);

		// The legend is updated on attach, since the native chart it works on exists only once the
		// widget is attached.
		chart.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() && showLegend) {
					updateChartLegend();
				}
			}
		});
	}

	private void buildAxis(Element axisElem, boolean isVerticalAxis) {
		if (isVerticalAxis)
			/* eixo Y */
			this.chartLinearMetadataVertical = new ChartLinearMetadata(axisElem);
		else if (!isVerticalAxis)
			/* eixo x */
			this.chartLinearMetadataHorizontal = new ChartLinearMetadata(axisElem);
	}

	/**
	 * Builds an element of the given name in a new XML document, holding one empty linear child.
	 */
	private Element createEmptyAxis(String axisElem) {
		Document doc = XMLParser.createDocument();
		Element elem = doc.createElement(axisElem);
		Element linearElem = doc.createElement("linear");
		elem.appendChild(linearElem);
		return elem;
	}

	/**
	 * Reads an axis's title and mask from the text of the children of its linear element.
	 */
	private class ChartLinearMetadata {

		public String title;
		public String mask;

		public ChartLinearMetadata(Element source) {
			Element linearElem = XMLUtils.getFirstChild(source, "linear");
			title = XMLUtils.getNodeValue(XMLUtils.getFirstChild(linearElem, "title"));
			mask = XMLUtils.getNodeValue(XMLUtils.getFirstChild(linearElem, "mask"));
		}
	}

	/**
	 * tamTexto wins when set, e.g. "14" gives "14px"; otherwise TVs get 1.8em and other devices
	 * 1.0em.
	 */
	private String getFontSize() {
		String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE : FONT_SIZE;
		if (tamTexto != null) {
			fontSize = tamTexto + "px";
		}
		return fontSize;
	}

	private boolean selectPoint(Point selectedPoint) {
		// Points are compared by their native objects, and the last selection is updated before
		// any branch, even when nothing is dispatched.
		boolean samePoint = this.lastSelectedPoint != null
				&& selectedPoint.getNativePoint().equals(this.lastSelectedPoint.getNativePoint());
		this.lastSelectedPoint = selectedPoint;

		String idSerie = selectedPoint.getUserData().get("idSerie").isString().stringValue();
		ChartSerieMetadata serieFieldMetadata = this.series.get(idSerie);

		// On mobile, a first tap on a point only records it, and a later tap on the same point
		// takes the samePoint branches below.
		if ((UserAgentUtils.isMobile()) && !samePoint) {
			// Em dispositivos moveis, o evento so eh disparado se o
			// ponto clicado for o mesmo
			return true;
		}

		// With both on-click and refresh-details set, a first click on a point refreshes details
		// and a repeated click fires on-click. Otherwise, the first configured of on-click,
		// on-click-launcher and refresh-details is used. The method always returns true.
		if ((serieFieldMetadata.onClick != null && serieFieldMetadata.refreshDetail != null)) {
			if (samePoint) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
			} else {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
			}

		} else if (serieFieldMetadata.onClick != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
		} else if (serieFieldMetadata.onClickLauncher != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClickLauncher,
					GadgetClickLauncherEvent.TYPE);
		} else if (serieFieldMetadata.refreshDetail != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
		}

		return true;
	}

	/**
	 * Replaces only < and >, e.g. "a<b" becomes "a&lt;b"; null is returned as is.
	 */
	private String getStringIgnoreMaiorMenor(String name) {
		if (name != null) {
			name = name.replace("<", "&lt;");
			name = name.replace(">", "&gt;");
		}
		return name;
	}

	/**
	 * Configuration of one series, read from a serie element, plus the Highcharts Series it
	 * creates and registers on the chart.
	 */
	private class ChartSerieMetadata {

		public String idSerie;

		public String xField;

		public String yField;

		public String zField;

		public String displayName;

		public String color;

		public com.google.gwt.xml.client.Element refreshDetail;

		public com.google.gwt.xml.client.Element onClickLauncher;

		public com.google.gwt.xml.client.Element onClick;

		public Series serie;

		/**
		 * Tipo da serie
		 */
		public String type;

		/**
		 * Indica se a serie eh de intersecao
		 */
		public boolean intersection;

		/**
		 * Indica se o rotulo dos pontos da serie eh exibido
		 */
		public boolean showLabelTip;

		public boolean hasCLickEvents;

		@SuppressWarnings("deprecation")
		public ChartSerieMetadata(Element source, int numStack) {
			// Dollar signs are removed, e.g. "$valor" becomes "valor", matching the JSON keys
			// built from the row fields.
			this.xField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "xField")).replace("$", "");
			this.yField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "yField")).replace("$", "");
			this.zField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "zField")).replace("$", "");

			this.displayName = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "display"));
			if (this.displayName != null)
				this.displayName = HtmlSanitizerUtil.sanitizeHtml(this.displayName).asString();
			// Labels are shown unless show-tip is exactly "false".
			this.showLabelTip = !"false".equals(source.getAttribute("show-tip"));

			this.type = source.getAttribute("type");

			// o tipo da serie pode ser null (quando nao informado, ou informado
			// por um tipo nao conhecido)
			// nesse caso, o tipo do grafico eh utilizado
			if (!"line".equals(this.type) && !GadgetBubbleChart.this.chartType.equals(this.type)) {
				this.type = GadgetBubbleChart.this.chartType;
			}

			if (XMLUtils.hasChild((Element) source, "color")) {
				this.color = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "color"));
				this.color = StringUtils.toHexRgbColor(this.color);
			}

			// hasCLickEvents is set when any of the three handler elements is present.
			if (XMLUtils.hasChild((Element) source, "refresh-details")) {
				this.refreshDetail = XMLUtils.getFirstChild(source, "refresh-details");
				hasCLickEvents = true;
			}
			if (XMLUtils.hasChild((Element) source, "on-click-launcher")) {
				this.onClickLauncher = XMLUtils.getFirstChild(source, "on-click-launcher");
				hasCLickEvents = true;
			}
			if (XMLUtils.hasChild((Element) source, "on-click")) {
				this.onClick = XMLUtils.getFirstChild(source, "on-click");
				hasCLickEvents = true;
			}
			// Removes every $column placeholder to build the legend name, e.g. "Obra $nome" gives
			// "Obra ".
			String strDisplayName = this.displayName;
			MatchResult match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
			while (match != null) {
				strDisplayName = strDisplayName.replace(match.getGroup(1), "");
				match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
			}

			// Uses the outer chart field, so createChart must assign it before series are
			// processed.
			this.serie = chart.createSeries();
			this.serie.setName(strDisplayName);
			this.idSerie = "idSerie" + indexSeries++;
			chart.addSeries(serie);

			// Labels are enabled only for series outside a set and with show-tip allowed; they
			// print the point name, which is the z value.
			DataLabels dataLabels = new DataLabels().setStyle(new org.moxieapps.gwt.highcharts.client.Style().setColor("#333")).setEnabled(numStack <= -1 && showLabelTip).setFormatter(new DataLabelsFormatter() {
				@Override
				public String format(DataLabelsData dataLabelsData) {
					return dataLabelsData.getPointName();
				}
			});
			PlotOptions plotOptions = null;
			serie.setType(Series.Type.BUBBLE);
			plotOptions = new BubblePlotOptions().setStickyTracking(false).setColor(color)
					.setZThreshold(30).setShowInLegend(showLegend).setAnimation(true)
					.setDataLabels(dataLabels);

			// Series in a set share their stack number and use normal stacking.
			if (numStack > -1) {
				this.isStacked = true;
				serie.setStack(numStack);
				plotOptions.setStacking(PlotOptions.Stacking.NORMAL);
			}

			serie.setPlotOptions(plotOptions);

		}

		public boolean isStacked;

	}

	@Override
	public void printChart() {
		this.chart.print();
	}

	@Override
	public Widget getGadgetIcon() {
		// The icon is chosen from the gadget's type attribute.
		return getGadgetIcon(this.chartType);
	}

	@Override
	public void onResize() {
		if (this.chart != null) {
			// 20 px is subtracted for the north strip of panelSlider, and animation is disabled on
			// mobile.
			this.chart.setSize(this.getOffsetWidth(), this.getOffsetHeight() - 20, !UserAgentUtils.isMobile());
			// Uses the inherited showLegend flag, which is separate from this class's own field of
			// the same name set from the XML.
			if (!super.showLegend)
				updateChartLegend(this.chart.getNativeChart(), super.showLegend, false);
		}
	}

	@Override
	public void updateChartLegend() {
		// Passes the inherited legend flag, not the XML-derived field, to the shared legend
		// update.
		super.updateChartLegend(this.chart.getNativeChart(), super.showLegend);
	}

}
