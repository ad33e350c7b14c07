package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * Gadgets de gráfico no dashboard 2 (Dashboard.html?nuDsb=2, stubs/data/dashboard/gadget-20..31.xml): o gráfico
 * Highcharts desenhado tem os pontos, rótulos e dica dos dados do nível; o clique num ponto leva ao nível seguinte
 * com os valores do ponto.
 */
public class ChartsTest extends BrowserTest {

	/**
	 * Script prefix: c is the last live chart whose container is inside arguments[0]. Destroyed
	 * charts leave undefined entries in Highcharts.charts, hence the c && test.
	 */
	private static final String CHART = "var w = arguments[0], c = Highcharts.charts.filter(function(c) { return c && w.contains(c.renderTo); }).pop();";

	/** Abre o dashboard e devolve a janela do gadget pelo título, com o gráfico desenhado. */
	private static WebElement gadget(String title) {
		open("Dashboard.html?nuDsb=2");
		return chart(title);
	}

	private static WebElement chart(String title) {
		WebElement w = window(title);
		// Needs at least one point in the first series, so an empty chart or a level with no rows
		// never passes.
		waitJs(CHART + "return c && c.series.length > 0 && c.series[0].points.length > 0;", w);
		return w;
	}

	private static WebElement window(String title) {
		return (WebElement) waitJs("var n = arguments[0], t = [].slice.call(document.querySelectorAll('.DashWindow-TopBar-Title'))"
				+ ".filter(function(e) { return e.textContent == n; })[0]; return t ? t.closest('.DashWindow') : null;", title);
	}

	/** [nome ou x, y] de cada ponto de cada série. */
	private static Object points(WebElement w) {
		// Scatter points have no name and fall back to x. Treemap points carry value instead of y.
		return js(CHART + "return c.series.map(function(s) { return s.points.map(function(p) {"
				+ " return [p.name != null && p.name !== '' ? p.name : p.x, p.y != null ? p.y : p.value]; }); });", w);
	}

	private static Object labels(WebElement w) {
		// Label tags become spaces, so a label like name<br>percent compares as plain text.
		return js(CHART + "return c.series[0].points.map(function(p) { return p.dataLabel ? p.dataLabel.text.textStr.replace(/<[^>]*>/g, ' ').trim() : null; });", w);
	}

	/** O elemento do ponto, quando parado (fim da animação): mesma posição em duas leituras seguidas. */
	private static WebElement point(WebElement w, int point) {
		String element = CHART + "var e = c.series[0].points[" + point + "].graphic.element;";
		// window.lastRect persists between polls, so the wait ends only when two reads in a row
		// give the same box.
		waitJs(element + "var r = JSON.stringify(e.getBoundingClientRect()); var same = window.lastRect == r; window.lastRect = r; return same;", w);
		return (WebElement) js(element + "return e;", w);
	}

	/** Passa o mouse no ponto e devolve o texto da dica. */
	private static String tooltip(WebElement w, int point) {
		new Actions(driver).moveToElement(point(w, point)).perform();
		// Hidden or not-yet-created tooltips keep the wait going.
		return (String) waitJs(CHART + "return c.tooltip.label && !c.tooltip.isHidden && c.tooltip.label.text.element.textContent;", w);
	}

	/** Clica no elemento e espera o nível seguinte mostrar os textos na janela. */
	private static void clickTo(WebElement w, WebElement target, String... texts) {
		new Actions(driver).click(target).perform();
		// The texts are awaited in turn, and all of them must appear.
		for (String text : texts) {
			waitJs("return arguments[0].textContent.indexOf(arguments[1]) > -1;", w, text);
		}
	}

	private static String digits(Object text) {
		// Keeps only the digits so formatting does not matter. For example, "R$ 2.650,00" gives
		// "265000".
		return String.valueOf(text).replaceAll("[^0-9]", "");
	}

	private static List<Object> row(Object name, Object y) {
		return Arrays.asList(name, y);
	}

	/**
	 * Sales per product, shared by the column, pie and funnel gadgets.
	 */
	private static final List<List<Object>> VENDAS = Arrays.asList(row("Parafuso", 2650L), row("Porca", 2100L), row("Arruela", 750L));

	@Test
	void graficosDeColunaLinhaBarraAreaERadar() {
		// GadgetChartBase: uma categoria por linha, uma série por <serie>; nível sem linhas; ResizableChart segue o painel
		WebElement w = gadget("Colunas e linha");
		assertEquals(Arrays.asList("column", "line"), js(CHART + "return c.series.map(function(s) { return s.type; });", w));
		assertEquals(Arrays.asList(VENDAS, Arrays.asList(row("Parafuso", 1510L), row("Porca", 1230L), row("Arruela", 350L))), points(w));
		assertEquals("Vendas e custo por produto", js(CHART + "return c.title.textStr;", w));
		// 265000 is 2650 with two decimals and no separators.
		assertEquals("265000", digits(((List<?>) labels(w)).get(0)));

		WebElement bar = chart("Vendas por vendedor");
		assertEquals(Arrays.asList(Arrays.asList(row("Ana", 2350L), row("Bruno", 1900L), row("Carla", 1250L))), points(bar));
		assertEquals(Boolean.TRUE, js(CHART + "return c.inverted && c.series[0].type == 'bar';", bar));
		String tip = tooltip(bar, 1);
		// 190000 is Bruno's 1900 with two decimals.
		assertTrue(tip.startsWith("Bruno") && tip.contains("Venda") && digits(tip).equals("190000"), tip);
		clickTo(bar, point(bar, 1), "Vendedor Bruno em 2024", "3 venda(s)");
		assertEquals(Arrays.asList(Arrays.asList(row("1", 2000L), row("2", 1400L), row("3", 900L), row("4", 1200L))),
				points(chart("Vendas por mês")));
		WebElement radar = chart("Vendas por região");
		assertEquals(Arrays.asList(Arrays.asList(row("Nordeste", 900L), row("Sudeste", 2700L), row("Sul", 1900L))), points(radar));
		assertEquals(Boolean.TRUE, js(CHART + "return c.polar && c.series[0].type == 'line';", radar));

		assertEquals(Boolean.TRUE, waitJs("return arguments[0].textContent.indexOf('Não foram encontradas informações suficientes para montagem do gráfico.') > -1;",
				window("Sem vendas")));

		// The width before the resize; the chart must grow past it and match its parent's size.
		long width = (Long) js(CHART + "return c.chartWidth;", w);
		driver.manage().window().setSize(new Dimension(1600, 1000));
		try {
			assertEquals(Boolean.TRUE, waitJs(CHART + "var p = c.renderTo.parentNode; return c.chartWidth > arguments[1] && c.chartWidth == p.offsetWidth && c.chartHeight == p.offsetHeight;", w, width));
		} finally {
			// Restored even when the check fails, because later tests share the browser.
			driver.manage().window().setSize(new Dimension(1280, 900));
		}
	}

	@Test
	void graficoDePizzaEDonut() {
		// pizza: fatias dos valores, rótulo com nome e percentual, dica com o total; o clique abre o donut do produto
		WebElement w = gadget("Participação por produto");
		assertEquals(Arrays.asList(VENDAS), points(w));
		String label = (String) ((List<?>) labels(w)).get(0);
		// 4818 means 48,18%: 2650 of the 5500 total.
		assertTrue(label.startsWith("Parafuso") && digits(label).equals("4818"), label);
		String tip = tooltip(w, 0);
		assertTrue(tip.startsWith("Parafuso") && tip.contains("Valor") && digits(tip).contains("4818"), tip);
		clickTo(w, point(w, 1), "Vendedores de Porca em");
		// The Porca donut: 1400 + 700 = 2100, the Porca value.
		assertEquals(Arrays.asList(Arrays.asList(row("Bruno", 1400L), row("Ana", 700L))), points(chart("Participação por produto")));
		assertEquals("40%", js(CHART + "return c.series[0].options.innerSize;", w));
	}

	@Test
	void graficoDeFunil() {
		// funil: etapas dos valores; a dica dá o percentual sobre a primeira etapa e sobre a anterior
		WebElement w = gadget("Funil de vendas");
		assertEquals(Arrays.asList(VENDAS), points(w));
		String label = (String) ((List<?>) labels(w)).get(2);
		assertTrue(label.startsWith("Arruela") && digits(label).equals("75000"), label);
		String tip = tooltip(w, 2);
		// 750/2650 ≈ 28.3% of the first stage, and 750/2100 ≈ 35.7% of the previous stage.
		assertTrue(tip.contains("Etapa: Arruela") && tip.contains("% da primeira etapa: 28") && tip.contains("% da etapa anterior: 35"), tip);
		clickTo(w, point(w, 2), "Vendas de Arruela em 2024", "R$ 750");
	}

	@Test
	void graficoDeDispersao() {
		// dispersão: x e y vêm dos campos xField/yField da linha
		WebElement w = gadget("Dispersão");
		// x is the cost and y the sale, the same pairs as the column chart's two series.
		assertEquals(Arrays.asList(Arrays.asList(row(1510L, 2650L), row(1230L, 2100L), row(350L, 750L))), points(w));
		String tip = tooltip(w, 1);
		assertTrue(tip.contains("Custo: 1") && tip.contains("Venda") && digits(tip).contains("2100"), tip);
		clickTo(w, point(w, 1), "Vendas de Porca em 2024", "R$ 2100");
	}

	@Test
	void graficoDeBolhas() {
		// bolhas: o tamanho (z) e o rótulo da bolha vêm do campo zField
		WebElement w = gadget("Bolhas");
		// These z values from zField are also expected as the bubble labels.
		assertEquals(Arrays.asList(665L, 1050L, 1500L), js(CHART + "return c.series[0].points.map(function(p) { return p.z; });", w));
		assertEquals(Arrays.asList("665", "1050", "1500"), labels(w));
		String tip = tooltip(w, 2);
		assertTrue(tip.contains("Quantidade: 1") && tip.contains("Venda") && digits(tip).contains("75000"), tip);
		clickTo(w, point(w, 2), "Vendas de Arruela em 2024", "R$ 750");
	}

	@Test
	void mapaDeArvore() {
		// treemap: cada linha fica na categoria cujo id é o valor do campo pai; a categoria soma as suas
		WebElement w = gadget("Mapa de árvore");
		// Each region comes right before its states, and its value is their sum. For example,
		// Sudeste is 1200 + 800 + 700 = 2700, and Sul is 450 + 950 + 500 = 1900.
		assertEquals(Arrays.asList(Arrays.asList(row("Sudeste", 2700L), row("SP", 1200L), row("RJ", 800L), row("MG", 700L),
				row("Sul", 1900L), row("PR", 450L), row("RS", 950L), row("SC", 500L), row("Nordeste", 900L), row("BA", 600L), row("PE", 300L))), points(w));
		// p[2] is RJ under Sudeste (p[0]), and p[6] is RS under Sul (p[4]).
		assertEquals(Boolean.TRUE, js(CHART + "var p = c.series[0].points; return p[2].parent == p[0].id && p[6].parent == p[4].id;", w));
		String label = (String) ((List<?>) labels(w)).get(2);
		assertTrue(label.startsWith("RJ") && digits(label).equals("80000"), label);
		String tip = tooltip(w, 6);
		assertTrue(tip.startsWith("Estado: RS") && tip.contains("Valor"), tip);
		clickTo(w, point(w, 6), "Vendas de RS em 2024", "R$ 950");
	}

	@Test
	void velocimetro() {
		// gauge: o ponteiro marca o valor do nível entre o mínimo e o máximo; o clique segue a ação do gadget
		WebElement w = gadget("Meta de vendas");
		// The level total of 5500, on an axis from 0 to 10000.
		assertEquals(Boolean.TRUE, js(CHART + "return c.series[0].points[0].y == 5500 && c.yAxis[0].min == 0 && c.yAxis[0].max == 10000;", w));
		// 550000 is 5500 with two decimals.
		assertEquals("550000", digits(((List<?>) labels(w)).get(0)));
		clickTo(w, point(w, 0), "Vendido no mês 1 de 2024", "R$ 2000");
	}

	@Test
	void valorSimples() {
		// valor simples: rótulo e valor do nível; o clique leva ao nível seguinte
		open("Dashboard.html?nuDsb=2");
		// The simple value is not a Highcharts chart, so it is found by its class.
		WebElement valor = waitFor(".GadgetSimpleValue");
		WebElement w = (WebElement) js("return arguments[0].closest('.DashWindow');", valor);
		assertEquals("R$ 5500", valor.getText());
		assertTrue(js("return arguments[0].textContent;", w).toString().contains("Total de vendas:"));
		clickTo(w, valor, "Vendas de Ana em 2024", "R$ 2350");
	}
}
