package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/** Widgets da área de trabalho montados no módulo de teste: popups, menu, pesquisa, quadro, animações. */
public class WorkspaceTest extends BrowserTest {

	/** Rótulos dos itens do nível de menu que está à vista, separados por "|". */
	private static final String ITENS = "Array.from(document.querySelectorAll('.TreeLevelMenu-itemLabel'))"
			+ ".filter(function(e) { var r = e.getBoundingClientRect(); return e.offsetParent && r.left >= 0 && r.left < 600; })"
			+ ".map(function(e) { return e.textContent; }).join('|')";

	/**
	 * #out is where the test page writes what its handlers saw.
	 */
	private static String out() {
		return driver.findElement(By.id("out")).getText();
	}

	/**
	 * Only labels 0 to 600 px from the left count, since the other levels sit off to the side. On
	 * timeout the check runs once more as an assertion, so the failure shows the expected and the
	 * actual labels.
	 */
	private static void esperaItens(String itens) {
		try {
			waitJs("return " + ITENS + " == arguments[0]", itens);
		} catch (org.openqa.selenium.TimeoutException e) {
			assertEquals(itens, js("return " + ITENS));
		}
	}

	/**
	 * Clicks the first visible label with exactly this text, once one exists.
	 */
	private static void clicaItem(String rotulo) {
		((WebElement) waitJs("var t = arguments[0]; return Array.from(document.querySelectorAll('.TreeLevelMenu-itemLabel')).filter(function(e) {"
				+ " var r = e.getBoundingClientRect(); return e.offsetParent && r.left >= 0 && r.left < 600 && e.textContent == t; })[0]",
				rotulo)).click();
	}

	// Popups: SanPopup abre com título e conteúdo e fecha no OK; tooltip; descrição do gadget (crud.find)
	@Test
	void abreEFechaOsPopups() {
		open("TestWidgets.html#Popups");
		waitFor("#btnSanPopup").click();
		assertEquals("Confirmar envio", waitFor(".TitlePopup-title").getText());
		assertEquals("Enviar o pedido 42?", waitFor("#conteudoPopup").getText());
		driver.findElement(By.xpath("//button[text()='OK']")).click();
		waitJs("return document.querySelectorAll('#conteudoPopup').length == 0");
		// The handler saw the OK first and then the close.
		assertEquals("ok fechado", out());

		new Actions(driver).moveToElement(driver.findElement(By.id("hoverTarget"))).perform();
		assertEquals("Texto da dica", waitFor(".Tooltip-body").getText());

		waitFor("#btnDescricao").click();
		// indexOf > 0 means the description is not at the start of the textarea, because the title
		// line comes before it.
		waitJs("var t = document.querySelector('.GridConfigPopup textarea'); return t && t.value.indexOf('Mostra o total') > 0");
		assertEquals("Vendas por região\nMostra o total vendido por mês em cada região.",
				js("return document.querySelector('.GridConfigPopup textarea').value"));
		assertTrue(js("return document.body.innerText").toString().contains("Descrição"));
	}

	// engano: o usuário cancela o popup; o handler ouve o cancelamento e o fechamento
	@Test
	void cancelaOPopup() {
		open("TestWidgets.html#Popups");
		waitFor("#btnSanPopup").click();
		waitFor("#conteudoPopup");
		driver.findElement(By.xpath("//button[text()='Cancelar']")).click();
		waitJs("return document.querySelectorAll('#conteudoPopup').length == 0");
		// The cancel is seen first and then the close.
		assertEquals("cancelar fechado", out());
	}

	// Menu por níveis: desce e volta, busca uma tela pelo nome, nas duas aparências (ícones de módulo diferentes)
	@Test
	void percorreOMenuEBuscaUmaTela() {
		String[] icones = new String[2];
		// The same steps run in both appearances; the first module icon of each is kept for the
		// check at the end.
		String[] aparencias = { "", "?appearance=jivaw" };
		for (int i = 0; i < 2; i++) {
			open("TestWidgets.html" + aparencias[i] + "#TreeLevelMenu");
			esperaItens("Comercial|Financeiro|Configurações");
			icones[i] = (String) js("return document.querySelector('.TreeLevelMenu-item img').src");
			clicaItem("Comercial");
			esperaItens("Cadastros|Movimentação");
			clicaItem("Cadastros");
			esperaItens("Parceiros|Produtos");
			// Whitespace runs are collapsed, so the spacing around the separators does not matter.
			assertEquals("Módulos » Comercial » Cadastros", waitFor(".TreeLevelMenu-headerPath").getText().replaceAll("\\s+", " "));
			driver.findElement(By.linkText("Módulos")).click();
			esperaItens("Comercial|Financeiro|Configurações");

			WebElement busca = driver.findElement(By.id("busca"));
			busca.sendKeys("extrato", Keys.ENTER);
			esperaItens("Extrato Bancário");
			clicaItem("Extrato Bancário");
			// The chosen screen is reported with its resource id.
			waitJs("return document.getElementById('out').textContent == arguments[0]", "[Extrato Bancário (br.com.sankhya.fin.rel.extrato)]");
		}
		// The two appearances must use different module icons.
		assertNotEquals(icones[0], icones[1]);
	}

	// engano: a busca não acha nada; voltar a "Módulos" limpa o filtro
	@Test
	void buscaSemResultado() {
		open("TestWidgets.html#TreeLevelMenu");
		esperaItens("Comercial|Financeiro|Configurações");
		waitFor("#busca").sendKeys("xyzw", Keys.ENTER);
		// An empty string means no item is visible.
		esperaItens("");
		driver.findElement(By.linkText("Módulos")).click();
		esperaItens("Comercial|Financeiro|Configurações");
	}

	// Campo de pesquisa de entidade: mostra a descrição do código digitado; a lupa abre o painel de pesquisa, onde se
	// escolhe o registro; avisa quando o código não existe
	@Test
	void mostraADescricaoDoCodigo() {
		open("TestWidgets.html#PesquisaFlex");
		WebElement codigo = waitFor(".PesquisaFlex input");
		// TAB leaves the field and starts the lookup for code 1.
		codigo.sendKeys("1", Keys.TAB);
		waitJs("return document.getElementById('out').textContent == arguments[0]", "1=Oficina Souza & Filhos");
		assertEquals("Oficina Souza & Filhos", js("return document.querySelectorAll('.PesquisaFlex input')[1].value"));

		driver.findElement(By.cssSelector(".PesquisaFlex-searchImg")).click();
		// The search panel is in an iframe, so the driver must switch into it. finally switches
		// back even if the click fails, so later lookups run on the main page.
		driver.switchTo().frame(waitFor("iframe.PesquisaFlex-Content"));
		try {
			((WebElement) waitJs("return Array.from(document.querySelectorAll('td')).filter(td => td.textContent == 'Mercado Bom Preço')[0]")).click();
		} finally {
			driver.switchTo().defaultContent();
		}
		waitJs("return document.getElementById('out').textContent == arguments[0]", "2=Mercado Bom Preço");
		assertEquals("2", js("return document.querySelectorAll('.PesquisaFlex input')[0].value"));

		codigo.clear();
		codigo.sendKeys("5", Keys.TAB);
		// Unknown code 5 must show the message and empty both the code and the description.
		waitJs("return document.body.innerText.indexOf('Parceiro não existe: PK[5]') > -1");
		assertEquals("", js("return document.querySelectorAll('.PesquisaFlex input')[0].value"));
		assertEquals("", js("return document.querySelectorAll('.PesquisaFlex input')[1].value"));
	}

	// Lista de várias entidades: marca parceiros na pesquisa; clicar de novo no escolhido por engano o desmarca
	@Test
	void escolheVariosParceiros() {
		open("TestWidgets.html#MultiEntityList");
		waitFor("#lista button").click();
		// "Mercado Bom Preço" is clicked twice; the second click unmarks it, which leaves only
		// João.
		for (String item : new String[] { "3 - João da Silva", "2 - Mercado Bom Preço", "2 - Mercado Bom Preço" }) {
			((WebElement) waitJs("var t = arguments[0]; return Array.from(document.querySelectorAll('.TitlePopup div')).filter(function(e) {"
					+ " return e.offsetParent && e.children.length == 0 && e.textContent == t; })[0]", item)).click();
		}
		driver.findElement(By.cssSelector(".SimpleSearchText-input")).sendKeys(Keys.ESCAPE);
		waitJs("return document.querySelectorAll('.TitlePopup').length == 0");
		// Removes the button labels, so only the chosen names are left.
		assertEquals("João da Silva", driver.findElement(By.id("lista")).getText().replace("Adicionar", "").replace("Remover", "")
				.replace("Limpar", "").trim());
	}

	// Quadro: as faces se revezam sozinhas
	@Test
	void quadroRevezaAsFaces() {
		open("TestWidgets.html#BlackBoard");
		// The face in view is the label near the top left; waiting for Vendas, then Entregas, then
		// Vendas again proves the faces rotate and come back.
		String face = "return Array.from(document.querySelectorAll('.main-table-bg .gwt-Label')).filter(function(e) {"
				+ " var r = e.getBoundingClientRect(); return r.left >= 0 && r.left < 100 && r.top < 20; }).map(function(e) { return e.textContent; }).join()";
		waitJs(face + " == 'Vendas'");
		waitJs(face + " == 'Entregas'");
		waitJs(face + " == 'Vendas'");
	}

	// Cartão de iniciais, formulário em fluxo com campo obrigatório, separador
	@Test
	void mostraCartaoFormularioESeparador() {
		open("TestWidgets.html#FormFlow");
		WebElement card = waitFor(".data-card-70x70");
		assertEquals("JOA", card.getText());
		// The background must not be transparent.
		assertNotEquals("", card.getCssValue("background-color").replace("rgba(0, 0, 0, 0)", ""));
		assertEquals(1, driver.findElements(By.cssSelector(".separator")).size());
		// The required field's label is bold (700) and the optional one is normal (400).
		assertEquals("700", js("return getComputedStyle(Array.from(document.querySelectorAll('.gwt-Label')).filter(function(e) { return e.textContent == 'Nome'; })[0]).fontWeight"));
		assertEquals("400", js("return getComputedStyle(Array.from(document.querySelectorAll('.gwt-Label')).filter(function(e) { return e.textContent == 'Apelido'; })[0]).fontWeight"));
	}

	// Animações: piscar muda a opacidade e, ao parar, a limpa; vibrar desloca o elemento e o devolve ao lugar
	@Test
	void animacoesTocamNoElemento() {
		open("TestWidgets.html#Animation");
		waitFor("#btnBlink");
		// Records every style change as "opacity/left", so animation frames that pass between
		// polls are not missed.
		js("var alvo = document.getElementById('alvo'); window.quadros = [];"
				+ " new MutationObserver(function() { window.quadros.push(alvo.style.opacity + '/' + alvo.style.left); })"
				+ ".observe(alvo, { attributes: true, attributeFilter: ['style'] });");
		driver.findElement(By.id("btnBlink")).click();
		// Blinking must reach opacity 0.7 at some point and end with the style cleared.
		waitJs("return window.quadros.indexOf('0.7/') > -1 && window.quadros[window.quadros.length - 1] == '/'");
		js("window.quadros = [];");
		driver.findElement(By.id("btnVibrate")).click();
		// Vibrating must reach -1px, change the style at least 12 times and end back at 0px.
		waitJs("return window.quadros.indexOf('/-1px') > -1 && window.quadros.length >= 12 && window.quadros[window.quadros.length - 1] == '/0px'");
	}

	// Entrega os dados ao aplicativo local de impressão (sessionStorage, em Base64)
	@Test
	void entregaDadosAoAplicativoLocal() {
		open("TestWidgets.html#WebConnectionCaller");
		waitFor("#btnEnviar").click();
		waitJs("return document.getElementById('out').textContent == 'true'");
		// The stored value is Base64, and atob decodes it back to the data sent.
		assertEquals("linha;1", js("return atob(sessionStorage.getItem('div_cubeViewer'))"));
	}
}
