/*
 * Browser tests that open fragments of TestWidgets.html, call the page's JavaScript functions
 * through the BrowserTest helpers, and check what the page reports back. Results come from two
 * places. One is the text of the `#http-log .result` entries, which the page appends as
 * asynchronous calls finish. The other is the `workspaceCalls` array, where the page records the
 * workspace functions it invoked. Checks that depend on a server round trip go through `waitJs`,
 * so they wait instead of reading too early.
 */
package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.Keys;
import org.openqa.selenium.interactions.Actions;

/** A aplicação no workspace, a tela de carregamento e a navegação entre atividades. */
class FrameTest extends BrowserTest {

	/**
	 * Matches when some log entry's text equals the given string exactly, so a prefix or partial
	 * match never counts.
	 */
	static void waitResult(String text) {
		waitJs("return Array.prototype.some.call(document.querySelectorAll('#http-log .result'), r => r.textContent == arguments[0]);", text);
	}

	/**
	 * Only the recorded call's name is compared; its arguments are ignored.
	 */
	static boolean called(String name) {
		return (Boolean) waitJs("return workspaceCalls.some(c => c.name == arguments[0]);", name);
	}

	@Test
	void aplicacaoNoWorkspace() {
		// acessos do $ras, abrir tela com chave, salvar config, histórico, Ctrl+D / Ctrl+G, post message
		open("TestWidgets.html#App");
		waitJs("return !!window.appHasAccess");
		// Before `$ras` is set, any access name is granted; after setting it to Base64 of a
		// semicolon list and calling appCreate, only listed names pass, so CAD is true and VEN is
		// false.
		assertEquals(true, js("return appHasAccess('QUALQUER')"));
		assertEquals(List.of(true, false), js("$ras = btoa('CAD;FIN'); appCreate(); return [appHasAccess('CAD'), appHasAccess('VEN')];"));

		// The key is passed as a JSON string and, as the next assertions show, reaches openedApp
		// parsed into a map.
		js("appOpen('br.com.obratia.Tela', '{\"CODPARC\":\"5\"}')");
		Map<?, ?> opened = (Map<?, ?>) js("return openedApp;");
		assertEquals("br.com.obratia.Tela", opened.get("resourceID"));
		assertEquals(Map.of("CODPARC", "5"), opened.get("pk"));

		js("appSaveConfig('aplicativo', \"<config><grade largura='10'/></config>\")");
		waitResult("saved <responseBody/>");
		js("xmlCall('mge@SystemUtilsSP.getConf', \"<config chave='aplicativo'/>\")");
		// Takes only the last log entry and returns it once it starts with onResult, so the
		// earlier "saved" entry is skipped while the getConf reply is still pending.
		String conf = (String) waitJs("var r = document.querySelectorAll('#http-log .result'); r = r[r.length - 1].textContent; return r.indexOf('onResult') == 0 && r;");
		assertTrue(conf.contains("chave=\"aplicativo\"") && conf.contains("tipo=\"T\"") && conf.contains("largura=\"10\""), conf);

		// The history token is Base64 of the JSON key; the page decodes it and loads the record by
		// that key.
		js("historyChanged(btoa('{\"NUNOTA\":\"9\"}'), true)");
		waitResult("loadByPK {\"NUNOTA\":\"9\"}");

		// A single action chain holds Control while typing d and then g, so both shortcuts fire in
		// one gesture.
		new Actions(driver).keyDown(Keys.CONTROL).sendKeys("d").sendKeys("g").keyUp(Keys.CONTROL).perform();
		assertTrue(called("showDesktop") && called("searchApp"));

		js("appPost('{\"action\":\"refresh\"}')");
		waitResult("receivePostMessage {\"action\":\"refresh\"}");
	}

	@Test
	void salvarConfigSemConfigNaoEnviaNada() {
		// saveMGEConfig sem config (ou sem chave) não chama o servidor
		open("TestWidgets.html#App");
		waitJs("return !!window.appSaveConfig");
		// The first call has no config and the second no key; the getConf call comes last, so its
		// logged reply marks that the page has finished.
		js("appSaveConfig('aplicativo-sem-config', null); appSaveConfig(null, '<config/>'); xmlCall('mge@SystemUtilsSP.getConf', \"<config chave='aplicativo-sem-config'/>\")");
		waitResult("onResult <responseBody/>");
		// No network resource name may contain saveConf, and the single log entry must be the
		// getConf reply.
		assertEquals(0L, js("return performance.getEntriesByType('resource').filter(e => e.name.indexOf('saveConf') > -1).length"));
		assertEquals(1L, js("return document.querySelectorAll('#http-log .result').length"));
	}

	@Test
	void telaDeCarregamento() {
		// carregador: descrição, barra, 100% esconde e chama os handlers
		open("TestWidgets.html#Loader");
		waitFor(".CenterPanel");
		js("updateLoaderDescription('Carregando telas'); updateLoaderPercent(40)");
		assertEquals("Carregando telas", waitFor(".load-description").getText());
		assertEquals("40%", js("return document.querySelector('.ProgressBar-bar').style.width"));
		// Reaching 100 hides the panel and runs the handlers, which log "loaded".
		js("updateLoaderPercent(100)");
		waitResult("loaded");
		assertEquals("none", js("return document.querySelector('.CenterPanel').style.display"));
	}

	@Test
	void navegacaoEntreAtividades() {
		// o token do histórico escolhe a atividade; a anterior é finalizada
		open("TestWidgets.html#Navigation");
		waitJs("return !!window.navGoTo");
		js("navGoTo('lista')");
		waitResult("run lista lista");
		js("navGoTo('detalhe/5')");
		waitResult("run detalhe detalhe/5");
		// Each entry reads "run <activity> <token>"; moving from lista to detalhe logs "finish
		// lista" between the two runs.
		assertEquals(List.of("run lista lista", "finish lista", "run detalhe detalhe/5"),
				js("return Array.prototype.map.call(document.querySelectorAll('#http-log .result'), r => r.textContent);"));
	}
}
