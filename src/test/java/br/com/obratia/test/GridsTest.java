package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.WheelInput;

/** Grades: virtual (jqxGrid), estatísticas, impressão/exportação, grade com pager e árvore. */
public class GridsTest extends BrowserTest {

	/**
	 * jQuery handle for the grid, looked up by its generated id; this is a script fragment meant
	 * to be concatenated into waitJs.
	 */
	static final String GRID = "$('#' + document.querySelector('.VirtualDataGrid').id)";

	@Test
	// Grade virtual: colunas, valores formatados, ordenação, seleção, menu de filtro e contador
	void gradeVirtualMostraOrdenaSelecionaEFiltra() throws Exception {
		open("TestWidgets.html#VirtualDataGrid");
		waitJs("return document.querySelectorAll('.VirtualDataGrid .jqx-grid-cell').length > 0");
		String text = (String) js("return document.querySelector('.VirtualDataGrid').innerText");
		assertTrue(text.contains("Nome") && text.contains("Cidade") && text.contains("Ana") && text.contains("R$ 63"), text);
		assertEquals("6", js("return document.getElementById('counter').innerText.trim()"));

		((WebElement) js("return [...document.querySelectorAll('.VirtualDataGrid .jqx-grid-cell')].find(c => c.innerText.trim() == 'Bruno')")).click();
		waitJs("return document.getElementById('selected').innerText == 'Bruno'");

		// menu da coluna Cidade: o painel de filtro próprio abre a lista de valores; desmarcar Recife filtra a grade
		WebElement grade = driver.findElement(By.cssSelector(".VirtualDataGrid"));
		filtra(coluna(grade, "CIDADE"), "Recife");
		// With Recife unchecked, three of the six rows remain, in their original order.
		waitJs("return " + GRID + ".jqxGrid('getrows').map(r => r.CIDADE).join() == 'Natal,Belém,Natal'");
		// depois do filtro, o clique no cabeçalho ainda ordena
		new Actions(driver).click(coluna(grade, "CIDADE")).perform();
		// The first header click sorts by city ascending, which puts Diego's row first.
		waitJs("return " + GRID + ".jqxGrid('getdisplayrows')[0].NOME == 'Diego'");
		// o menu abre de novo com a lista: marcar Recife outra vez desfaz o filtro
		filtra(coluna(grade, "CIDADE"), "Recife");
		waitJs("return " + GRID + ".jqxGrid('getrows').length == 6");
		// a ordenação por Cidade fica depois de aplicar o filtro e de "Limpar"
		waitJs("return " + GRID + ".jqxGrid('getdisplayrows')[0].NOME == 'Diego'");
		filtra(coluna(grade, "CIDADE"), "Belém");
		// Unchecking Belém hides a single row, leaving 5 of 6.
		waitJs("return " + GRID + ".jqxGrid('getrows').length == 5");
		// A null value clicks "Limpar": the filter goes away and the sort by city stays.
		filtra(coluna(grade, "CIDADE"), null);
		waitJs("return " + GRID + ".jqxGrid('getdisplayrows').map(r => r.NOME).join() == 'Diego,Bruno,Elisa,Ana,Carla,Fábio'");
		// a planilha lista as linhas na ordem da grade
		String planilha = exportaPlanilha();
		// The exported rows follow the grid's current sort order.
		assertTrue(planilha.indexOf("Diego") < planilha.indexOf("Ana"), planilha);
	}

	/** Cabeçalho da coluna de uma grade virtual. */
	static WebElement coluna(WebElement grade, String campo) {
		// Looks the column up by its data field (for example "CIDADE"), not by its header label.
		return (WebElement) js("return $(arguments[0]).jqxGrid('getcolumn', arguments[1]).element", grade, campo);
	}

	/** Abre o menu da coluna, o painel de filtro, troca a marca do valor e aplica; sem valor, "Limpar". */
	static void filtra(WebElement coluna, String valor) {
		// Hovers over the header first so that its menu button can be clicked.
		new Actions(driver).moveToElement(coluna).perform();
		coluna.findElement(By.cssSelector(".jqx-grid-column-menubutton")).click();
		waitFor(".filterShowPopup").click();
		// Waits for the value list before any checkbox is toggled.
		waitFor(".gwt-PopupPanel input[type=checkbox]");
		if (valor != null) {
			((WebElement) js("return [...document.querySelectorAll('.gwt-PopupPanel input[type=checkbox]')].find(c => c.parentElement.parentElement.innerText.trim() == arguments[0])", valor)).click();
		}
		((WebElement) js("return [...document.querySelectorAll('.gwt-PopupPanel button')].find(b => b.innerText == arguments[0])", valor == null ? "Limpar" : "Aplicar")).click();
	}

	/** Exporta como planilha pelo botão de impressão: o servidor monta o arquivo e a grade abre o visualizador com ele. */
	static String exportaPlanilha() throws Exception {
		// Replaces window.open before the click so the viewer URL is captured instead of a window
		// opening.
		js("window.open = function (url) { window.__aberto = url; }");
		waitFor("#printer").click();
		// Picks the leaf element whose text is exactly the menu label.
		new Actions(driver).click((WebElement) waitJs("return [...document.querySelectorAll('.gwt-PopupPanel *')].find(e => e.children.length == 0 && e.innerText == 'Exportar como planilha')")).perform();
		String url = (String) waitJs("return window.__aberto");
		assertTrue(url.startsWith("/mge/visualizadorArquivos.mge?chaveArquivo="), url);
		// Drops the leading slash of the relative URL before appending it to base.
		HttpResponse<String> file = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + url.substring(1))).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, file.statusCode());
		return file.body();
	}

	@Test
	// Estatísticas das colunas numéricas de uma grade virtual
	void estatisticasDaColunaNumerica() {
		open("TestWidgets.html#StatisticsGrid");
		String text = (String) waitJs("var s = document.getElementById('statistics'); return s && s.innerText.includes('Valor') && s.innerText");
		// Valor: 10.5 .. 63 -> soma 220.5, média 36.75, 6 ocorrências, maior 63, menor 10.5
		assertTrue(text.replaceAll("\\s+", " ").matches(".*Valor 220[.,]50 36[.,]75 6[.,]00 63[.,]00 10[.,]50.*"), text);
	}

	@Test
	// Estatísticas de uma grade sem linhas: mensagem em vez da grade
	void estatisticasDeGradeVazia() {
		open("TestWidgets.html#StatisticsGridVazio");
		assertEquals("Não há registros na grade.", waitFor("#statistics").getText());
	}

	@Test
	// Exportar como planilha: o servidor monta o arquivo com as linhas e a grade abre o visualizador
	void exportaPlanilhaComAsLinhas() throws Exception {
		open("TestWidgets.html#GridPrinter");
		String planilha = exportaPlanilha();
		assertTrue(planilha.contains("Nome") && planilha.contains("Ana 1") && planilha.contains("Fábio 6"), planilha);
	}

	@Test
	// Exportar uma grade vazia: aviso, nada é enviado
	void exportaGradeVaziaAvisa() {
		open("TestWidgets.html#GridPrinterVazio");
		js("window.open = function (url) { window.__aberto = url; }");
		waitFor("#printer").click();
		js("[...document.querySelectorAll('.gwt-PopupPanel *')].find(e => e.children.length == 0 && e.innerText == 'Exportar como PDF').click()");
		waitJs("return document.body.innerText.includes('Grade vazia.')");
		// A null here means window.open was never called.
		assertEquals(null, js("return window.__aberto || null"));
	}

	@Test
	// Grade com scroll pager: rolar até o fim carrega a próxima página; contador mostra o total; a grade simples
	// mostra os itens que a página lhe entrega
	void pagerAvancaAoRolar() throws Exception {
		open("TestWidgets.html#ScrollPager");
		// The counter shows the full total of 250 even though only the first page is rendered.
		assertEquals("250", waitFor("#counter").getText().trim());
		Number antes = (Number) waitJs("var n = document.querySelectorAll('#pager tbody tr').length; return n > 0 && n");
		// The scroll event is dispatched explicitly so the pager's listener runs after scrollTop
		// jumps to the bottom.
		js("var p = document.getElementById('pager'); p.scrollTop = p.scrollHeight; p.dispatchEvent(new Event('scroll'))");
		waitJs("return document.querySelectorAll('#pager tbody tr').length > arguments[0]", antes);
		// um passo da roda do mouse sobre a faixa larga a desloca 10 px
		WebElement faixa = waitFor("#scrollbox .ScrollBox-scroller");
		new Actions(driver).scrollFromOrigin(WheelInput.ScrollOrigin.fromElement(faixa), 0, 100).perform();
		// Fixed wait for the wheel scroll to settle; scrollLeft is not updated immediately.
		Thread.sleep(1000);
		assertEquals(10L, js("return arguments[0].scrollLeft;", faixa));
		open("TestWidgets.html#SimpleDataGrid");
		// Skips virtual-repeat rows, hidden rows (offsetParent is null) and header rows (TH
		// cells).
		assertEquals("Ana|Bruno|Carla|Diego|Elisa|Fábio", waitJs("return Array.from(document.querySelectorAll('tbody tr:not([md-virtual-repeat])'))"
				+ ".filter(r => r.offsetParent && r.cells[0].tagName == 'TD').map(r => r.cells[0].textContent).join('|')"));
	}

	@Test
	// Árvore: expandir um nó mostra os filhos e a largura da árvore salva volta ao recarregar
	void arvoreExpandeELarguraSalvaVolta() {
		open("TestWidgets.html#DBTreeGrid");
		waitJs("var t = document.getElementById('tree'); return t && t.innerText.includes('Ativo')");
		// The child node Caixa stays hidden until Ativo is expanded.
		assertTrue(!((String) js("return document.getElementById('tree').innerText")).contains("Caixa"));
		// a mensagem de espera (modal) da leitura da largura salva descarta os cliques
		waitJs("return !document.querySelector('.sk-wait-message')");
		driver.findElement(By.xpath("//*[@id='tree']//td[normalize-space()='Ativo']")).click();
		waitJs("var t = document.getElementById('tree').innerText; return t.includes('Caixa') && t.includes('Bancos')");

		// "Recolher árvore" fecha o nó aberto
		driver.findElement(By.cssSelector(".btnCloseTree")).click();
		waitJs("return !document.getElementById('tree').innerText.includes('Caixa')");

		// arrasta o divisor (borda direita da árvore) até x = 360: saveConf; ao reabrir, getConf devolve a largura
		WebElement arvore = driver.findElement(By.cssSelector(".panelLeftTree"));
		// Page x coordinate 2 px inside the tree's right edge.
		int borda = arvore.getRect().x + arvore.getSize().width - 2;
		// The offset is measured from the element's centre, so width/2 - 2 lands on borda; the
		// drag then ends at x = 360. For example, with x=0 and width=300, borda is 298 and the
		// move is +62.
		new Actions(driver).moveToElement(arvore, arvore.getSize().width / 2 - 2, 0).clickAndHold().moveByOffset(360 - borda, 0).release().perform();
		open("TestWidgets.html#DBTreeGrid");
		// Allows 10 px of slack from the 360 target.
		waitJs("var p = document.querySelector('.panelLeftTree'); return p && p.offsetWidth >= 350");
	}
}
