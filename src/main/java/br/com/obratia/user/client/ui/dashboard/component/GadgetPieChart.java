/*
 * Builds a dashboard gadget that draws one pie or donut series from an XML gadget definition and
 * refills its slices from XML refresh data. The constructor reads legend and series settings into
 * fields and a SerieFieldMetadata, then builds a Highcharts chart whose series starts empty. If
 * the series definition is rejected, it shows only an empty-data message. updateControls turns
 * each data-provider row into a Point that carries every row field as user data, swaps the chart's
 * points, then resets the range slider, title and legend. When there are more than six slices on a
 * non-TV agent, a range slider limits which 1-based slice positions are drawn, and clicking a
 * slice dispatches an event chosen from the series' click elements.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.events.SliderEvent;
import br.com.obratia.user.client.events.SliderHandler;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.RangeSlider;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.popup.ToolTipManager;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.Exporting;
import org.moxieapps.gwt.highcharts.client.Legend;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.events.PointClickEvent;
import org.moxieapps.gwt.highcharts.client.events.PointClickEventHandler;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsData;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter;
import org.moxieapps.gwt.highcharts.client.labels.PieDataLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.PiePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

public class GadgetPieChart extends GadgetComponent implements HasGadgetIcon {

	/**
	 * Compared against the upper-cased position attribute in createGadget. Any other value keeps
	 * the default bottom/center alignment, though the layout still follows the direction
	 * attribute.
	 */
	private static final String TOP_LEGEND_POSITION = "TOP";
	private static final String LEFT_LEGEND_POSITION = "LEFT";
	private static final String RIGHT_LEGEND_POSITION = "RIGHT";
	private static final String BOTTOM_LEGEND_POSITION = "BOTTOM";

	private static final String TITLE_FONT_SIZE = "1.3em";
	private static final String TV_TITLE_FONT_SIZE = "2.5em";
	/**
	 * Default font sizes for the title and data labels. getFontSize picks the TV value on TV
	 * agents, and a tamTexto attribute overrides both as pixels.
	 */
	private static final String FONT_SIZE = "1.2em";
	private static final String TV_FONT_SIZE = "1.8em";

	/**
	 * Shown instead of the chart when the series definition is rejected, the data provider has no
	 * rows, or the values sum to zero.
	 */
	private HTML lblChartVazio;
	/**
	 * Stays null when createGadget rejects the series definition. The constructor and
	 * updateControls check it before any chart work.
	 */
	private SerieFieldMetadata serieFieldMetadata;
	private Chart pieChart;
	/**
	 * Defaults used when the definition has no legend element or names an unknown position.
	 */
	private Legend.Align legendAlign = Legend.Align.CENTER;
	private Legend.Layout legendLayout = Legend.Layout.HORIZONTAL;
	private Legend.VerticalAlign legendVerticalAlign = Legend.VerticalAlign.BOTTOM;

	private boolean showLegend;
	/**
	 * Slice from the previous click. selectPoint compares native points so that a second click on
	 * the same slice can dispatch a different event.
	 */
	private Point lastSelectedPoint;
	/**
	 * Every slice from the last refresh. updatePoints filters this array by the slider range, so
	 * it must keep all rows even while the chart shows only some.
	 */
	private Point[] points;

	private Button btnPrint;
	private OptionButton btnOpt;
	private FlowPanel panelChart;

	/**
	 * Pixel text size from the tamTexto attribute. getLineHeight parses it with Integer.parseInt,
	 * so it must hold a plain integer.
	 */
	private String tamTexto;
	private String chartType;

	private RangeSlider rangeSlider;
	private SimplePanel panelSlider;
	private DockLayoutPanel content;
	private HTML lblMax;
	private HTML lblMin;
	/**
	 * Slider range as 1-based slice positions, inclusive at both ends. updatePoints maps position
	 * p to array index p - 1.
	 */
	private int minExtreme = 0;
	private int maxExtreme = DEFAULT_MAX_EXTREME;
	/**
	 * Makes the first display of the slider open over every slice. It is cleared at that point and
	 * never set again.
	 */
	private boolean openOnMaxExtremesChart = true;
	private static final int DEFAULT_MAX_EXTREME = 5;

	/**
	 * CSS position saved before the empty message switches the gadget to relative positioning. It
	 * is restored on the next refresh.
	 */
	private String lastPosition;
	/**
	 * When true, the config button is not created.
	 */
	private boolean evoCard;

	public GadgetPieChart(Element source) {
		super(source);

		this.setWidth("100%");
		this.setHeight("100%");

		content = new DockLayoutPanel(Style.Unit.PX);
		content.setWidth("100%");
		content.setHeight("100%");

		panelSlider = new SimplePanel();
		panelSlider.setWidth("100%");
		panelSlider.setHeight("100%");
		// Slider strip docked at the top with 20px. updateRangeExtremes later resizes it to 30px
		// or collapses it to 0.
		content.addNorth(panelSlider, 20);

		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");
		content.add(panelChart);

		if (source.hasAttribute("tamTexto")) {
			this.tamTexto = source.getAttribute("tamTexto");
		}

		// Gadget type, separate from the series type checked in createGadget. Only "donut" changes
		// how the chart is drawn.
		this.chartType = source.getAttribute("type");

		// Must run before createPieChart, because it sets serieFieldMetadata and the legend fields
		// that the chart options read.
		createGadget();
		// A rejected definition builds no chart, so pieChart stays null and only the empty message
		// is shown.
		if (serieFieldMetadata == null) {
			setWidget(lblChartVazio);
			return;
		}
		createPieChart();

		// Boolean.parseBoolean returns false for a missing parameter, so the flag is set only when
		// the URL carries evoCard=true in any letter case.
		if (Boolean.parseBoolean(Window.Location.getParameter("evoCard"))) {
			this.evoCard = true;
		}

		if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV() && !evoCard) {
			createConfigButton();
		}

		// The chart itself joins panelChart only on the first refresh whose values sum to more
		// than zero.
		setWidget(content);
	}

	private void createConfigButton() {
		// Tells the config button whether the definition has title and legend children. btnOpt is
		// added to panelChart in updateControls.
		boolean hasTitle = XMLUtils.getFirstChild(source, "title") != null;
		boolean hasLegend = XMLUtils.getFirstChild(source, "legend") != null;
		btnOpt = new GadgetConfigButton(this, hasTitle, true, hasLegend);
	}

	@Override
	public void printChart() {
		pieChart.print();
	}

	private void createGadget() {
		lblChartVazio = new HTML("N\u00e3o foram encontradas informa\u00e7\u00f5es suficientes para montagem do gr\u00e1fico.");
		lblChartVazio.setStyleName("Dashboard-Gadget-Empty");

		// Only the first legend element is read. Its presence alone turns the legend on.
		if (source.getElementsByTagName("legend").getLength() > 0) {
			// leitura das configurações de legenda do gráfico
			showLegend = true;
			Element legendElem = (Element) source.getElementsByTagName("legend").item(0);
			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();
			String direction = StringUtils.getNullAsEmpty(legendElem.getAttribute("direction")).toUpperCase();

			// "h" or "H" gives a horizontal layout. Any other value, including an empty one, gives
			// a vertical layout.
			legendLayout = "H".equalsIgnoreCase(direction) ? Legend.Layout.HORIZONTAL : Legend.Layout.VERTICAL;

			// posicionamento da legenda na visão
			if (LEFT_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.LEFT;
			}
			else if (RIGHT_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.RIGHT;
			}
			else if (TOP_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.LEFT;
			}
			else if (BOTTOM_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				legendAlign = Legend.Align.LEFT;
			}
		}
		// Copied to the inherited flag, which updateChartLegend and onResize read.
		super.showLegend = showLegend;

		// Only the first series element is used. Its serie children are counted below.
		NodeList seriesElem = ((Element) source.getElementsByTagName("series").item(0)).getElementsByTagName("serie");

		Element serieElem = (Element) seriesElem.item(0);
		String serieType = serieElem.getAttribute("type");

		// More than one serie, or a type other than pizza or donut (for example "bar"), shows an
		// error and leaves serieFieldMetadata null.
		if (seriesElem.getLength() > 1) {
			MessageUtils.showError("Gr\u00e1fico de " + ("pizza".equals(serieType) ? "pizza" : "donut") + " deve conter apenas uma s\u00e9rie");
			return;
		}
		if (!"pizza".equals(serieType) && !"donut".equals(serieType)) {
			MessageUtils.showError("Tipo de s\u00e9rie incompat\u00edvel");
			return;
		}

		serieFieldMetadata = new SerieFieldMetadata(serieElem);
	}

	/**
	 * Shows the slider only for more than six slices on a non-TV agent. For example, 8 slices on
	 * first display set the range and slider to 1..8, the labels to 1 and 8, and the strip to
	 * 30px. With six or fewer slices the strip collapses to 0.
	 */
	private void updateRangeExtremes() {
		if (points != null) {
			Number dataMax = points.length;
			if (!UserAgentUtils.isTV() && dataMax != null && dataMax.intValue() > 6) {
				if (rangeSlider == null) {
					createRangeSlider();
				}
				if (openOnMaxExtremesChart) {
					minExtreme = dataMax.intValue() > 0 ? 1 : 0;
					maxExtreme = dataMax.intValue();
					openOnMaxExtremesChart = false;
				}

				rangeSlider.setMinimum(dataMax.intValue() > 0 ? 1 : 0);
				rangeSlider.setMaximum(dataMax.intValue());

				// Narrowed while the slider is shown, then resized to its container.
				pieChart.setWidth("90%");
				pieChart.setSizeToMatchContainer();
				rangeSlider.setValues(minExtreme, maxExtreme);

				lblMin.setHTML("<b>" + minExtreme + "</b>");
				lblMax.setHTML("<b>" + maxExtreme + "</b>");
				content.setWidgetSize(panelSlider, 30);
			}
			else {
				content.setWidgetSize(panelSlider, 0);
			}
		}
	}

	/**
	 * Built once and placed absolutely at the top right of the strip. The initial label texts are
	 * placeholders that updateRangeExtremes overwrites right after creation.
	 */
	private void createRangeSlider() {
		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		hPanel.getElement().getStyle().setRight(10, Style.Unit.PX);
		hPanel.getElement().getStyle().setTop(1, Style.Unit.PX);
		lblMin = new HTML("<b>1</b>");
		lblMin.getElement().getStyle().setMarginRight(10, Style.Unit.PX);
		lblMax = new HTML("<b>10</b>");
		lblMax.getElement().getStyle().setMarginLeft(10, Style.Unit.PX);
		rangeSlider = new RangeSlider(0, 0, 0, 9);
		rangeSlider.setWidth("200px");
		ToolTipManager.addToolTip("Vis\u00e3o parcial do gr\u00e1fico", rangeSlider);

		hPanel.add(lblMin);
		hPanel.add(rangeSlider);
		hPanel.add(lblMax);

		hPanel.setCellVerticalAlignment(lblMin, HasVerticalAlignment.ALIGN_MIDDLE);
		hPanel.setCellVerticalAlignment(rangeSlider, HasVerticalAlignment.ALIGN_MIDDLE);
		hPanel.setCellVerticalAlignment(lblMax, HasVerticalAlignment.ALIGN_MIDDLE);

		panelSlider.setWidget(hPanel);

		rangeSlider.addHandler(new SliderHandler() {
			@Override
			public void onStart(SliderEvent event) {
				return;
			}

			@Override
			public boolean onSlide(SliderEvent event) {
				int min = (int) event.vals[0];
				int max = (int) event.vals[1];
				if (max - min < 5) {
					return false;
				}
				lblMin.setHTML("<b>" + min + "</b>");
				lblMax.setHTML("<b>" + max + "</b>");
				return true;
			}

			@Override
			public void onStop(SliderEvent event) {
				// Commits the released range, pushes it back into the slider and labels, then
				// filters the chart slices to match.
				minExtreme = (int) event.vals[0];
				maxExtreme = (int) event.vals[1];
				updateRangeExtremes();
				updatePoints();
			}

			@Override
			public void onChange(SliderEvent event) {
				return;
			}
		});
	}

	@Override
	public void updateControls() {
		if (refreshData != null && serieFieldMetadata != null) {
			Element dp = (Element) refreshData.getElementsByTagName("data-provider").item(0);

			// Restores the position saved when the empty message was last shown.
			if (lastPosition != null && !"".equals(lastPosition)) {
				this.getElement().getStyle().setProperty("position", lastPosition);
			}

			// With no rows, the gadget saves its position, clears itself, switches to relative
			// positioning and shows the empty message.
			if (!dp.hasChildNodes()) {
				lastPosition = this.getElement().getStyle().getPosition();
				clear();
				getElement().getStyle().setPosition(Style.Position.RELATIVE);
				this.setWidget(lblChartVazio);
				return;
			}

			NodeList rows = dp.getElementsByTagName("row");
			Point[] points = new Point[rows.getLength()];
			double total = 0;

			for (int i = 0; i < rows.getLength(); i++) {
				Element row = (Element) rows.item(i);
				JSONObject userData = new JSONObject();
				String nameField = null;
				double value = 0D;

				// varre todos os campos disponibilizado no refresh para
				// associar
				// ao tooltip do ponto
				for (int j = 0; j < row.getChildNodes().getLength(); j++) {
					Node param = row.getChildNodes().item(j);
					String paramName = param.getNodeName();
					// Reads the first element of this name in the row, so repeated names all yield
					// the first value.
					String nodeValue = XMLUtils.getNodeValue(row.getElementsByTagName(paramName).item(0));

					// verifica se foi definido o campo para exibir o valor
					// e/ou
					// nome de exibição
					if (serieFieldMetadata.field.equalsIgnoreCase(paramName)) {
						value = NumberUtils.getDoubleOrZero(nodeValue);
						total += value;
					}
					else if (serieFieldMetadata.nameField.equalsIgnoreCase(paramName)) {
						nameField = nodeValue;
						// With labelSize 10, a 22-character name keeps its first 10 characters
						// plus "...". A labelSize of 0 disables cutting.
						if (serieFieldMetadata.labelSize > 0 && nameField.length() > serieFieldMetadata.labelSize)
							nameField = nameField.substring(0, serieFieldMetadata.labelSize) + "...";
					}

					userData.put(paramName, new JSONString(nodeValue));

					if (serieFieldMetadata.totalGeralField != null
							&& serieFieldMetadata.totalGeralField.equalsIgnoreCase(paramName)) {
						userData.put(paramName, new JSONString(nodeValue));
					}
				}

				// The name is HTML-escaped. A missing name becomes an empty string, and a missing
				// value field gives 0.
				Point point = new Point(SafeHtmlUtils.htmlEscape(StringUtils.getNullAsEmpty(nameField)),
						Double.valueOf(value));
				point.setUserData(userData);
				points[i] = point;
			}

			// A zero total shows the empty message. The chart stays detached, so the next positive
			// refresh re-adds it below.
			if (total == 0D) {
				clear();
				this.setWidget(lblChartVazio);
				return;
			}

			if (total > 0D) {
				// Old slices are removed first. On the first refresh, or after the empty message,
				// the chart and buttons are added back and content is reinstated before sizing.
				removePoints();
				if (!pieChart.isAttached()) {
					panelChart.add(pieChart);

					if (btnPrint != null) {
						panelChart.add(btnPrint);
					}
					if (btnOpt != null) {
						panelChart.add(btnOpt);
					}
					setWidget(content);
					pieChart.setSizeToMatchContainer();
				}
				pieChart.getSeries()[0].setPoints(points);
				pieChart.redraw();
			}
			// Keeps its own copy of the full set so that slider filtering can later pick from
			// every slice.
			this.points = new Point[points.length];
			for (int i = 0; i < points.length; i++) {
				this.points[i] = points[i];
			}
			// Order matters. The range resets to all slices on every refresh before it is pushed
			// into the slider, and then the title and legend are refreshed.
			validateRangeExtremes();
			updateRangeExtremes();
			updateChartTitle();
		}
	}

	/**
	 * Sets the range to every slice. For example, 12 slices give 1..12, and 0 slices give 0..0.
	 */
	private void validateRangeExtremes() {
		if (points != null) {
			Number dataMax = points.length;
			if (dataMax != null) {
				minExtreme = dataMax.intValue() > 0 ? 1 : 0;
				maxExtreme = dataMax.intValue();

			}
		}
	}

	@Override
	public void updateChartTitle() {
		String titulo = null;
		if (showTitle && refreshData.getElementsByTagName("title").getLength() > 0) {
			titulo = XMLUtils.getNodeValue(refreshData.getElementsByTagName("title").item(0));
		}
		pieChart.setChartTitleText(titulo);
		setChartTitle(pieChart.getNativeChart(), titulo);
		updateChartLegend();
	}

	/**
	 * Calls setTitle on the native Highcharts chart so that an already rendered chart changes its
	 * title.
	 */
	private native void setChartTitle(JavaScriptObject nativeChart, String title) /*-{
		nativeChart.setTitle({
			text : title
		});
	}-*/;

	/**
	 * Removes each existing slice without redrawing or animating. updateControls redraws once
	 * after setting the new points.
	 */
	private void removePoints() {
		for (int i = 0; i < pieChart.getSeries().length; i++) {
			Point[] points = pieChart.getSeries()[i].getPoints();
			for (int j = 0; j < points.length; j++) {
				points[j].remove(false, false);
			}
		}
	}

	/**
	 * Applies the slider range to every series. For example, range 2..7 over 10 slices keeps
	 * indices 1 through 6, which is six slices.
	 */
	private void updatePoints() {
		if (points != null) {
			for (int i = 0; i < pieChart.getSeries().length; i++) {
				ArrayList<Point> pointsUpdate = new ArrayList<Point>();
				for (int j = 0; j < points.length; j++) {
					if (j >= minExtreme - 1 && j <= maxExtreme - 1) {
						pointsUpdate.add(points[j]);
					}
				}
				pieChart.getSeries()[i].setPoints(pointsUpdate.toArray(new Point[pointsUpdate.size()]));
			}
		}
	}

	/**
	 * For example, tamTexto "16" gives "16px" whatever the agent.
	 */
	private String getFontSize() {
		String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE : FONT_SIZE;
		if (tamTexto != null) {
			fontSize = tamTexto + "px";
		}
		return fontSize;
	}

	/**
	 * Scales line height at 14/12 of the text size using integer division. For example, "16" gives
	 * 224/12 = 18, so "18px", and "12" gives "14px".
	 */
	private String getLineHeight() {
		String lineHeight = UserAgentUtils.isTV() ? "20px" : "14px";
		if (tamTexto != null) {
			int intTamTexto = Integer.parseInt(tamTexto);
			int intLineHeight = (intTamTexto * 14) / 12;
			lineHeight = intLineHeight + "px";
		}
		return lineHeight;
	}

	/**
	 * Builds the chart with an empty series. Slices arrive later in updateControls. Data labels
	 * show the formatted slice name above its percentage.
	 */
	private void createPieChart() {
		ChartTitle chartTitle = new ChartTitle();
		chartTitle.setOption("color", "#3E576F");
		chartTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));

		PiePlotOptions piePlotOptions = new PiePlotOptions()
				.setAllowPointSelect(!UserAgentUtils.isMobile())
				.setCursor(serieFieldMetadata.hasClick ? PlotOptions.Cursor.POINTER : PlotOptions.Cursor.NONE)
				.setShowInLegend(showLegend)
				.setHoverStateEnabled(false)
				.setPieDataLabels(
						new PieDataLabels()
								.setStyle(
										new org.moxieapps.gwt.highcharts.client.Style().setCursor(serieFieldMetadata.hasClick ? "pointer" : "default"))
								.setConnectorColor("#000000")
								.setEnabled(true)
								.setColor("#000000")
						.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()).setOption("lineHeight", getLineHeight()))
								.setBackgroundColor("rgba(255,255,255,0.4)")
								.setFormatter(new DataLabelsFormatter() {
									@Override
									public String format(DataLabelsData dataLabelsData) {
										return getFormatedValue(serieFieldMetadata.nameField, dataLabelsData.getPointName()) + "<br>" +
												NumberUtils.FLOAT_FORMATER.format(dataLabelsData.getPercentage()) + " %";
									}
								}));

		// Reflow is off, so the chart does not resize itself. onResize sets its size explicitly. A
		// top-aligned legend is pushed 25px down.
		pieChart = new Chart()
				.setAnimation(!UserAgentUtils.isMobile())
				.setReflow(false)
				.setPersistent(true)
				.setWidth100()
				.setHeight100()
				.setCredits(new Credits().setEnabled(false))
				.setType(Series.Type.PIE)
				.setChartTitle(chartTitle)
				.setPiePlotOptions(piePlotOptions)
		.setLegend(new Legend().setY(legendVerticalAlign.equals(Legend.VerticalAlign.TOP) ?25 : 0).setLayout(legendLayout).setAlign(legendAlign).setVerticalAlign(legendVerticalAlign).setBorderWidth(1)
				.setBackgroundColor("#FFFFFF").setShadow(true))
				.setToolTip(new ToolTip().setUseHTML(serieFieldMetadata.totalGeralField != null).setFormatter(new ToolTipFormatter() {
					@Override
					public String format(ToolTipData toolTipData) {
					// With a grand total of 200 and a slice value of 50, the tooltip appends
					// "Total Geral: 200" and 25%. A grand total of zero adds nothing.
					StringBuilder totalGeralInfo = new StringBuilder();
						if (serieFieldMetadata.totalGeralField != null) {
							JSONObject data = toolTipData.getPoint().getUserData();
							if (data.get(serieFieldMetadata.totalGeralField) != null) {
								double totalGeral = Double.valueOf(data.get(serieFieldMetadata.totalGeralField).isString().stringValue());
								if (totalGeral != 0D) {
									totalGeralInfo.append("<hr>");
									totalGeralInfo.append("<b>Total Geral: " + NumberUtils.getFloatFormat(totalGeral) + "</b> ("
											+ NumberUtils.getFloatFormat(toolTipData.getYAsDouble()/totalGeral*100d) + "%)");
								}
							}
						}
						return "<b>"
								+ SafeHtmlUtils.fromString(getFormatedValue(serieFieldMetadata.nameField, toolTipData.getPointName())).asString() + "</b><br>"
								+ "<b>"
								+ metadata.get(serieFieldMetadata.field).label
								+ ": "
								+ getFormatedValue(serieFieldMetadata.field, String.valueOf(toolTipData.getYAsDouble()))
								+ "</b>" + " (" + NumberUtils.getFloatFormat(toolTipData.getPercentage()) + "%)"
								+ totalGeralInfo.toString();
					}
				}));

		// Donut charts get an inner hole. The semiCirculo style moves the center down and limits
		// the angles to -90..90, which draws a half ring.
		if ("donut".equals(chartType)) {
			piePlotOptions.setInnerSize(0.4);
			if ("semiCirculo".equals(serieFieldMetadata.tipoDonut)){
				piePlotOptions.setCenter(0.5, 0.8);
				pieChart.setOption("/plotOptions/pie/startAngle", "-90").setOption("/plotOptions/pie/endAngle", "90");
			}
		}

		// The built-in export buttons are disabled. printChart prints through pieChart.print.
		Exporting exporting = new Exporting();
		exporting.setOption("/buttons/exportButton/enabled", false);
		exporting.setOption("/buttons/printButton/x", -10);
		exporting.setEnabled(false);
		exporting.setWidth(2000);
		pieChart.setExporting(exporting);

		// Every slice click is handled by selectPoint.
		pieChart.setSeriesPlotOptions(new SeriesPlotOptions().setPointClickEventHandler(new PointClickEventHandler() {
			@Override
			public boolean onClick(PointClickEvent pointClickEvent) {
				return selectPoint(pointClickEvent.getPoint());
			}

		}));

		// The legend is refreshed on attach because updateControls attaches the chart only after
		// data arrives.
		pieChart.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() && showLegend)
					updateChartLegend();
			}
		});

		pieChart.addSeries(pieChart.createSeries());
	}

	/**
	 * When both onClick and refreshDetail exist, a first click on a slice dispatches refreshDetail
	 * as a change event, and a repeat click on the same slice dispatches onClick. Otherwise
	 * onClick wins over the launcher, which wins over refreshDetail. The method always returns
	 * true.
	 */
	private boolean selectPoint(Point selectedPoint) {
		boolean samePoint = lastSelectedPoint != null
				&& selectedPoint.getNativePoint().equals(lastSelectedPoint.getNativePoint());
		lastSelectedPoint = selectedPoint;

		if (serieFieldMetadata.onClick != null && serieFieldMetadata.refreshDetail != null) {
			if (samePoint) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
			} else {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
			}
			return true;
		}

		if (serieFieldMetadata.onClick != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
		} else if (serieFieldMetadata.onClickLauncher != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClickLauncher, GadgetClickLauncherEvent.TYPE);
		} else if (serieFieldMetadata.refreshDetail != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
		}

		return true;
	}

	/**
	 * Series settings read once from the serie element. A "$" is stripped from field names, so
	 * "$valor" matches row element valor. hasClick is set by any of the three click elements and
	 * drives the pointer cursor.
	 */
	private class SerieFieldMetadata {
		public String field;
		public String nameField;
		public String totalGeralField;
		public String tipoDonut;
		public Element refreshDetail;
		public Element onClick;
		public Element onClickLauncher;
		public int labelSize;
		public boolean hasClick;

		public SerieFieldMetadata(Element elem) {
			this.field = XMLUtils.getNodeValue(elem.getElementsByTagName("field").item(0)).replace("$", "");
			this.nameField = XMLUtils.getNodeValue(elem.getElementsByTagName("nameField").item(0)).replace("$", "");
			if (elem.getElementsByTagName("totalGeralField") != null && elem.getElementsByTagName("totalGeralField").getLength() > 0) {
				Element totalGeralFieldElement = (Element) elem.getElementsByTagName("totalGeralField").item(0);
				if (totalGeralFieldElement != null) {
					this.totalGeralField = XMLUtils.getNodeValue(totalGeralFieldElement);
				}
			}
			if (elem.hasAttribute("labelSize"))
				this.labelSize = Integer.valueOf(elem.getAttribute("labelSize"));
			if (elem.getElementsByTagName("refresh-details").getLength() > 0) {
				this.refreshDetail = (Element) elem.getElementsByTagName("refresh-details").item(0);
				hasClick = true;
			}
			if (elem.getElementsByTagName("on-click-launcher").getLength() > 0) {
				this.onClickLauncher = (Element) elem.getElementsByTagName("on-click-launcher").item(0);
				hasClick = true;
			}
			if (elem.getElementsByTagName("on-click").getLength() > 0) {
				this.onClick = (Element) elem.getElementsByTagName("on-click").item(0);
				hasClick = true;
			}
			if (elem.getElementsByTagName("tipoDonut").getLength() > 0) {
				this.tipoDonut = XMLUtils.getNodeValue(elem.getElementsByTagName("tipoDonut").item(0));
			}
		}
	}

	@Override
	public Widget getGadgetIcon() {
		// Picks the icon by the gadget's type attribute.
		return getGadgetIcon(chartType);
	}

	@Override
	public void onResize() {
		if (pieChart != null) {
			pieChart.setSize(getOffsetWidth(), getOffsetHeight(), !UserAgentUtils.isMobile());
			if (rangeSlider != null) {
				rangeSlider.setWidth(getOffsetWidth() < 240 ? "100px" : "200px");
			}

			updateControls();

			if(!super.showLegend) {
				updateChartLegend(pieChart.getNativeChart(), super.showLegend, true);
			}
		}
	}
	
	@Override
	public void updateChartLegend() {
		// Uses the inherited legend flag that createGadget copied.
		updateChartLegend(pieChart.getNativeChart(), super.showLegend);
	}

}
