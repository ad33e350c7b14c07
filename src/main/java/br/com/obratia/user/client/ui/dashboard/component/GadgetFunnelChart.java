/*
 * Renders a dashboard gadget as a Highcharts funnel, configured from an XML gadget definition and
 * filled from later refresh XML. The constructor runs createGadget to read the legend settings and
 * the single funnel series, then createFunnelChart to build the chart from those settings, falling
 * back to an empty-state label when no usable series was found. updateControls turns each
 * data-provider row into a Point whose y comes from the configured value field and whose name
 * comes from the name field, replaces the series points, redraws, and refreshes the title and
 * legend. Data labels and tooltips compute stage percentages from the live series points, and
 * point clicks go through selectPoint, which fires click, launcher or detail-refresh events
 * described in the series XML.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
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
import org.moxieapps.gwt.highcharts.client.labels.FunnelDataLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.FunnelPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

public class GadgetFunnelChart extends GadgetComponent implements HasGadgetIcon {

	/**
	 * Compared against the legend "position" attribute after it has been upper-cased, so the XML
	 * value may be in any case.
	 */
	private static final String TOP_LEGEND_POSITION = "TOP";
	private static final String LEFT_LEGEND_POSITION = "LEFT";
	private static final String RIGHT_LEGEND_POSITION = "RIGHT";
	private static final String BOTTOM_LEGEND_POSITION = "BOTTOM";

	private static final String TITLE_FONT_SIZE = "1.3em";
	private static final String TV_TITLE_FONT_SIZE = "2.5em";

	/**
	 * Default label and legend font sizes; getFontSize uses them only when no tamTexto attribute
	 * was given.
	 */
	private static final String FONT_SIZE = "1.2em";
	private static final String TV_FONT_SIZE = "1.8em";

	/**
	 * Shown instead of the chart when the series definition is unusable or when refreshed data is
	 * empty or sums to zero.
	 */
	private HTML lblChartVazio;

	private SerieFieldMetadata serieFieldMetadata;

	private DockLayoutPanel content;

	private Chart funnelChart;
	private FlowPanel panelChart;
	private Legend.Align legendAlign = Legend.Align.CENTER;
	private Legend.Layout legendLayout = Legend.Layout.HORIZONTAL;
	private Legend.VerticalAlign legendVerticalAlign = Legend.VerticalAlign.BOTTOM;

	/**
	 * Kept so selectPoint can tell a repeated click on the same point from a click on a new one.
	 */
	private Point lastSelectedPoint;
	/**
	 * Copy of the points from the latest successful update.
	 */
	private Point[] points;
	private OptionButton btnOpt;

	private Button btnPrint;

	/**
	 * True only when the gadget XML has a legend element; it is also copied into the base class
	 * field that the legend update methods read.
	 */
	private boolean showLegend;
	/**
	 * Raw pixel size as a string; getLineHeight parses it with Integer.parseInt, so it must be a
	 * plain integer or that call throws NumberFormatException.
	 */
	private String tamTexto;
	private String chartType;
	/**
	 * CSS position saved before the empty-data path forces relative positioning, and restored on
	 * the next update.
	 */
	private String lastPosition;
	/**
	 * Set from the evoCard URL parameter; a missing parameter compares as false, and true
	 * suppresses the config button.
	 */
	private boolean evoCard;

	public GadgetFunnelChart(Element source) {
		super(source);
		setWidth("100%");
		setHeight("100%");

		content = new DockLayoutPanel(Style.Unit.PX);
		content.setWidth("100%");
		content.setHeight("100%");

		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");
		content.add(panelChart);

		if (source.hasAttribute("tamTexto")) {
			tamTexto = source.getAttribute("tamTexto");
		}
		if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			evoCard = true;
		}

		this.chartType = source.getAttribute("type");

		// createGadget must run first because createFunnelChart reads serieFieldMetadata,
		// showLegend and the legend alignment fields it sets.
		createGadget();
		// Without series metadata funnelChart is never created and stays null, which is why
		// updateControls and onResize check it before use.
		if (serieFieldMetadata == null) {
			setWidget(lblChartVazio);
			return;
		}
		createFunnelChart();

		// The config button is only built on desktop, non-TV, non-evoCard views; otherwise btnOpt
		// stays null and updateControls skips re-adding it.
		if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV() && !evoCard) {
			createConfigButton();
		}

		setWidget(content);
	}

	private void createConfigButton() {
		// The button's title and legend options are enabled only when the gadget XML has the
		// matching child elements.
		boolean hasTitle = XMLUtils.getFirstChild(this.source, "title") != null;
		boolean hasLegend = XMLUtils.getFirstChild(this.source, "legend") != null;
		this.btnOpt = new GadgetConfigButton(this, hasTitle, true, hasLegend);
	}

	@Override
	public void printChart() {
		funnelChart.print();
	}

	private void createGadget() {

		this.lblChartVazio = new HTML("Não foram encontradas informações suficientes para montagem do gráfico.");
		this.lblChartVazio.setStyleName("Dashboard-Gadget-Empty");

		// Any direction other than "H" (case-insensitive), including a missing one, gives a
		// vertical legend, even though the field default is horizontal.
		if (source.getElementsByTagName("legend").getLength() > 0) {
			showLegend = true;
			Element legendElem = (Element) source.getElementsByTagName("legend").item(0);

			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();
			String direction = StringUtils.getNullAsEmpty(legendElem.getAttribute("direction")).toUpperCase();
			legendLayout = "H".equalsIgnoreCase(direction) ? Legend.Layout.HORIZONTAL : Legend.Layout.VERTICAL;

			if (LEFT_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.LEFT;
			} else if (RIGHT_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.RIGHT;
			} else if (TOP_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.TOP;
				legendAlign = Legend.Align.LEFT;
			} else if (BOTTOM_LEGEND_POSITION.equals(position)) {
				legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				legendAlign = Legend.Align.LEFT;
			}

			// A horizontal layout overrides the position, so position="LEFT" with direction="h"
			// still ends up bottom-centre; an unknown position with a vertical layout keeps the
			// BOTTOM/CENTER defaults.
			if (legendLayout.equals(Legend.Layout.HORIZONTAL)) {
				legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				legendAlign = Legend.Align.CENTER;
			}
		}

		// Copied before the series checks so the base class has the legend flag even when no chart
		// gets built.
		super.showLegend = showLegend;

		// Captura Series
		NodeList seriesElem = ((Element) source.getElementsByTagName("series").item(0)).getElementsByTagName("serie");
		Element serieElem = (Element) seriesElem.item(0);
		String serieType = serieElem.getAttribute("type");

		// On more than one serie or a non-funnel type, an error is shown and serieFieldMetadata
		// stays null, so the constructor shows the empty label.
		if (seriesElem.getLength() > 1) {
			MessageUtils.showError("Gráfico de Funil deve conter apenas uma série");
			return;
		} else if (!"funnel".equals(serieType)) {
			MessageUtils.showError("Tipo de série incompatível");
			return;
		}

		serieFieldMetadata = new SerieFieldMetadata(serieElem);

	}

	@Override
	public void updateControls() {
		if (this.refreshData != null && this.funnelChart != null) {

			Element dp = (Element) this.refreshData.getElementsByTagName("data-provider").item(0);

			// Undo the forced relative positioning left by a previous empty-data update.
			if (lastPosition != null && !"".equals(lastPosition)) {
				getElement().getStyle().setProperty("position", lastPosition);
			}

			// An empty data-provider saves the current position, clears the chart and shows the
			// label, positioned relative.
			if (!dp.hasChildNodes()) {
				lastPosition = getElement().getStyle().getPosition();
				clear();
				getElement().getStyle().setPosition(Style.Position.RELATIVE);
				this.setWidget(lblChartVazio);
				return;
			}

			NodeList rows = dp.getElementsByTagName("row");
			Point[] points = new Point[rows.getLength()];

			double total = 0.0d;
			for (int i = 0; i < rows.getLength(); i++) {
				Element row = (Element) rows.item(i);

				JSONObject userData = new JSONObject();

				String nameField = null;
				double value = 0.0d;

				// Each child of the row is looked up again by tag name, so when a row repeats a
				// tag, every copy reads the first one's text; every column is stored as a string
				// in userData so click events carry the whole row.
				for (int j = 0; j < row.getChildNodes().getLength(); j++) {
					Node param = row.getChildNodes().item(j);
					String paramName = param.getNodeName();
					String nodeValue = XMLUtils.getNodeValue(row.getElementsByTagName(paramName).item(0));
					// Field names are matched case-insensitively; only the value field adds to
					// total, which decides below whether anything is drawn.
					if (serieFieldMetadata.field.equalsIgnoreCase(paramName)) {
						value = NumberUtils.getDoubleOrZero(nodeValue);
						total += value;
					} else if (serieFieldMetadata.nameField.equalsIgnoreCase(paramName)) {
						nameField = nodeValue;
					}

					userData.put(paramName, new JSONString(nodeValue));
				}

				// The stage name is HTML-escaped, and a row without a name field gets an empty
				// name.
				Point point = new Point(SafeHtmlUtils.htmlEscape(StringUtils.getNullAsEmpty(nameField)), value);
				point.setUserData(userData);
				points[i] = point;
			}

			if (total == 0) {
				clear();
				this.setWidget(this.lblChartVazio);
				return;
			}

			if (total > 0.0d) {
				// Old points are removed first; the chart may have been detached by clear(), so it
				// and its buttons are re-added and content is swapped back before the new points
				// are set.
				removePoints();

				if (!funnelChart.isAttached()) {
					panelChart.add(funnelChart);

					if (btnPrint != null) {
						panelChart.add(this.btnPrint);
					}

					if (btnOpt != null) {
						panelChart.add(btnOpt);
					}

					this.setWidget(content);
					funnelChart.setSizeToMatchContainer();
				}

				funnelChart.getSeries()[0].setPoints(points);

				funnelChart.redraw();
			}
			// Element-by-element copy kept in this.points.
			this.points = new Point[points.length];
			for (int i = 0; i < points.length; i++) {
				this.points[i] = points[i];
			}

			updateChartTitle();
		}
	}

	@Override
	public void updateChartTitle() {
		// The title is cleared (null) unless titles are enabled and the refresh XML carries a
		// title; both the wrapper and the native chart are updated so the rendered title changes
		// without rebuilding.
		String titulo = null;
		if (this.showTitle && (this.refreshData.getElementsByTagName("title").getLength() > 0)) {
			titulo = XMLUtils.getNodeValue(this.refreshData.getElementsByTagName("title").item(0));
		}
		funnelChart.setChartTitleText(titulo);
		setChartTitle(funnelChart.getNativeChart(), titulo);
		updateChartLegend();
	}

	// Método nativo para edição do atributo text no objeto title
	private native void setChartTitle(JavaScriptObject nativeChart, String titleText)/*-{
		nativeChart.title.update({text : titleText});
	}-*/;

	/**
	 * Uses Highcharts Point.remove(redraw, animation) with both false, leaving a single redraw to
	 * updateControls after the new points are set.
	 */
	private void removePoints() {
		for (int i = 0; i < funnelChart.getSeries().length; i++) {
			Point[] points = funnelChart.getSeries()[i].getPoints();
			for (int j = 0; j < points.length; j++) {
				points[j].remove(false, false);
			}
		}
	}

	private void updatePoints() {
		if (this.points != null) {
			for (int i = 0; i < funnelChart.getSeries().length; i++) {
				ArrayList<Point> pointsUpdate = new ArrayList<Point>();
				for (int j = 0; j < this.points.length; j++) {
					pointsUpdate.add(this.points[j]);
				}
				funnelChart.getSeries()[i].setPoints(pointsUpdate.toArray(new Point[pointsUpdate.size()]));
			}
		}
	}

	/**
	 * tamTexto wins over the device default, e.g. "16" gives "16px".
	 */
	private String getFontSize() {
		String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE : FONT_SIZE;
		if (tamTexto != null) {
			fontSize = tamTexto + "px";
		}
		return fontSize;
	}

	/**
	 * Keeps the 14:12 ratio of the non-TV default with integer division, e.g. tamTexto "16" gives
	 * 16*14/12 = 18, so "18px".
	 */
	private String getLineHeight() {
		String lineHeight = UserAgentUtils.isTV() ? "20px" : "14px";
		if (tamTexto != null) {
			int intTamTexto = Integer.parseInt(tamTexto);
			int intLineHeight = intTamTexto * 14 / 12;
			lineHeight = intLineHeight + "px";
		}
		return lineHeight;
	}

	private void createFunnelChart() {
		ChartTitle chartTitle = new ChartTitle();
		chartTitle.setOption("color", "#3E576F");
		chartTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));

		// The pointer cursor on the funnel and its labels appears only when the series defines
		// some click action.
		FunnelPlotOptions funnelPlotOptions = new FunnelPlotOptions().setCursor(this.serieFieldMetadata.hasClick ? PlotOptions.Cursor.POINTER : PlotOptions.Cursor.NONE).setShowInLegend(this.showLegend)
				.setNeckHeight("25%").setNeckWidth("30%").setHeight("100%").setWidth("80%").setHoverStateEnabled(false).setFunnelDataLabels(
						new FunnelDataLabels().setStyle(new org.moxieapps.gwt.highcharts.client.Style().setCursor(this.serieFieldMetadata.hasClick ? "pointer" : "default")).setConnectorColor("#000000").setEnabled(true).setColor("#000000").setStyle(
								new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()).setOption("lineHeight", getLineHeight())).setBackgroundColor("rgba(255,255,255,0.4)").setFormatter(new DataLabelsFormatter() {

							@Override
							public String format(DataLabelsData dataLabelsData) {
								// In percentage mode the first point shows 100% and each later one
								// shows its y over the previous point's y, e.g. 200 then 50 gives
								// 25%; points are found by name, so a later point named like the
								// first also shows 100%.
								if ("percentage".equals(serieFieldMetadata.valueType)) {

									if (dataLabelsData.getPointName().equals(funnelChart.getSeries()[0].getPoints()[0].getName())) {

										return getFormatedValue(serieFieldMetadata.nameField, dataLabelsData.getPointName()) + " (" + NumberUtils.FLOAT_FORMATER.format(100d) + "%)";
									} else {

										Double pCentAnterior = 0d;
										for (int i = 1; i < funnelChart.getSeries()[0].getPoints().length; i++) {
											if (funnelChart.getSeries()[0].getPoints()[i].getName().equals(dataLabelsData.getPointName())) {
												pCentAnterior = (dataLabelsData.getYAsDouble() / funnelChart.getSeries()[0].getPoints()[i - 1].getY().doubleValue()) * 100;

												break;
											}
										}

										return getFormatedValue(serieFieldMetadata.nameField, dataLabelsData.getPointName()) + " (" + NumberUtils.FLOAT_FORMATER.format(pCentAnterior) + "%)";
									}
								}

								// Other value types show the name and the formatted value in
								// brackets.
								return getFormatedValue(serieFieldMetadata.nameField, dataLabelsData.getPointName()) + " (" + getFormatedValue(serieFieldMetadata.field, String.valueOf(dataLabelsData.getYAsDouble()))
										+ ")";
							}
						}));

		this.funnelChart = new Chart().setChartTitle(chartTitle).setType(Series.Type.FUNNEL)
				.setAnimation(!UserAgentUtils.isMobile()).setPersistent(true).setWidth100().setHeight100().setCredits(new Credits().setEnabled(false)).setFunnelPlotOptions(funnelPlotOptions).setLegend(
						new Legend().setY(legendVerticalAlign.equals(Legend.VerticalAlign.TOP) ? 25 : 0).setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize())).setLayout(legendLayout)
								.setAlign(legendAlign).setVerticalAlign(legendVerticalAlign).setBackgroundColor("#FFFFFF").setBorderWidth(1).setShadow(true)).setToolTip(
						new ToolTip().setFollowPointer(false).setFormatter(new ToolTipFormatter() {

							public String format(ToolTipData toolTipData) {

								// The first stage, matched by name, lists only its name and value;
								// later stages add percentages, e.g. first 400, previous 200, this
								// 50 gives 12.5% of the first and 25% of the previous.
								if (toolTipData.getPointName().equals(funnelChart.getSeries()[0].getPoints()[0].getName())) {
									// The value's label comes from the inherited metadata entry
									// for the configured value field.
									return "<b>Etapa:</b> " + SafeHtmlUtils.fromString(getFormatedValue(serieFieldMetadata.nameField, toolTipData.getPointName())).asString() + "<br><b>" + metadata.get(serieFieldMetadata.field).label
											+ ": </b>" + getFormatedValue(serieFieldMetadata.field, String.valueOf(toolTipData.getYAsDouble()));

								} else {

									Double pCentPrimeiro = (toolTipData.getYAsDouble() / funnelChart.getSeries()[0].getPoints()[0].getY().doubleValue()) * 100;

									Double pCentAnterior = 0d;
									for (int i = 1; i < funnelChart.getSeries()[0].getPoints().length; i++) {
										if (funnelChart.getSeries()[0].getPoints()[i].getName().equals(toolTipData.getPointName())) {
											pCentAnterior = (toolTipData.getYAsDouble() / funnelChart.getSeries()[0].getPoints()[i - 1].getY().doubleValue()) * 100;

											break;
										}
									}

									return "<b>Etapa:</b> " + SafeHtmlUtils.fromString(getFormatedValue(serieFieldMetadata.nameField, toolTipData.getPointName())).asString() + "<br><b>" + metadata.get(serieFieldMetadata.field).label
											+ ":</b> " + getFormatedValue(serieFieldMetadata.field, String.valueOf(toolTipData.getYAsDouble())) + "<br><b>% da primeira etapa:</b> " + NumberUtils.getFloatFormat(pCentPrimeiro) + "%"
											+ "<br><b>% da etapa anterior:</b> " + NumberUtils.getFloatFormat(pCentAnterior) + "%";
								}
							}
						}));

		// Export and print buttons are turned off; printing goes through printChart instead.
		Exporting exporting = new Exporting();
		exporting.setOption("/buttons/exportButton/enabled", false);
		exporting.setOption("/buttons/printButton/x", -10);
		exporting.setEnabled(false);
		exporting.setWidth(2000);
		funnelChart.setExporting(exporting);

		// All point clicks go through selectPoint, whose return value is handed back to the chart.
		funnelChart.setSeriesPlotOptions(new SeriesPlotOptions().setPointClickEventHandler(new PointClickEventHandler() {

			public boolean onClick(PointClickEvent pointClickEvent) {
				return selectPoint(pointClickEvent.getPoint());
			}
		}));

		// Each time the chart is attached, including when updateControls re-adds it after clear(),
		// a configured legend is re-applied.
		funnelChart.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() && showLegend) {
					updateChartLegend();
				}
			}
		});

		// A single empty series is added here; updateControls fills series[0] with points.
		funnelChart.addSeries(funnelChart.createSeries());

	}

	private boolean selectPoint(Point selectedPoint) {
		// Repeats are detected by comparing the underlying native points, not the Java wrappers,
		// which differ per click event.
		boolean samePoint = this.lastSelectedPoint != null && selectedPoint.getNativePoint().equals(this.lastSelectedPoint.getNativePoint());
		this.lastSelectedPoint = selectedPoint;

		// With both on-click and refresh-details, the first click on a point refreshes details and
		// a second consecutive click on it fires the click event.
		if ((serieFieldMetadata.onClick != null) && (serieFieldMetadata.refreshDetail != null)) {
			if (samePoint) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
			} else {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
			}
			return true;
		} else if (serieFieldMetadata.onClick != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
		} else if (serieFieldMetadata.onClickLauncher != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClickLauncher, GadgetClickLauncherEvent.TYPE);
		} else if (serieFieldMetadata.refreshDetail != null) {
			dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
		}

		return true;
	}

	/**
	 * Series settings read once from the serie element; field and nameField are child texts with
	 * every "$" removed, e.g. "$valor" becomes "valor".
	 */
	private class SerieFieldMetadata {

		public String field;
		public String nameField;
		public Element refreshDetail;
		public Element onClick;
		public Element onClickLauncher;
		public String valueType;
		public boolean hasClick;

		public SerieFieldMetadata(Element elem) {
			this.field = XMLUtils.getNodeValue(elem.getElementsByTagName("field").item(0)).replace("$", "");
			this.nameField = XMLUtils.getNodeValue(elem.getElementsByTagName("nameField").item(0)).replace("$", "");

			// Without a valueType attribute it is "general"; only "percentage" switches data
			// labels to stage-to-stage percentages.
			if (elem.hasAttribute("valueType")) {
				this.valueType = elem.getAttribute("valueType");
			} else {
				this.valueType = "general";
			}

			// hasClick becomes true as soon as any of the three action elements is present, and
			// only the first element of each kind is used.
			if (elem.getElementsByTagName("refresh-details").getLength() > 0) {
				this.refreshDetail = (Element) elem.getElementsByTagName("refresh-details").item(0);
				this.hasClick = true;
			}

			if (elem.getElementsByTagName("on-click-launcher").getLength() > 0) {
				this.onClickLauncher = (Element) elem.getElementsByTagName("on-click-launcher").item(0);
				this.hasClick = true;
			}

			if (elem.getElementsByTagName("on-click").getLength() > 0) {
				this.onClick = (Element) elem.getElementsByTagName("on-click").item(0);
				this.hasClick = true;
			}

		}
	}

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon(this.chartType);
	}

	@Override
	public void onResize() {
		if (this.funnelChart != null) {
			// Resizes to the widget's own offset size, animating only off mobile, then reloads the
			// data; when legends are off it hides the legend again, with the extra false argument.
			funnelChart.setSize(getOffsetWidth(), getOffsetHeight(), !UserAgentUtils.isMobile());
			updateControls();
			if (!super.showLegend) {
				updateChartLegend(funnelChart.getNativeChart(), super.showLegend, false);
			}
		}
	}

	@Override
	public void updateChartLegend() {
		updateChartLegend(funnelChart.getNativeChart(), super.showLegend);
	}

}
