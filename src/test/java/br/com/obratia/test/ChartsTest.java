package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * Gadgets de gráfico montados de um elemento de nível (MountsCharts): o gráfico Highcharts desenhado tem os pontos,
 * rótulos e dica dos dados; o clique num ponto dispara o evento de clique do gadget com os valores do ponto.
 */
public class ChartsTest extends BrowserTest {

	private static final String CHART = "var c = Highcharts.charts.filter(function(c) { return c; })[0];";

	private static void openChart(String name) {
		open("TestWidgets.html#" + name);
		waitJs(CHART + "return c && c.series.length > 0 && c.series[0].points.length > 0;");
	}

	/** [nome ou x, y] de cada ponto de cada série. */
	private static Object points() {
		return js(CHART + "return c.series.map(function(s) { return s.points.map(function(p) {"
				+ " return [p.name != null && p.name !== '' ? p.name : p.x, p.y != null ? p.y : p.value]; }); });");
	}

	private static Object labels(int serie) {
		return js(CHART + "return c.series[" + serie + "].points.map(function(p) { return p.dataLabel ? p.dataLabel.text.textStr.replace(/<[^>]*>/g, ' ').trim() : null; });");
	}

	/** O elemento do ponto, quando parado (fim da animação): mesma posição em duas leituras seguidas. */
	private static WebElement point(int serie, int point) {
		String element = CHART + "var e = c.series[" + serie + "].points[" + point + "].graphic.element;";
		waitJs(element + "var r = JSON.stringify(e.getBoundingClientRect()); var same = window.lastRect == r; window.lastRect = r; return same;");
		return (WebElement) js(element + "return e;");
	}

	/** Passa o mouse no ponto e devolve o texto da dica. */
	private static String tooltip(int serie, int point) {
		new Actions(driver).moveToElement(point(serie, point)).perform();
		return (String) waitJs(CHART + "return c.tooltip.label && !c.tooltip.isHidden && c.tooltip.label.text.element.textContent;");
	}

	/** Clica no ponto e devolve o que o evento de clique do gadget escreveu na página. */
	private static String click(int serie, int point) {
		new Actions(driver).click(point(serie, point)).perform();
		return (String) waitJs("return document.getElementById('clicked').textContent || false;");
	}

	private static String digits(Object text) {
		return String.valueOf(text).replaceAll("[^0-9]", "");
	}

	private static List<Object> row(Object name, Object y) {
		return Arrays.asList(name, y);
	}

	@Test
	void graficoDeColunasComLinha() {
		// J50 coluna/linha/barra/área/radar (GadgetChartBase): uma categoria por linha, uma série por <serie>
		openChart("Chart-column");
		assertEquals(Arrays.asList("column", "line"), js(CHART + "return c.series.map(function(s) { return s.type; });"));
		assertEquals(Arrays.asList(
				Arrays.asList(row("Parafuso", 1500.5), row("Porca", 800L), row("Arruela", 1200L), row("Prego", 300L)),
				Arrays.asList(row("Parafuso", 900L), row("Porca", 500.25), row("Arruela", 700L), row("Prego", 150L))), points());
		assertEquals("Vendas por produto", js(CHART + "return c.title.textStr;"));
		assertEquals("150050", digits(((List<?>) labels(0)).get(0)));
		assertEquals("50025", digits(((List<?>) labels(1)).get(1)));
		String tip = tooltip(0, 2);
		assertTrue(tip.startsWith("Arruela") && tip.contains("Venda") && digits(tip).equals("120000"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Porca\", \"VALOR\":\"800\"}", click(0, 1));

		openChart("Chart-radar");
		assertEquals(Boolean.TRUE, js(CHART + "return c.polar && c.series[0].type == 'line' && c.series[0].points.length == 4;"));
	}

	@Test
	void graficoAcompanhaOTamanhoDoPai() {
		// J50 ResizableChart: o gráfico toma o tamanho do painel que o contém quando este muda
		openChart("Chart-line");
		waitJs(CHART + "return c.chartWidth == 640;");
		js("var b = document.getElementById('chart-box'); b.style.width = '420px'; b.style.height = '300px';");
		assertEquals(Boolean.TRUE, waitJs(CHART + "return c.chartWidth == 420 && c.chartHeight == 300;"));
	}

	@Test
	void nivelSemLinhas() {
		// J50 nível sem linhas: no lugar do gráfico, o aviso
		open("TestWidgets.html#ChartVazio");
		assertEquals("Não foram encontradas informações suficientes para montagem do gráfico.", waitFor(".Dashboard-Gadget-Empty").getText());
	}

	@Test
	void graficoDePizzaEDonut() {
		// J51 pizza e donut: fatias dos valores, rótulo com nome e percentual, dica com o total da fatia
		openChart("Chart-pizza");
		assertEquals(Arrays.asList(Arrays.asList(row("Parafuso", 1500.5), row("Porca", 800L), row("Arruela", 1200L), row("Prego", 300L))), points());
		String label = (String) ((List<?>) labels(0)).get(0);
		assertTrue(label.startsWith("Parafuso") && digits(label).equals("3948"), label);
		String tip = tooltip(0, 0);
		assertTrue(tip.startsWith("Parafuso") && tip.contains("Venda") && digits(tip).equals("1500503948"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Parafuso\", \"VALOR\":\"1500.5\"}", click(0, 0));

		openChart("Chart-donut");
		assertEquals("40%", js(CHART + "return c.series[0].options.innerSize;"));
	}

	@Test
	void graficoDeFunil() {
		// J52 funil: etapas dos valores; a dica dá o percentual sobre a primeira etapa e sobre a anterior
		openChart("Chart-funnel");
		assertEquals(Arrays.asList(Arrays.asList(row("Parafuso", 1500.5), row("Porca", 800L), row("Arruela", 1200L), row("Prego", 300L))), points());
		String label = (String) ((List<?>) labels(0)).get(3);
		assertTrue(label.startsWith("Prego") && digits(label).equals("30000"), label);
		String tip = tooltip(0, 2);
		assertTrue(tip.contains("Etapa: Arruela") && tip.contains("% da primeira etapa: 79") && tip.contains("% da etapa anterior: 150"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Arruela\", \"VALOR\":\"1200\"}", click(0, 2));
	}

	@Test
	void graficoDeDispersao() {
		// J53 dispersão: x e y de cada série vêm dos campos xField/yField da linha
		openChart("Chart-scatter");
		assertEquals(Arrays.asList(
				Arrays.asList(row(900L, 1500.5), row(500.25, 800L), row(700L, 1200L), row(150L, 300L)),
				Arrays.asList(row(30L, 900L), row(12L, 500.25), row(25L, 700L), row(8L, 150L))), points());
		String tip = tooltip(1, 0);
		assertTrue(tip.startsWith("Custo") && tip.contains("Quantidade: 30") && digits(tip).equals("3090000"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Parafuso\", \"VALOR\":\"1500.5\"}", click(1, 0));
	}

	@Test
	void graficoDeBolhas() {
		// J54 bolhas: o tamanho (z) e o rótulo da bolha vêm do campo zField
		openChart("Chart-bubble");
		assertEquals(Arrays.asList(30L, 12L, 25L, 8L), js(CHART + "return c.series[0].points.map(function(p) { return p.z; });"));
		assertEquals(Arrays.asList("30", "12", "25", "8"), labels(0));
		String tip = tooltip(0, 1);
		assertTrue(tip.contains("Quantidade: 12") && tip.contains("Venda") && digits(tip).contains("80000"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Porca\", \"VALOR\":\"800\"}", click(0, 1));
	}

	@Test
	void mapaDeArvore() {
		// J55 treemap: cada linha fica na categoria cujo id é o valor do campo pai; a categoria soma as suas
		openChart("TreeMap");
		assertEquals(Arrays.asList(Arrays.asList(row("Grupo A", 2300.5), row("Parafuso", 1500.5), row("Porca", 800L),
				row("Grupo B", 1500L), row("Arruela", 1200L), row("Prego", 300L))), points());
		assertEquals(Boolean.TRUE, js(CHART + "var p = c.series[0].points; return p[1].parent == p[0].id && p[4].parent == p[3].id;"));
		String label = (String) ((List<?>) labels(0)).get(2);
		assertTrue(label.startsWith("Porca") && digits(label).equals("80000"), label);
		String tip = tooltip(0, 4);
		assertTrue(tip.startsWith("Produto: Arruela") && tip.contains("Venda"), tip);
		assertEquals("detalhe {\"PRODUTO\":\"Arruela\", \"VALOR\":\"1200\"}", click(0, 4));
	}

	@Test
	void velocimetro() {
		// J56 gauge: o ponteiro marca o valor do nível (texto pt-BR) entre o mínimo e o máximo
		openChart("Chart-gauge");
		assertEquals(Boolean.TRUE, js(CHART + "return c.series[0].points[0].y == 1500.5 && c.yAxis[0].min == 0 && c.yAxis[0].max == 2000;"));
		assertEquals("150050", digits(((List<?>) labels(0)).get(0)));
		assertEquals("detalhe {\"META\":\"2000\"}", click(0, 0));
	}

	@Test
	void valorSimples() {
		// J57 valor simples: rótulo e valor do nível; o clique dispara o evento do gadget
		open("TestWidgets.html#SimpleValue");
		WebElement valor = waitFor(".GadgetSimpleValue");
		assertEquals("R$ 3.800,50", valor.getText());
		assertTrue(waitFor(".gwt-HTML").getText().startsWith("Total de vendas:"));
		valor.click();
		assertEquals("detalhe {\"TOTAL\":\"3800.5\"}", waitJs("return document.getElementById('clicked').textContent;"));
	}
}
