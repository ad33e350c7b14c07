package br.com.obratia.test;

import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickHandler;
import br.com.obratia.user.client.ui.dashboard.component.GadgetBubbleChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetChartBase;
import br.com.obratia.user.client.ui.dashboard.component.GadgetComponent;
import br.com.obratia.user.client.ui.dashboard.component.GadgetFunnelChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGaugeChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetPieChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetScatterChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetSimpleValue;
import br.com.obratia.user.client.ui.dashboard.component.GadgetTreeMap;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

/**
 * Gadgets de gráfico (J50-J57) montados a partir de um elemento de nível: "Chart-TIPO" (column, line, bar, area,
 * radar, pizza, donut, funnel, scatter, bubble, gauge), "TreeMap", "SimpleValue" e "ChartVazio" (nível sem linhas).
 * Um clique que dispara o evento do gadget escreve os valores em #clicked.
 */
public class MountsCharts {

	private static final String METADATA = "<metadata><field name=\"VLRVENDA\" label=\"Venda\" type=\"F\"/>"
			+ "<field name=\"CODPROD\" label=\"Código\" type=\"I\"/><field name=\"NOMEPROD\" label=\"Produto\" type=\"S\"/>"
			+ "<field name=\"GRUPO\" label=\"Grupo\" type=\"S\"/><field name=\"VLRCUSTO\" label=\"Custo\" type=\"F\"/>"
			+ "<field name=\"QTD\" label=\"Quantidade\" type=\"I\"/></metadata>";
	private static final String ON_CLICK = "<on-click navigate-to=\"detalhe\"><param id=\"PRODUTO\">$NOMEPROD</param>"
			+ "<param id=\"VALOR\">$VLRVENDA</param></on-click>";
	private static final String[][] ROWS = { { "1", "Parafuso", "A", "1500.5", "900", "30" }, { "2", "Porca", "A", "800", "500.25", "12" },
			{ "3", "Arruela", "B", "1200", "700", "25" }, { "4", "Prego", "B", "300", "150", "8" } };

	public static Widget mount(String name) {
		if (name.startsWith("Chart-")) {
			return show(name.substring(6), chart(name.substring(6), rows()));
		} else if ("ChartVazio".equals(name)) {
			return show("column", chart("column", ""));
		} else if ("TreeMap".equals(name)) {
			return show("tree-map", "<tree-map id=\"g1\" layoutAlgorithm=\"squarified\" exibirValor=\"true\"><title>Vendas por grupo</title>"
					+ METADATA + "<categories>" + category("A", "Grupo A") + category("B", "Grupo B") + "</categories><action>" + ON_CLICK
					+ "</action><data-provider>" + rows() + "</data-provider></tree-map>");
		} else if ("SimpleValue".equals(name)) {
			return show("simple-value", "<simple-value id=\"g1\"><label>Total de vendas</label><value-field>R$ 3.800,50</value-field>"
					+ "<on-click navigate-to=\"detalhe\"><param id=\"TOTAL\">3800.5</param></on-click></simple-value>");
		}
		return null;
	}

	private static String rows() {
		StringBuilder xml = new StringBuilder();
		for (String[] row : ROWS) {
			xml.append("<row><CODPROD>").append(row[0]).append("</CODPROD><NOMEPROD>").append(row[1]).append("</NOMEPROD><GRUPO>")
					.append(row[2]).append("</GRUPO><VLRVENDA>").append(row[3]).append("</VLRVENDA><VLRCUSTO>").append(row[4])
					.append("</VLRCUSTO><QTD>").append(row[5]).append("</QTD></row>");
		}
		return xml.toString();
	}

	private static String category(String id, String description) {
		return "<category><idField>" + id + "</idField><parent>$GRUPO</parent><label>$NOMEPROD</label><value>$VLRVENDA</value>"
				+ "<description>" + description + "</description></category>";
	}

	/** Elemento <chart> do nível no formato que o gadget do tipo lê (/tmp/formats/level.md). */
	private static String chart(String type, String rows) {
		String series;
		if ("pizza".equals(type) || "donut".equals(type) || "funnel".equals(type)) {
			series = "<serie type=\"" + type + "\"><field>$VLRVENDA</field><nameField>$NOMEPROD</nameField>" + ON_CLICK + "</serie>";
		} else {
			String z = "bubble".equals(type) ? "<zField>$QTD</zField>" : "";
			series = "<serie type=\"" + type + "\"><xField>$" + ("scatter".equals(type) || "bubble".equals(type) ? "VLRCUSTO" : "NOMEPROD")
					+ "</xField><yField>$VLRVENDA</yField>" + z + "<display>Venda</display><color>#2F7ED8</color>" + ON_CLICK + "</serie>"
					+ "<serie type=\"line\"><xField>$" + ("scatter".equals(type) || "bubble".equals(type) ? "QTD" : "NOMEPROD")
					+ "</xField><yField>$VLRCUSTO</yField>" + z + "<display>Custo</display>" + ON_CLICK + "</serie>";
		}
		if ("gauge".equals(type)) {
			series = "</series><min-value>0</min-value><max-value>2000</max-value><show-ticks>true</show-ticks>"
					+ "<alert-colors values=\"0,500,1500,2000\" colors=\"#DF5353,#DDDF0D,#55BF3B\"/><value>1.500,50</value><action>"
					+ "<on-click navigate-to=\"detalhe\"><param id=\"META\">2000</param></on-click></action><series>";
		}
		return "<chart id=\"g1\" type=\"" + type + "\"><title>Vendas por produto</title><legend position=\"BOTTOM\" direction=\"H\"/>"
				+ METADATA + "<series>" + series + "</series><data-provider>" + rows + "</data-provider></chart>";
	}

	private static Widget show(String type, String xml) {
		final Element source = XMLParser.parse(xml).getDocumentElement();
		final GadgetComponent gadget = create(type, source);
		final HTML clicked = new HTML();
		clicked.getElement().setId("clicked");
		gadget.addHandler(new GadgetClickHandler() {
			@Override
			public void onClick(GadgetClickEvent event) {
				clicked.setText(event.getNavigateTo() + " " + event.getClickParams());
			}
		}, GadgetClickEvent.TYPE);

		ResizeLayoutPanel box = new ResizeLayoutPanel();
		box.getElement().setId("chart-box");
		box.setPixelSize(640, 400);
		box.setWidget(gadget);
		FlowPanel page = new FlowPanel();
		page.add(box);
		page.add(clicked);
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				gadget.setValue(source);
				gadget.onResize();
			}
		});
		return page;
	}

	private static GadgetComponent create(String type, Element source) {
		if ("pizza".equals(type) || "donut".equals(type)) {
			return new GadgetPieChart(source);
		} else if ("gauge".equals(type)) {
			return new GadgetGaugeChart(source);
		} else if ("bubble".equals(type)) {
			return new GadgetBubbleChart(source);
		} else if ("scatter".equals(type)) {
			return new GadgetScatterChart(source);
		} else if ("funnel".equals(type)) {
			return new GadgetFunnelChart(source);
		} else if ("tree-map".equals(type)) {
			return new GadgetTreeMap(source);
		} else if ("simple-value".equals(type)) {
			return new GadgetSimpleValue(source);
		}
		return new GadgetChartBase(source);
	}
}
