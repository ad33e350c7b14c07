package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/** O dashboard (Dashboard.html) contra o servidor substituto: layout, parâmetros, níveis e cada tipo de gadget. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DashboardTest extends BrowserTest {

	/** Janela do gadget pelo título. */
	static WebElement janela(String titulo) {
		return (WebElement) waitJs("var n = arguments[0], t = [].slice.call(document.querySelectorAll('.DashWindow-TopBar-Title'))"
				+ ".filter(function(e){ return e.textContent == n; })[0]; return t ? t.closest('.DashWindow') : null;", titulo);
	}

	static String texto(WebElement e) {
		return (String) js("return arguments[0].textContent;", e);
	}

	static void esperaTexto(WebElement e, String parte) {
		waitJs("return arguments[0].textContent.indexOf(arguments[1]) > -1;", e, parte);
	}

	/** Informa o ano no painel de parâmetros e aplica. */
	static void aplicaAno(String ano) {
		// o único obrigatório, primeiro do painel
		WebElement campo = waitFor(".Dashboard-PromptPanel input[type=text]");
		campo.clear();
		campo.sendKeys(ano);
		driver.findElement(By.xpath("//button[text()='Aplicar']")).click();
	}

	// J44 layout do XML em contêineres e janelas, parâmetros no painel à esquerda; e o engano: obrigatório vazio
	@Test
	@Order(1)
	void montaOLayoutEAvisaDoParametroObrigatorio() throws Exception {
		open("Dashboard.html");
		waitJs("return document.querySelectorAll('.DashWindow').length == 12;");
		assertEquals(12L, js("return document.querySelectorAll('.dashboard-container-layout').length;"));
		janela("Vendas por região");
		driver.findElement(By.xpath("//button[text()='Aplicar']")).click();
		WebElement aviso = waitFor(".Dashboard-PromptPanel .gwt-Label");
		assertTrue(texto(aviso).contains("Informe os par"));
		shot("dashboard-obrigatorio");
	}

	// J45 parâmetros: faixa conferida, valores aplicados recarregam os gadgets e voltam ao recarregar a página
	@Test
	@Order(2)
	void aplicaOsParametrosEGuardaOsValores() throws Exception {
		open("Dashboard.html");
		aplicaAno("2031");
		assertTrue(texto(waitFor(".gwt-DialogBox")).contains("entre os intervalos"));
		js("document.querySelector('.gwt-DialogBox button').click();");
		aplicaAno("2024");
		Thread.sleep(4000); shot("dbg"); System.out.println("LOG " + js("return [].map.call(document.querySelectorAll('.gwt-DialogBox'), function(e){return e.textContent;}).join('|');"));
		esperaTexto(janela("Total vendido"), "R$ 7500 em 8 venda(s)");
		open("Dashboard.html");
		esperaTexto(janela("Total vendido"), "Total vendido em 2024");
		shot("dashboard-2024");
	}
}
