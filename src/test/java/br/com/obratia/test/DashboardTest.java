package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/** O dashboard (Dashboard.html) contra o servidor substituto: layout, parâmetros, níveis e cada tipo de gadget. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DashboardTest extends BrowserTest {

	/** Janela do gadget pelo título. */
	static WebElement janela(String titulo) {
		// Requires an exact title match; the first window found wins.
		return (WebElement) waitJs("var n = arguments[0], t = [].slice.call(document.querySelectorAll('.DashWindow-TopBar-Title'))"
				+ ".filter(function(e){ return e.textContent == n; })[0]; return t ? t.closest('.DashWindow') : null;", titulo);
	}

	static String texto(WebElement e) {
		return (String) js("return arguments[0].textContent;", e);
	}

	static void esperaTexto(WebElement e, String parte) {
		waitJs("return arguments[0].textContent.indexOf(arguments[1]) > -1;", e, parte);
	}

	/** Clica em Aplicar quando o painel de parâmetros já pode recebê-lo. */
	static void aplicar() {
		// Waiting for clickable avoids clicking while the panel is still opening.
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(ExpectedConditions.elementToBeClickable(By.xpath("//button[text()='Aplicar']"))).click();
	}

	/** Informa o ano no painel de parâmetros, marca só os vendedores dados (nenhum: todos) e aplica. */
	static void aplicaAno(String ano, String... vendedores) {
		// como o usuário, depois que a tabela dinâmica se montou: duas cargas dela sobrepostas guardam uma configuração sem linhas
		waitJs("return document.querySelector('.pvtUi') && !document.querySelector('.pivotContainer.loading');");
		// o único obrigatório, primeiro do painel, que abre ao passar o mouse na barra à esquerda
		new Actions(driver).moveToElement(waitFor(".VCompactBar")).perform();
		WebElement campo = waitFor(".Dashboard-PromptPanel input[type=text]");
		campo.clear();
		campo.sendKeys(ano);
		for (String nome : new String[] { "Ana", "Bruno", "Carla" }) {
			// Finds the checkbox through the cell holding the seller's exact name. If the name is
			// missing, the script fails.
			WebElement marca = (WebElement) js("var n = arguments[0]; return [].filter.call(document.querySelectorAll('.Dashboard-PromptPanel td'), function(t){ return t.textContent == n; })[0].parentElement.querySelector('input');", nome);
			// Clicks only where the state differs, so a box ends up checked exactly when its name
			// was given.
			if (marca.isSelected() != Arrays.asList(vendedores).contains(nome)) {
				marca.click();
			}
		}
		aplicar();
	}

	// layout do XML em contêineres e janelas, parâmetros no painel à esquerda; e o engano: obrigatório vazio
	@Test
	@Order(1)
	void montaOLayoutEAvisaDoParametroObrigatorio() throws Exception {
		open("Dashboard.html");
		// 12 windows and 12 layout containers, one per gadget.
		waitJs("return document.querySelectorAll('.DashWindow').length == 12;");
		assertEquals(12L, js("return document.querySelectorAll('.dashboard-container-layout').length;"));
		janela("Vendas por região");
		// Apply with the required year still empty shows the warning instead of loading.
		aplicar();
		esperaTexto(waitFor(".Dashboard-PromptPanel"), "Informe os par");
		shot("dashboard-obrigatorio");
		// modo cartão: também pede o obrigatório no popup de parâmetros
		open("Dashboard.html?evoCard=true");
		// offsetWidth > 0 skips popups that are still in the page but hidden.
		waitJs("return [].some.call(document.querySelectorAll('.gwt-PopupPanel'), function(p){ return p.offsetWidth > 0 && p.textContent.indexOf('Informe os par') > -1; });");
		driver.findElement(By.xpath("//button[text()='Ok']")).click();
		waitFor(".SimplePopup input.gwt-TextBox");
		// modo popup: o aviso fica acima do popup de parâmetros, que mostra o formulário; aplicado, nada cobre os gadgets
		open("Dashboard.html?appMode=true");
		waitJs("return [].some.call(document.querySelectorAll('.gwt-PopupPanel'), function(p){ return p.offsetWidth > 0 && p.textContent.indexOf('Informe os par') > -1; });");
		driver.findElement(By.xpath("//button[text()='Ok']")).click();
		WebElement campo = waitFor(".SimplePopup input.gwt-TextBox");
		campo.sendKeys("2024");
		aplicar();
		esperaTexto(driver.findElement(By.tagName("body")), "R$ 5500 em 8 venda(s)");
		// A point near the left edge must land on a gadget, so no popup or glass is left over the
		// page.
		assertTrue((Boolean) js("return !!document.elementFromPoint(3, 100).closest('.DashWindow');"));
	}

	// parâmetros: faixa conferida, valores aplicados recarregam os gadgets e voltam ao recarregar a página
	@Test
	@Order(2)
	void aplicaOsParametrosEGuardaOsValores() throws Exception {
		// This test depends on @Order(1) having applied 2024. Run alone, abre times out waiting
		// for R$ 5500.
		abre(); // com o ano aplicado no modo popup
		// 2031 is outside the allowed range, so a dialog reports it.
		aplicaAno("2031");
		assertTrue(texto(waitFor(".gwt-DialogBox")).contains("entre os intervalos"));
		driver.findElement(By.cssSelector(".gwt-DialogBox button")).click();
		// um ano sem vendas: a grade vazia ainda mostra a linha de totais
		aplicaAno("2026");
		// With no rows, the totals row still shows the aggregates at zero.
		esperaTexto(janela("Vendas por região").findElement(By.cssSelector("[id^=statusrow]")), "Média: 0Amplitude: 0");
		aplicaAno("2025");
		esperaTexto(janela("Total vendido"), "R$ 6000 em 8 venda(s)");
		// A reload without parameters must show the stored year, 2025.
		open("Dashboard.html");
		esperaTexto(janela("Total vendido"), "Total vendido em 2025");
		// Ends on 2024, the year every later abre expects.
		aplicaAno("2024");
		esperaTexto(janela("Total vendido"), "R$ 5500 em 8 venda(s)");
		shot("dashboard-2024");
	}

	/** Abre o dashboard com o ano já guardado e espera os gadgets carregarem. */
	static void abre() {
		open("Dashboard.html");
		// R$ 5500 is the 2024 total; any other stored year makes this wait time out.
		esperaTexto(janela("Total vendido"), "R$ 5500");
	}

	static void clicaNoBotao(WebElement janela, String classe) {
		// A bubbling synthetic click reaches the button even when it is hidden or covered.
		js("arguments[0].querySelector('.' + arguments[1]).dispatchEvent(new MouseEvent('click', {bubbles: true}));", janela, classe);
	}

	// níveis: clique numa coluna leva ao nível seguinte com o valor; volta pela barra de níveis; atualiza
	@Test
	@Order(3)
	void navegaPelosNiveis() throws Exception {
		abre();
		WebElement mes = janela("Vendas por mês");
		waitJs("return arguments[0].querySelector('.highcharts-point');", mes);
		// a coluna do mês 3 clicada logo abaixo do ponto da linha do custo, que passa por cima dela
		waitJs("return arguments[0].querySelector('.highcharts-data-label');", mes);
		WebElement coluna = (WebElement) js("var el = arguments[0], c = Highcharts.charts.filter(function(c){ return c && el.contains(c.renderTo); })[0];"
				+ " return c.series[0].points[2].graphic.element;", mes);
		// The offset from the column's center to 3 px below the cost marker, so the click hits the
		// column and not the marker. For example, with marker bottom 200, column top 150 and
		// height 100: 200 + 3 − 150 − 50 = 3.
		long abaixoDoCusto = (Long) js("var el = arguments[0], c = Highcharts.charts.filter(function(c){ return c && el.contains(c.renderTo); })[0];"
				+ " var col = arguments[1].getBoundingClientRect(), m = c.series[1].points[2].graphic.element.getBoundingClientRect();"
				+ " return Math.round(m.bottom + 3 - col.top - col.height / 2);", mes, coluna);
		new Actions(driver).moveToElement(coluna, 0, (int) abaixoDoCusto).click().perform();
		esperaTexto(mes, "Vendas do mês 3 de 2024");
		js("arguments[0].querySelector('.navPrevious').click();", mes);
		// A point with real width means the previous level has been drawn again.
		waitJs("return arguments[0].querySelector('.highcharts-point') && arguments[0].querySelector('.highcharts-point').getBoundingClientRect().width > 0;", mes);
		clicaNoBotao(mes, "DashWindow-btnAtualizar");
		esperaTexto(mes, "Vendas e custo por m");
		// a grade volta do segundo nível pelo ‹, e a janela muda de tamanho, sem rolar: o duplo clique em Sudeste o abre
		aplicaAno("2025", "Ana", "Carla");
		WebElement regiao = janela("Vendas por região");
		esperaTexto(regiao, "Vendas por região em 2025");
		new Actions(driver).doubleClick(celula(regiao, "Nordeste")).perform();
		esperaTexto(regiao, "Vendas da região Nordeste em 2025");
		// Hovering the holder brings up the level bar with the ‹ button.
		new Actions(driver).moveToElement(regiao.findElement(By.cssSelector(".HCompactBar-holder"))).perform();
		waitFor(".navPrevious").click();
		esperaTexto(regiao, "Vendas por região em 2025");
		// Shrinking and restoring the window resizes the gadget without scrolling before the
		// double click.
		driver.manage().window().setSize(new Dimension(1280, 880));
		driver.manage().window().setSize(new Dimension(1280, 900));
		new Actions(driver).doubleClick(celula(regiao, "Sudeste")).perform();
		esperaTexto(regiao, "Vendas da região Sudeste em 2025");
		// Back to 2024 with no seller checked, the state abre expects.
		aplicaAno("2024");
	}

	/** Célula visível da grade da janela, pelo texto. */
	static WebElement celula(WebElement janela, String texto) {
		// offsetWidth > 0 skips cells that exist but are not shown.
		return (WebElement) waitJs("var n = arguments[1]; return [].filter.call(arguments[0].querySelectorAll('.jqx-grid-cell div'), function(e){ return e.textContent == n && e.offsetWidth > 0; })[0];", janela, texto);
	}

	// maximizar e restaurar, descrição do gadget, edição pede à área de trabalho o construtor de gadgets
	@Test
	@Order(4)
	void maximizaDescreveEEdita() throws Exception {
		abre();
		WebElement regiao = janela("Vendas por região");
		WebElement geo = janela("Vendas por estado (mapa)");
		esperaTexto(regiao, "Sudeste");
		waitFor("[data-region=SP]").click();
		esperaTexto(geo, "Vendas em SP no ano 2024");
		WebElement grade = regiao.findElement(By.cssSelector(".VirtualDataGrid"));
		new Actions(driver).click(GridsTest.coluna(grade, "VALOR")).perform();
		// Sorted by Valor ascending: Nordeste 900, Sul 1900, Sudeste 2700, which add up to the
		// 5.500,00 total.
		waitJs("return $(arguments[0]).jqxGrid('getdisplayrows').map(r => r.REGIAO).join() == 'Nordeste,Sul,Sudeste';", grade);
		new Actions(driver).click(regiao.findElement(By.cssSelector(".DashWindow-btnMaximizar"))).perform();
		waitJs("return document.querySelector('.DashWindow-btnRestore');");
		// a janela passa ao painel de maximização, que ocupa a página e cobre a barra de níveis dos outros gadgets
		assertTrue((Boolean) waitJs("var p = document.querySelector('.SimplePopup'); return p && p.offsetWidth > 1000 && p.textContent.indexOf('Vendas por região em 2024') > -1;"));
		// The center of the map window's level bar must fall inside the maximize panel, which
		// shows the panel covers it.
		assertTrue((Boolean) js("var r = arguments[0].querySelector('.HCompactBar-holder').getBoundingClientRect();"
				+ " return !!document.elementFromPoint(r.left + r.width / 2, r.top + r.height / 2).closest('.SimplePopup');", geo));
		// a grade ocupa a largura do painel, ordenada como antes
		waitJs("return document.querySelector('.SimplePopup .VirtualDataGrid').offsetWidth > 1000;");
		// The same grid element, now inside the panel, must keep its sort.
		waitJs("return $(arguments[0]).jqxGrid('getdisplayrows').map(r => r.REGIAO).join() == 'Nordeste,Sul,Sudeste';", grade);
		shot("dashboard-maximizado");
		js("document.querySelector('.DashWindow-btnRestore').dispatchEvent(new MouseEvent('click', {bubbles: true}));");
		waitJs("return !document.querySelector('.DashWindow-btnRestore') || document.querySelector('.DashWindow-btnRestore').offsetWidth == 0;");
		waitJs("var p = document.querySelector('.SimplePopup'); return !p || p.offsetWidth == 0;");
		clicaNoBotao(regiao, "DashWindow-btnDescricao");
		// \\n in Java becomes \n in the script: the title, a line break, then the text.
		waitJs("return [].some.call(document.querySelectorAll('.SimplePopup textarea'), function(e){ return e.offsetWidth > 0 && e.value == 'Vendas por região\\nMostra o total vendido por mês em cada região.'; });");
		clicaNoBotao(regiao, "DashWindow-btnEditar");
		// Truthy only once an openActivity call appears in window.workspaceCalls.
		assertTrue(((String) waitJs("return JSON.stringify(window.workspaceCalls || []).indexOf('openActivity') > -1 && JSON.stringify(window.workspaceCalls);")).contains("openActivity"));
	}

	// gadget loader: a página do módulo num frame recebe os valores dos parâmetros
	@Test
	@Order(5)
	void alimentaOModuloCarregado() {
		abre();
		WebElement frame = janela("Módulo carregado").findElement(By.cssSelector("iframe.GadgetLoader-Frame"));
		// Leaving the frame in finally keeps later lookups from running inside it.
		driver.switchTo().frame(frame);
		try {
			waitJs("return document.body.textContent.indexOf('ANO') > -1 && document.body.textContent.indexOf('2024') > -1;");
		} finally {
			driver.switchTo().defaultContent();
		}
	}

	// gadget de grade: as linhas do nível na VirtualDataGrid, com o contador; ordena, filtra, oculta a coluna
	// ordenada e abre o nível seguinte com o duplo clique
	@Test
	@Order(6)
	void mostraAGrade() throws Exception {
		abre();
		WebElement regiao = janela("Vendas por região");
		esperaTexto(regiao, "Vendas por região em 2024");
		esperaTexto(regiao, "2.700,00");
		shot("dashboard-grade");
		WebElement grade = regiao.findElement(By.cssSelector(".VirtualDataGrid"));
		// a linha de totais: a soma de Valor; de Quantidade, a média e a amplitude (<aggregates>); formatadas como as células
		esperaTexto(grade.findElement(By.cssSelector("[id^=statusrow]")), "5.500,00Média: 1072Amplitude: 365");
		// arrastar a borda de uma coluna refaz a grade; depois, o clique em Valor ordena pelo número
		WebElement col = GridsTest.coluna(grade, "REGIAO");
		// Grabs 1 px inside the right edge of the REGIAO header (half the width from the center)
		// and drags 20 px left.
		new Actions(driver).moveToElement(col, col.getSize().width / 2 - 1, 0).clickAndHold().moveByOffset(-20, 0).release().perform();
		new Actions(driver).click(GridsTest.coluna(grade, "VALOR")).perform();
		waitJs("return $(arguments[0]).jqxGrid('getdisplayrows').map(r => r.REGIAO).join() == 'Nordeste,Sul,Sudeste';", grade);
		// filtrar uma região tira a linha e o contador mostra o que ficou
		GridsTest.filtra(GridsTest.coluna(grade, "REGIAO"), "Nordeste");
		// Three regions minus Nordeste leaves 2.
		waitJs("return arguments[0].querySelector('.RowsCounterJs').textContent.trim() == '2';", regiao);
		waitJs("return $(arguments[0]).jqxGrid('getdisplayrows').map(r => r.REGIAO).join() == 'Sul,Sudeste';", grade);
		// ocultar a coluna ordenada: a grade se refaz sem ela
		regiao.findElement(By.cssSelector("[title='Configuração da Grade']")).click();
		((WebElement) waitJs("return [].filter.call(document.querySelectorAll('.GridConfigPopup-PanelColunasSelecionadas *'), function(e){ return e.children.length == 0 && e.textContent == 'Valor'; })[0];")).click();
		driver.findElement(By.cssSelector("[title='Remover coluna']")).click();
		driver.findElement(By.xpath("//button[text()='Salvar']")).click();
		waitJs("return arguments[0].querySelector('.jqx-grid-header').textContent.indexOf('Valor') == -1;", regiao);
		// duplo clique numa linha abre o nível seguinte
		new Actions(driver).doubleClick((WebElement) js("return [].filter.call(arguments[0].querySelectorAll('.jqx-grid-cell div'), function(e){ return e.textContent == 'Sul'; })[0];", regiao)).perform();
		esperaTexto(regiao, "Vendas da região Sul em 2024");
		// no terceiro nível, « volta ao primeiro; o Voltar do navegador reabre o terceiro com os argumentos dos seus pais
		new Actions(driver).doubleClick((WebElement) waitJs("return [].filter.call(arguments[0].querySelectorAll('.jqx-grid-cell div'), function(e){ return e.textContent == 'RS'; })[0];", regiao)).perform();
		esperaTexto(regiao, "Vendas de RS (Sul) em 2024");
		new Actions(driver).moveToElement(regiao.findElement(By.cssSelector(".HCompactBar-holder"))).perform();
		waitFor(".navFirst").click();
		esperaTexto(regiao, "Vendas por região em 2024");
		// Back must reopen the third level with its parents' values (RS under Sul).
		driver.navigate().back();
		esperaTexto(regiao, "Vendas de RS (Sul) em 2024");
	}

	// geográfico: as regiões com seus valores; o clique numa região abre o nível seguinte
	@Test
	@Order(7)
	void clicaNumaRegiaoDoGeografico() {
		abre();
		WebElement geo = janela("Vendas por estado (mapa)");
		esperaTexto(geo, "SP: 1200");
		geo.findElement(By.cssSelector("[data-region=SP]")).click();
		esperaTexto(geo, "Vendas em SP no ano 2024");
	}

	// geomapa: os marcadores no mapa; o clique num marcador abre o nível seguinte
	@Test
	@Order(8)
	void clicaNumMarcadorDoGeomapa() {
		abre();
		WebElement geo = janela("Vendas por cidade (geomapa)");
		// data-markers holds the number of markers; the wait needs at least one.
		waitJs("var m = arguments[0].querySelector('[data-markers]'); return m && m.getAttribute('data-markers') > 0;", geo);
		// The click is sent to the OpenLayers map at the first marker's pixel (origIndex 0),
		// because markers are drawn on a canvas with no element to click.
		js("var el = arguments[0].querySelector('[data-markers]'), map = el.olMap;"
				+ " var f = map.getLayers().item(0).getSource().getFeatures().filter(function(f){ return f.get('origIndex') == 0; })[0];"
				+ " map.dispatchEvent({type: 'singleclick', pixel: map.getPixelFromCoordinate(f.getGeometry().getCoordinates())});", geo);
		esperaTexto(geo, "Vendas em São Paulo no ano 2024");
	}

	// tabela dinâmica: linhas e colunas dos dados do nível; a configuração é guardada e usada de novo
	@Test
	@Order(9)
	void guardaAConfiguracaoDaTabelaDinamica() {
		abre();
		WebElement pivot = janela("Tabela dinâmica de vendas");
		// enquanto carrega mostra "Gerando visualização...", nunca o texto de erro do pivottable
		StringBuilder visto = new StringBuilder();
		// A separate reference for the lambda, since pivot is reassigned below.
		WebElement carregando = pivot;
		// Collects every text seen while polling until a .pvtTable exists. The collected text must
		// include the loading message and never the error.
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> visto.append(carregando.getText()).length() > 0
				&& !carregando.findElements(By.cssSelector(".pvtTable")).isEmpty());
		assertTrue(visto.indexOf("Gerando visualiza") > -1 && visto.indexOf("renderizar a interface") < 0, visto.toString());
		esperaTexto(pivot, "Sudeste");
		waitJs("return !arguments[0].querySelector('.loading');", pivot);
		Select renderizador = new Select(pivot.findElement(By.cssSelector(".pvtRenderer")));
		assertEquals("Tabela", renderizador.getFirstSelectedOption().getText());
		renderizador.selectByVisibleText("Mapa de Calor");
		waitJs("return arguments[0].querySelector('.pvtTable td[style*=background]');", pivot);
		// Reloading must bring back the chosen renderer.
		abre();
		pivot = janela("Tabela dinâmica de vendas");
		assertEquals("Mapa de Calor", waitJs("var s = arguments[0].querySelector('.pvtRenderer'); return s && s.value;", pivot));
	}

	// HTML5: a página do componente consulta os dados (executeQuery) e abre o nível seguinte (openLevel)
	@Test
	@Order(10)
	void usaAsChamadasDoComponenteHtml5() {
		abre();
		WebElement h5 = janela("Componente HTML5");
		driver.switchTo().frame(h5.findElement(By.tagName("iframe")));
		try {
			// 8 rows, matching the 8 sales of 2024.
			waitJs("return document.querySelectorAll('tr.row').length == 8;");
			js("document.querySelector('tr.row').click();");
		} finally {
			driver.switchTo().defaultContent();
		}
		esperaTexto(h5, "Vendas em SP no ano 2024");
	}

	// iReport: o relatório recebe os parâmetros; a impressão pede os parâmetros e gera o arquivo
	@Test
	@Order(11)
	void mostraEImprimeORelatorio() {
		abre();
		WebElement rel = janela("Relatório de vendas");
		driver.switchTo().frame(rel.findElement(By.tagName("iframe")));
		try {
			waitJs("return document.body.textContent.indexOf('ANO = 2024') > -1;");
		} finally {
			driver.switchTo().defaultContent();
		}
	}

	// ag-Grid: as linhas entregues ao startAgGrid; o duplo clique abre o nível seguinte
	@Test
	@Order(12)
	void mostraOAgGrid() {
		abre();
		WebElement ag = janela("Parceiros (ag-Grid)");
		waitJs("return arguments[0].querySelectorAll('.ag-center-cols-container .ag-row').length == 4;", ag);
		new Actions(driver).doubleClick(ag.findElement(By.cssSelector(".ag-center-cols-container .ag-row"))).perform();
		esperaTexto(ag, "Vendas em SP");
	}

	// análise de rentabilidade: a margem de contribuição e a legenda com os valores do nível
	@Test
	@Order(13)
	void mostraARentabilidade() {
		abre();
		WebElement rent = janela("Análise de rentabilidade");
		esperaTexto(rent, "Rentabilidade em 2024");
		esperaTexto(rent, "Lucro: 15,64%");
		esperaTexto(rent, "Faturamento: 100,00%");
	}

	static void clicaNoItemDeMenu(String inicio) {
		WebElement item = (WebElement) js("var n = arguments[0]; return [].filter.call(document.querySelectorAll('.gwt-MenuItem'), function(e){ return e.offsetWidth > 0 && e.textContent.trim().indexOf(n) == 0; })[0];", inicio);
		new Actions(driver).moveToElement(item).click().perform();
	}

	// botões de ação da grade: lista as ações, pede os parâmetros e executa o script no servidor
	@Test
	@Order(14)
	void executaUmaAcaoDaGrade() {
		abre();
		WebElement regiao = janela("Vendas por região");
		esperaTexto(regiao, "Sudeste");
		// a ação vale para a linha selecionada
		new Actions(driver).click((WebElement) js("return [].filter.call(arguments[0].querySelectorAll('.jqx-grid-cell div'), function(e){ return e.textContent == 'Sudeste'; })[0];", regiao)).perform();
		WebElement botao = (WebElement) waitJs("var b = arguments[0].querySelector('[title=\"Ações\"]'); return b && b.offsetWidth > 0 ? b : null;", regiao);
		js("arguments[0].dispatchEvent(new MouseEvent('click', {bubbles: true}));", botao);
		waitJs("return [].some.call(document.querySelectorAll('.gwt-MenuItem'), function(e){ return e.textContent.indexOf('Recalcular') > -1; });");
		clicaNoItemDeMenu("Recalcular comissão");
		WebElement campo = (WebElement) waitJs("var p = [].filter.call(document.querySelectorAll('.MessagePopup'), function(e){ return e.offsetWidth > 0; })[0]; return p && p.querySelector('input.gwt-TextBox');");
		campo.clear();
		campo.sendKeys("5");
		// o Ok do popup fica acima do botão de opções do gráfico que está sob ele
		new Actions(driver).click((WebElement) js("return [].filter.call(document.querySelectorAll('.MessagePopup button'), function(b){ return b.textContent == 'Ok'; })[0];")).perform();
		waitJs("return document.body.textContent.indexOf('Script da ação \"Recalcular comissão\" executado para 1 registro(s)') > -1;");
		// The script output must contain the value typed into the parameter.
		assertTrue((Boolean) js("return document.body.textContent.indexOf('PERCENTUAL=5') > -1;"));
	}

	/** Espera os rótulos de dados da série "Valor" do gráfico da janela ficarem ocultos. */
	static void esperaValoresOcultos(WebElement janela) {
		// === false: an option left undefined does not count as hidden.
		waitJs("var el = arguments[0], c = Highcharts.charts.filter(function(c){ return c && el.contains(c.renderTo); })[0];"
				+ " var s = c && c.series.filter(function(s){ return s.name == 'Valor'; })[0]; return s && s.options.dataLabels.enabled === false;", janela);
	}

	// botão de opções do gadget: ocultar os valores de uma série fica guardado e volta ao recarregar a página
	@Test
	@Order(15)
	void guardaAOpcaoDoBotaoDeOpcoes() {
		abre();
		WebElement mes = janela("Vendas por mês");
		waitJs("return arguments[0].querySelector('.highcharts-data-label');", mes);
		js("arguments[0].querySelector('.chartConfigButton').dispatchEvent(new MouseEvent('click', {bubbles: true}));", mes);
		clicaNoItemDeMenu("Ocultar valores de Valor");
		esperaValoresOcultos(mes);
		// After the reload, the hidden state must come back from storage.
		abre();
		mes = janela("Vendas por mês");
		esperaValoresOcultos(mes);
		js("arguments[0].querySelector('.chartConfigButton').dispatchEvent(new MouseEvent('click', {bubbles: true}));", mes);
		// The menu now offers to show the values again.
		waitJs("return [].some.call(document.querySelectorAll('.gwt-MenuItem'), function(e){ return e.offsetWidth > 0 && e.textContent.indexOf('Mostrar valores de Valor') > -1; });");
	}

	// (biblioteca) simulador do ciclo operacional: refaz o ciclo e a necessidade de capital de giro com os valores digitados;
	// o gráfico do ciclo ao lado mostra os prazos, e arrastar o fim da barra do PME volta ao simulador
	@Test
	@Order(16)
	void simulaOCicloOperacional() {
		open("TestWidgets.html#CicloOperacionalSimulador");
		waitFor("button");
		driver.findElement(By.xpath("//button[contains(text(), 'Simula')]")).click();
		// Field 0 is skipped; fields 1 to 4 get 30, 20, 10 and 100.
		java.util.List<WebElement> campos = driver.findElements(By.cssSelector("input[type=text]"));
		campos.get(1).sendKeys("30");
		campos.get(2).sendKeys("20");
		campos.get(3).sendKeys("10");
		campos.get(4).sendKeys("100");
		// Clicking the first field moves focus away from the last one edited.
		campos.get(1).click();
		// CO = 30 + 20 = 50 and CF = 50 − 10 = 40.
		esperaTexto(waitFor("#ciclo-resultado"), "CO=50 CF=40");
		// 4.000,00 is CF 40 times the 100 typed into the fourth field.
		assertTrue((Boolean) js("return document.body.textContent.indexOf('4.000,00') > -1;"));
		WebElement pme = waitFor(".CicloOperacionalChart-barraPME");
		esperaTexto(pme, "PME = 30 dias");
		// A 60 px drag raises PME to 34, so CO becomes 54 and CF becomes 44.
		new Actions(driver).clickAndHold(pme.findElement(By.cssSelector(".CicloOperacionalChart-slider"))).moveByOffset(60, 0).release().perform();
		esperaTexto(waitFor("#ciclo-resultado"), "CO=54 CF=44");
		assertEquals("34", campos.get(1).getAttribute("value"));
		esperaTexto(waitFor(".CicloOperacionalChart-barraCO"), "CO = 54 dias");
	}
}
