package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;

/** Widgets da biblioteca que o showcase não mostra, montados na página de teste (TestWidgets.html#Nome). */
public class WidgetsTest extends BrowserTest {

	private static List<WebElement> all(String css) {
		return driver.findElements(By.cssSelector(css));
	}

	@Test
	void horaDigitada() {
		// hora: seis dígitos viram HH:mm:ss; hora inexistente avisa e limpa o campo
		open("TestWidgets.html#DataHora");
		waitFor(".gwt-TextBox");
		// The time field is the last text box inside a table.
		WebElement hora = all("table .gwt-TextBox").get(all("table .gwt-TextBox").size() - 1);
		// "123456" becomes "12:34:56" on leaving the field.
		hora.sendKeys("123456" + Keys.TAB);
		assertEquals("12:34:56", hora.getAttribute("value"));
		hora.clear();
		hora.sendKeys("25:00:00" + Keys.TAB);
		assertEquals("A hora digitada é inválida", waitFor(".sk-message-tip").getText());
		assertEquals("", hora.getAttribute("value"));
		// uma letra no lugar de um dígito também limpa o campo
		hora.sendKeys("1a:00:00" + Keys.TAB);
		// The field is cleared after the blur, so it is polled.
		waitJs("return arguments[0].value == '';", hora);
	}

	@Test
	void intervaloInvertido() {
		// intervalo de números: inicial maior que o final avisa e iguala o final ao inicial
		open("TestWidgets.html#Intervalos");
		waitFor(".LabelTextBox");
		// Boxes 2 and 3 are the start and end of the range under test.
		all(".LabelTextBox").get(2).sendKeys("10" + Keys.TAB);
		all(".LabelTextBox").get(3).sendKeys("5" + Keys.TAB);
		assertEquals("Valor inicial não pode ser maior que o valor final!", waitFor(".sk-message-tip").getText());
		// The end value is raised to the start value.
		assertEquals("10", all(".LabelTextBox").get(3).getAttribute("value"));
	}

	@Test
	void deslizarODedo() {
		// deslizar o dedo para a esquerda no painel
		// a página de teste roda num Chromium de mesa: liga o toque emulado (os ontouch* só existem com ele)
		ChromeDriver chrome = (ChromeDriver) driver;
		// The cast and the CDP command work only on a Chromium driver. Touch is switched off in
		// finally, so later tests on the shared driver run without it.
		chrome.executeCdpCommand("Emulation.setTouchEmulationEnabled", Map.of("enabled", true, "maxTouchPoints", 1));
		try {
			open("TestWidgets.html#Swipe");
			waitFor("#swipe");
			// Slides one finger from x=300 to x=100, moving 200 px left; touchend has no active
			// touches, and the lifted one goes in changedTouches.
			js("var el=arguments[0];function t(type,x){var touch=new Touch({identifier:1,target:el,pageX:x,pageY:50,clientX:x,clientY:50});"
					+ "el.dispatchEvent(new TouchEvent(type,{bubbles:true,cancelable:true,touches:type=='touchend'?[]:[touch],changedTouches:[touch]}));}"
					+ "t('touchstart',300);t('touchmove',100);t('touchend',100);", driver.findElement(By.id("swipe")));
		} finally {
			chrome.executeCdpCommand("Emulation.setTouchEmulationEnabled", Map.of("enabled", false));
		}
		assertEquals("swipe 1", driver.findElement(By.id("result")).getText());
	}

	@Test
	void configuracaoDaGradeSalvaELida() {
		// tirar uma coluna na configuração salva no servidor; ao reabrir, a grade volta com a configuração salva
		open("TestWidgets.html#GradeConfigurada");
		waitFor(".ConfigurableDataGrid tr[__gwt_row]");
		// Four columns at first; the third selected column is removed and saved, which leaves
		// three.
		assertEquals(4, all(".ConfigurableDataGrid th").size());
		waitFor(".IconButton").click();
		waitFor(".GridConfigPopup-PanelColunasSelecionadas [__idx]:nth-child(3)").click();
		driver.findElement(By.cssSelector("button[title='Remover coluna']")).click();
		driver.findElement(By.xpath("//button[.='Salvar']")).click();
		waitJs("return document.querySelectorAll('.ConfigurableDataGrid th').length==3");
		// Reopening reloads the page, so the three columns must come from the configuration saved
		// on the server.
		open("TestWidgets.html#GradeConfigurada");
		waitFor(".ConfigurableDataGrid tr[__gwt_row]");
		waitJs("return document.querySelectorAll('.ConfigurableDataGrid th').length==3");
		assertTrue(!driver.findElement(By.cssSelector(".ConfigurableDataGrid thead")).getText().contains("Marca"));
	}

	@Test
	void caixasHorizontalEVertical() {
		// os filhos com flex dividem o espaço que sobra na proporção do flex; fill estica; o painel fluido põe lado a lado
		open("TestWidgets.html#Caixas");
		waitFor("#vbox");
		assertEquals("fill stretch", driver.findElement(By.id("result")).getText());
		long meio = (Long) js("return document.getElementById('meio').offsetHeight"), base = (Long) js("return document.getElementById('base').offsetHeight");
		// base has twice meio's flex, so its height must be twice as large, give or take 2 px for
		// rounding.
		assertTrue(Math.abs(base - 2 * meio) <= 2, meio + " / " + base);
		assertEquals(75L, js("return document.getElementById('direita').offsetWidth-document.getElementById('esquerda').offsetWidth*2"));
		assertEquals(300L, js("return document.getElementById('topo').offsetWidth"));
		// Same top edge means the fluid panel put f1 and f2 side by side.
		assertEquals(js("return document.getElementById('f1').getBoundingClientRect().top"), js("return document.getElementById('f2').getBoundingClientRect().top"));
	}
}
