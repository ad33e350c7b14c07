/*
 * Checks in the browser that the Utils page writes the eleven utility lines in order with the
 * expected texts.
 */
package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Utilitários em que as telas se apoiam. */
class UtilTest extends BrowserTest {

	@Test
	void utilitarios() {
		// Promise, StringUtils, UserAgentUtils, StyleUtil, ColorUtil, HtmlSanitizerUtil, Moment, Numbro
		open("TestWidgets.html#Utils");
		// The script is falsy until exactly 11 result lines exist, then returns their texts.
		Object lines = waitJs("var r = document.querySelectorAll('#http-log .result'); return r.length == 11 && Array.prototype.map.call(r, e => e.textContent);");
		// Reads the color from the seventh line, skipping the six characters of "color=", since
		// the value is only checked for being the same twice.
		String color = (String) js("return document.querySelectorAll('#http-log .result')[6].textContent.split(' ')[0].substring(6);");
		assertEquals(List.of("promise=ok", "accents=Acao Util", "substitutor=app.actionconfig.7", "hexColor=#00ff00 rgba=rgba(255,0,0,0.5)",
				"chrome=true mobile=false", "padding=0 -2", "color=" + color + " " + color,
				"sanitized=<b>negrito</b>&lt;script&gt;x()&lt;/script&gt;", "moment=2026-12-10 DD/MM/YYYY HH:mm:ss hh:mm A",
				"numbro=1.234,50", "numero=-123 1234.5"), lines);
	}
}
