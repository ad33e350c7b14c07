package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Chamadas ao service broker com corpo XML e JSON, e os parâmetros MGE da tela. */
class HttpTest extends BrowserTest {

	/**
	 * Waits until at least index + 1 entries exist and returns the text of that entry; index 1 is
	 * the second reply.
	 */
	static String result(int index) {
		return (String) waitJs("var r = document.querySelectorAll('#http-log .result'); return r.length > arguments[0] && r[arguments[0]].textContent;", index);
	}

	/**
	 * Only the first call of a test needs to wait for the helpers to load; later calls use js
	 * directly.
	 */
	static void call(String script) {
		waitJs("return !!window.xmlCall");
		js(script);
	}

	@Test
	void chamadaXmlEntregaORespostaAoCallback() {
		// a resposta OK chega ao onResult com o responseBody
		open("TestWidgets.html#XmlCall");
		call("xmlCall('mge@SystemUtilsSP.saveConf', \"<config chave='xml'><grade largura='10'/></config>\")");
		assertEquals("onResult <responseBody/>", result(0));
		js("xmlCall('mge@SystemUtilsSP.getConf', \"<config chave='xml'/>\")");
		assertTrue(result(1).contains("<grade largura=\"10\"/>"), result(1));
	}

	@Test
	void chamadaJsonEntregaORespostaAoCallback() {
		// o mesmo com corpo JSON
		open("TestWidgets.html#JsonCall");
		call("jsonCall('mge@SystemUtilsSP.saveConf', '{\"config\":{\"chave\":\"json\",\"cor\":\"azul\"}}')");
		// A JSON reply is logged whole, including serviceName and status.
		assertTrue(result(0).startsWith("onResult {\"serviceName\":\"SystemUtilsSP.saveConf\", \"status\":\"1\""), result(0));
		js("jsonCall('mge@SystemUtilsSP.getConf', '{\"config\":{\"chave\":\"json\"}}')");
		assertTrue(result(1).contains("azul"), result(1));
	}

	@Test
	void erroDoServicoMostraOPopupEChegaAoOnError() throws Exception {
		// erro (serviço desconhecido) e erro de negócio (sem chave), em XML e em JSON: onError e popup de erro
		open("TestWidgets.html#XmlCall");
		call("xmlCall('mge@NaoExiste.servico')");
		assertEquals("onError Servi\u00e7o n\u00e3o encontrado: NaoExiste.servico", result(0));
		assertTrue(waitFor(".sk-message-error").getText().contains("Servi\u00e7o n\u00e3o encontrado"));
		shot("http-erro");
		js("xmlCall('mge@SystemUtilsSP.saveConf', '<config/>')");
		assertEquals("onError Chave da configura\u00e7\u00e3o n\u00e3o informada.", result(1));
		js("jsonCall('mge@NaoExiste.json', '{}')");
		assertEquals("onError Servi\u00e7o n\u00e3o encontrado: NaoExiste.json", result(2));
		js("jsonCall('mge@SystemUtilsSP.saveConf', '{\"config\":{}}')");
		assertEquals("onError Chave da configura\u00e7\u00e3o n\u00e3o informada.", result(3));
		// Both missing-key errors, one from XML and one from JSON, must leave their own error
		// popup.
		waitJs("return Array.from(document.querySelectorAll('.sk-message-error')).filter(e => e.textContent.indexOf('Chave da configura') > -1).length == 2");
		List<?> tracked = (List<?>) js("return workspaceCalls.filter(c => c.name == 'trackAnalyticsEvent').map(c => c.args[0]);");
		// The test expects error_msg and alert_msg alternating across the four failures, in call
		// order.
		assertEquals(List.of("error_msg", "alert_msg", "error_msg", "alert_msg"), tracked);
	}

	@Test
	void chamadaCanceladaNuncaResponde() {
		// XMLCallbackCancelable e JsonCallbackCancelable cancelados: nem onResult nem onError
		open("TestWidgets.html#XmlCall");
		// A third argument of true makes the call cancelable and cancelled.
		call("xmlCall('mge@SystemUtilsSP.getConf', \"<config chave='xml-cancelada'/>\", true)");
		js("jsonCall('mge@SystemUtilsSP.getConf', '{\"config\":{\"chave\":\"json-cancelada\"}}', true)");
		// Waits until both getConf requests have finished on the network, so a missing log entry
		// means no callback fired rather than a slow reply.
		waitJs("return performance.getEntriesByType('resource').filter(e => e.name.indexOf('SystemUtilsSP.getConf') > -1 && e.responseEnd > 0).length == 2");
		js("xmlCall('mge@SystemUtilsSP.saveConf', \"<config chave='xml-cancelada'/>\")");
		assertEquals("onResult <responseBody/>", result(0));
		assertEquals(1L, js("return document.querySelectorAll('#http-log .result').length"));
	}

	@Test
	void parametrosMgeDaTela() {
		// os parâmetros (Base64) que a aplicação traz, por tipo
		open("TestWidgets.html#MgeParams");
		// The page decodes the parameters by type: a boolean, an integer, a decimal and text.
		assertEquals("EXIBIR=true LIMITE=42 TAXA=1.5 NOME=Obra Tia", result(0));
	}
}
