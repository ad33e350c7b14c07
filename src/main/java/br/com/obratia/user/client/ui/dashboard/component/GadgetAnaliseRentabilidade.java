/*
 * Shows a profitability breakdown chart with sections for revenue-style series ("fat", "cmv",
 * "gv", "gf", "mc", "resultado"), plus an optional legend. The constructor reads the configuration
 * XML (`source`) for the font size, the legend placement and the click actions available per
 * section. `updateControls` reads five numeric values from `refreshData` and passes one shared
 * data object to the chart and the legend. Whether a section gets a handler is decided once from
 * `source`, but the handlers look up which action to fire in the current `refreshData` each time
 * they run.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.layout.HBox;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;

public class GadgetAnaliseRentabilidade extends GadgetComponent implements HasGadgetIcon {
	/**
	 * Title sizes are in em; the larger one applies when the user agent is a TV.
	 */
	private static final double TITLE_FONT_SIZE = 1.3;
	private static final double TV_TITLE_FONT_SIZE = 2.5;
	private static final String TOP_LEGEND_POSITION = "TOP";
	private static final String LEFT_LEGEND_POSITION = "LEFT";
	private static final String BOTTOM_LEGEND_POSITION = "BOTTOM";

	private MargemContribuicaoChart chart;
	private MargemContribuicaoChartLegend chartLegend;
	private VBox content;
	private HTML title;
	/**
	 * Pixel font size applied to every chart section; a non-integer value makes `parseInt` throw
	 * during construction.
	 */
	private String tamTexto;

	public GadgetAnaliseRentabilidade(Element source) {
		super(source);
		setWidth("100%");
		setHeight("100%");
		String mode = source.getAttribute("presentation");
		chart = new MargemContribuicaoChart(mode);
		chart.setWidth("100%");
		chart.setHeight("100%");
		if (source.hasAttribute("tamTexto")) {
			tamTexto = source.getAttribute("tamTexto");
			chart.getFatDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
			chart.getCmvDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
			chart.getGfDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
			chart.getGvDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
			chart.getLucroDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
			chart.getMcDiv().getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
		}
		addEvents(chart.getFatDiv(), "fat");
		addEvents(chart.getCmvDiv(), "cmv");
		addEvents(chart.getGvDiv(), "gv");
		addEvents(chart.getGfDiv(), "gf");
		addEvents(chart.getMcDiv(), "mc");
		// The profit section is wired under "resultado", the same tag `updateControls` reads its
		// value from.
		addEvents(chart.getLucroDiv(), "resultado");
		content = new VBox();
		title = new HTML();
		title.setStyleName("Dashboard-Gadget-Title");
		title.getElement().getStyle().setMarginTop(17, Style.Unit.PX);
		title.getElement().getStyle().setFontSize(UserAgentUtils.isTV() ? TV_TITLE_FONT_SIZE : TITLE_FONT_SIZE, Style.Unit.EM);
		content.add(title);
		if (XMLUtils.hasChild(source, "legend")) {
			Element legendElem = XMLUtils.getFirstChild(source, "legend");
			// Upper-cased so "top" or "Top" match; a missing position becomes "" and falls through
			// to the right-hand layout.
			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();
			// A missing `truncate` attribute gives `Boolean.valueOf(null)`, which is false.
			boolean truncate = Boolean.valueOf(legendElem.getAttribute("truncate")).booleanValue();
			// Defaults to one legend column when `columns` is absent.
			int columns = legendElem.hasAttribute("columns") ? Integer.valueOf(legendElem.getAttribute("columns")).intValue() : 1;
			this.chartLegend = new MargemContribuicaoChartLegend(columns, truncate, mode);
			if (legendElem.hasAttribute("value-type")) {
				this.chartLegend.setValueType(legendElem.getAttribute("value-type"));
			}
			SimplePanel panelLegend = new SimplePanel();
			panelLegend.setStyleName("GadgetAnaliseRentabilidade-PanelLegend");
			panelLegend.add(this.chartLegend);
			if (TOP_LEGEND_POSITION.equals(position)) {
				content.add(panelLegend, 1);
				content.add(chart, 2);
			} else if (LEFT_LEGEND_POSITION.equals(position)) {
				HBox chartPanel = new HBox();
				chartPanel.setWidth("100%");
				chartPanel.setHeight("100%");
				chartPanel.setFill(true);
				FlowPanel panel = new FlowPanel();
				panel.getElement().getStyle().setFloat(Style.Float.LEFT);
				panel.setWidth("auto");
				panel.setHeight("100%");
				panel.add(panelLegend);
				chartPanel.add(panel);
				chartPanel.add(chart, 1);
				content.add(chartPanel, 1);
			} else if (BOTTOM_LEGEND_POSITION.equals(position)) {
				content.add(chart, 1);
				content.add(panelLegend);
			} else {
				HBox chartPanel = new HBox();
				chartPanel.setWidth("100%");
				chartPanel.setHeight("100%");
				chartPanel.setFill(true);
				chartPanel.add(chart, 1);
				FlowPanel panel = new FlowPanel();
				panel.getElement().getStyle().setFloat(Style.Float.RIGHT);
				panel.setWidth("auto");
				panel.setHeight("100%");
				panel.add(panelLegend);
				chartPanel.add(panel);
				content.add(chartPanel, 1);
			}
		} else {
			content.add(chart, 1);
		}
		content.setWidth("100%");
		content.setHeight("100%");
		content.setFill(true);
		setWidget(content);
	}

	/**
	 * Picks the event per section: "refresh-details" gets a click. "on-click" or
	 * "on-click-launcher" gets a double click when "refresh-details" is also present, otherwise a
	 * click. E.g. "fat" with both refresh-details and on-click refreshes on a single click and
	 * fires on-click on a double click. At most one click handler is added per section.
	 */
	private void addEvents(Widget target, final String type) {
		if (XMLUtils.hasChild(this.source, type)) {
			Element elem = XMLUtils.getFirstChild(this.source, type);
			if (XMLUtils.hasChild(elem, "refresh-details")) {
				addClickHandler(target, type);
			}
			if (XMLUtils.hasChild(elem, "on-click") || XMLUtils.hasChild(elem, "on-click-launcher")) {
				if (XMLUtils.hasChild(elem, "refresh-details")) {
					addDoubleClickHandler(target, type);
				} else {
					addClickHandler(target, type);
				}
			}
		}
	}

	/**
	 * At event time the priority is refresh-details, then on-click, then on-click-launcher. It is
	 * checked against the latest refresh data, so an action absent there fires nothing.
	 */
	private void addClickHandler(Widget target, final String type) {
		target.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Element elem = getSerieElem(type);
				if (XMLUtils.hasChild(elem, "refresh-details")) {
					dispatchEvent(chart.getDataProviderAsGenericData(),
							XMLUtils.getFirstChild(elem, "refresh-details"), GadgetChangeEvent.TYPE);
				} else if (XMLUtils.hasChild(elem, "on-click")) {
					dispatchEvent(chart.getDataProviderAsGenericData(),
							XMLUtils.getFirstChild(elem, "on-click"), GadgetClickEvent.TYPE);
				} else if (XMLUtils.hasChild(elem, "on-click-launcher")) {
					dispatchEvent(chart.getDataProviderAsGenericData(),
							XMLUtils.getFirstChild(elem, "on-click-launcher"), GadgetClickLauncherEvent.TYPE);
				}
			}
		}, ClickEvent.getType());

		// Pointer cursor marks the section as clickable.
		target.getElement().getStyle().setCursor(Style.Cursor.POINTER);

		FastClickUtil.enableFastClick(target);
	}

	/**
	 * Returns the section's first child element from the most recent refresh data, not from the
	 * configuration.
	 */
	private Element getSerieElem(String type) {
		return XMLUtils.getFirstChild(this.refreshData, type);
	}

	private void addDoubleClickHandler(Widget target, final String type) {
		target.addDomHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				Element elem = getSerieElem(type);
				if (XMLUtils.hasChild(elem, "on-click")) {
					dispatchEvent(chart.getDataProviderAsGenericData(),
							XMLUtils.getFirstChild(elem, "on-click"), GadgetClickEvent.TYPE);
				} else if (XMLUtils.hasChild(elem, "on-click-launcher")) {
					dispatchEvent(chart.getDataProviderAsGenericData(),
							XMLUtils.getFirstChild(elem, "on-click-launcher"), GadgetClickLauncherEvent.TYPE);
				}
			}
		}, DoubleClickEvent.getType());
	}

	/**
	 * No-op until refresh data exists. Each of the five values is parsed with `Double.valueOf`, so
	 * a missing or non-numeric value throws before the chart is updated.
	 */
	@Override
	protected void updateControls() {
		if (this.refreshData != null) {
			if (this.refreshData.getElementsByTagName("title").getLength() > 0) {
				this.title.setHTML(XMLUtils.getNodeValue(this.refreshData.getElementsByTagName("title").item(0)));
			}
			double fat = Double.valueOf(
					XMLUtils.getNodeValue(XMLUtils.getFirstChild(XMLUtils.getFirstChild(this.refreshData, "fat"), "value"))).doubleValue();
			double cmv = Double.valueOf(
					XMLUtils.getNodeValue(XMLUtils.getFirstChild(XMLUtils.getFirstChild(this.refreshData, "cmv"), "value"))).doubleValue();
			double gv  = Double.valueOf(
					XMLUtils.getNodeValue(XMLUtils.getFirstChild(XMLUtils.getFirstChild(this.refreshData, "gv"), "value"))).doubleValue();
			double gf  = Double.valueOf(
					XMLUtils.getNodeValue(XMLUtils.getFirstChild(XMLUtils.getFirstChild(this.refreshData, "gf"), "value"))).doubleValue();
			double lucro = Double.valueOf(
					XMLUtils.getNodeValue(XMLUtils.getFirstChild(XMLUtils.getFirstChild(this.refreshData, "resultado"), "value"))).doubleValue();

			MargemContribuicaoChart.MargemContribuicaoData dataProvider =
				new MargemContribuicaoChart.MargemContribuicaoData(
					fat, cmv, gv, gf, lucro);

			// Chart and legend receive the same data object, so both show identical figures.
			this.chart.setDataProvider(dataProvider);

			if (this.chartLegend != null) {
				this.chartLegend.setDataProvider(dataProvider);
			}
		}
	}

	@Override
	public void onResize() {
		// Invalidates the layout box rather than forwarding `onResize` to it.
		content.invalidate();
	}

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon("analise-rentabilidade");
	}
}
