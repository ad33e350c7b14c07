package br.com.obratia.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/** Os widgets da biblioteca pelo showcase (Showcase.html#ShowcaseX), como o usuário os usa. */
public class ShowcaseTest extends BrowserTest {

	private static List<WebElement> all(String css) {
		return driver.findElements(By.cssSelector(css));
	}

	private static String alertText() {
		// Waits up to 10 seconds for a native alert, reads its text and accepts it; the alert must
		// be closed, or later driver calls would run into the open dialog.
		String text = new WebDriverWait(driver, Duration.ofSeconds(10)).until(ExpectedConditions.alertIsPresent()).getText();
		driver.switchTo().alert().accept();
		return text;
	}

	private static String tip() {
		return waitFor(".sk-message-tip").getText();
	}

	@Test
	void temaInjetado() {
		// o tema clean injeta o CSS dos componentes (o checkbox do SwitchButton fica escondido)
		open("Showcase.html#ShowcaseSwitchButton");
		waitFor(".switchbutton-label");
		// The browser default display of a checkbox is never "none", so this value can only come
		// from the injected theme CSS.
		assertEquals("none", js("return getComputedStyle(document.querySelector('.switchbutton-checkbox')).display"));
	}

	@Test
	void barraDeBotoes() {
		// primeiro, meio e último botão da barra recebem o estilo da posição
		open("Showcase.html#ShowcaseButtonBar");
		waitFor(".ButtonBar-firstButton");
		assertEquals("Adicionar", all(".ButtonBar-firstButton").get(0).getText());
		assertEquals("Remover", all(".ButtonBar-middleButton").get(0).getText());
		assertEquals("Editar", all(".ButtonBar-lastButton").get(0).getText());
	}

	@Test
	void listaDeMarcacao() {
		// marcar um item da lista pela caixa de marcação
		open("Showcase.html#ShowcaseCheckList");
		waitFor("input[type=checkbox]");
		all("input[type=checkbox]").get(2).click();
		assertTrue(all("input[type=checkbox]").get(2).isSelected());
		assertTrue(!all("input[type=checkbox]").get(1).isSelected());
	}

	@Test
	void gradeConfiguravelOrdenaEFormata() {
		// valores formatados por tipo; clicar no cabeçalho ordena; "Add more" acrescenta linhas
		open("Showcase.html#ShowcaseConfigurableDataGrid");
		waitFor(".ConfigurableDataGrid tbody tr td");
		// Builds today's date in the browser's own clock and time zone, as the grid does, padded
		// to two digits: 5 March 2024 gives "05/03/2024".
		String hoje = (String) js("var d=new Date();return ('0'+d.getDate()).slice(-2)+'/'+('0'+(d.getMonth()+1)).slice(-2)+'/'+d.getFullYear()");
		assertEquals(hoje, cell(0, 2));
		assertEquals("1", cell(0, 1));
		// The header is clicked twice, and the first row must then hold 10 instead of 1, so the
		// second click has to reverse the order.
		all(".ConfigurableDataGrid th").get(1).click();
		all(".ConfigurableDataGrid th").get(1).click();
		// Only rows with __gwt_row are data rows; waitJs polls because the grid redraws after the
		// click.
		waitJs("return document.querySelector('.ConfigurableDataGrid tr[__gwt_row] td:nth-child(2)').textContent.trim()=='10'");
		driver.findElement(By.xpath("//button[text()='Add more']")).click();
		// "Add more" must bring the data rows to 20.
		waitJs("return document.querySelectorAll('.ConfigurableDataGrid tr[__gwt_row]').length==20");
	}

	@Test
	void filtroDeColuna() {
		// o filtro rápido da coluna deixa na grade só as linhas dos valores marcados
		open("Showcase.html#ShowcaseConfigurableDataGrid");
		waitFor(".ConfigurableDataGrid-iconFilter").click();
		waitFor(".gwt-PopupPanel input[type=checkbox]");
		// Unmark everything first, so that only "String 2" stays marked when the filter is
		// applied.
		driver.findElement(By.xpath("//button[.='Desmarcar todos']")).click();
		// Clicks the checkbox in the cell just before the label "String 2".
		driver.findElement(By.xpath("//td[.='String 2']/preceding-sibling::td//input")).click();
		driver.findElement(By.xpath("//button[.='Aplicar']")).click();
		waitJs("return document.querySelectorAll('.ConfigurableDataGrid tr[__gwt_row]').length==1");
		assertEquals("String 2", cell(0, 0));
		// Exactly one column icon must show the filtered state.
		assertEquals(1, all(".ConfigurableDataGrid-iconFilterSelected").size());
	}

	@Test
	void caixasDeData() {
		// digitar uma data, escolher no calendário; período invertido avisa; data inválida é descartada
		open("Showcase.html#ShowcaseDateBox");
		waitFor(".gwt-DateBox");
		List<WebElement> boxes = all(".gwt-DateBox");
		// TAB leaves the box, which is what triggers validation; the end date 01/05 is before the
		// start date 10/05.
		boxes.get(1).sendKeys("10/05/2024" + Keys.TAB);
		boxes.get(2).sendKeys("01/05/2024" + Keys.TAB);
		assertEquals("A data inicial não pode ser maior que a data final!", tip());
		// The reversed end date is replaced by the start date.
		assertEquals("10/05/2024", boxes.get(2).getAttribute("value"));
		// Clears first so the typed text is not appended to an existing value.
		boxes.get(0).clear();
		// February 2024 has only 29 days, so 31/02/2024 must be dropped; the box is emptied after
		// the blur, hence the wait.
		boxes.get(0).sendKeys("31/02/2024" + Keys.TAB);
		waitJs("return arguments[0].value==''", boxes.get(0));
		all(".DateInputBox-btnSelectDate").get(0).click();
		waitFor(".dateBoxPopup .datePickerDay").click();
		// The day picked is the first one in the popup, so only the dd/MM/yyyy shape is checked.
		assertTrue(boxes.get(0).getAttribute("value").matches("\\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	void formulario() {
		// formulário de campos com rótulo e marca de obrigatório
		open("Showcase.html#ShowcaseForm");
		waitFor(".LabelForm");
		assertEquals("Nome:", all(".LabelForm").get(0).getText());
		// Two fields carry the required mark.
		assertEquals(2, all(".LabelForm-required").size());
		all(".LabelTextBox").get(2).sendKeys("3333-4444");
		assertEquals("3333-4444", all(".LabelTextBox").get(2).getAttribute("value"));
	}

	@Test
	void barraCompactaHorizontal() {
		// a barra abre ao passar o mouse no puxador e recolhe com um clique fora
		open("Showcase.html#ShowcaseHCompactBar");
		WebElement holder = waitFor(".HCompactBar-holder");
		new Actions(driver).moveToElement(holder).perform();
		waitFor(".HCompactBar-content button");
		// The page's b element lies outside the bar, so clicking it counts as a click outside.
		driver.findElement(By.tagName("b")).click();
		waitJs("return getComputedStyle(document.querySelector('.HCompactBar-content')).display=='none'");
	}

	@Test
	void botaoComIcone() {
		// botão com ícone, com e sem texto
		open("Showcase.html#ShowcaseIconButton");
		waitFor(".IconButton img");
		// Both buttons have an icon, and only the second one has text.
		assertEquals(2, all(".IconButton img").size());
		assertEquals("Imprimir", all(".IconButton").get(1).getText());
	}

	@Test
	void caixaDeTextoComRotulo() {
		// o rótulo aparece enquanto a caixa está vazia
		open("Showcase.html#ShowcaseLabelTextBox");
		WebElement box = waitFor(".LabelTextBox");
		assertEquals("Digite seu nome", box.getAttribute("placeholder"));
		box.sendKeys("Maria");
		assertEquals("Maria", box.getAttribute("value"));
	}

	@Test
	void painelDeLista() {
		// cada item da lista desenhado pelo renderizador
		open("Showcase.html#ShowcaseListPanel");
		waitFor(".ListPanel-item");
		assertEquals(10, all(".ListPanel-item").size());
		assertEquals("Item 10", all(".ListPanel-item").get(9).getText());
	}

	/**
	 * Zero-based row and column over every tbody row, including rows without __gwt_row; cell(0, 2)
	 * is the third cell of the first row.
	 */
	private static String cell(int row, int col) {
		return (String) js("var r=document.querySelectorAll('.ConfigurableDataGrid tbody tr');return r[" + row
				+ "].querySelectorAll('td')[" + col + "].textContent.trim()");
	}

	@Test
	void listaDeCartoes() {
		// a lista mostra título e conteúdo de cada item e marca o escolhido
		open("Showcase.html#ShowcaseListView");
		// The first b element on the page is the heading.
		assertTrue(waitFor("b").getText().contains("ListView"));
		waitFor(".gwt-Button").click();
		waitFor(".gwt-PopupPanel [__idx]");
		// The popup lists 50 items, each marked by __idx; item 1 shows "Título 1", so numbering
		// starts at 0.
		assertEquals(50, all(".gwt-PopupPanel [__idx]").size());
		WebElement segundo = all(".gwt-PopupPanel [__idx]").get(1);
		assertTrue(segundo.getText().contains("Título 1") && segundo.getText().contains("Descrição 1"));
		segundo.click();
		// o escolhido ganha o estilo de selecionado (o quarto item, de mesma paridade, não)
		waitJs("var i=document.querySelectorAll('.gwt-PopupPanel [__idx]');return i[1].className!=i[3].className");
	}

	@Test
	void caixaNumerica() {
		// só aceita dígitos; com precisão 2 formata ao sair do campo
		open("Showcase.html#ShowcaseNumericTextBox");
		waitFor(".LabelTextBox");
		WebElement inteiro = all(".LabelTextBox").get(0), decimal = all(".LabelTextBox").get(1);
		// The letter is dropped and the digits are kept in order.
		inteiro.sendKeys("12a3");
		assertEquals("123", inteiro.getAttribute("value"));
		// Comma is the decimal separator and point the thousands one; precision 2 pads 1234,5 to
		// 1.234,50.
		decimal.sendKeys("1234,5" + Keys.TAB);
		assertEquals("1.234,50", decimal.getAttribute("value"));
		// recortado e colado de volta, o número decimal fica
		decimal.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.chord(Keys.CONTROL, "x"), Keys.chord(Keys.CONTROL, "v"), Keys.TAB);
		// The pasted text already contains the thousands point, and the value must come back
		// unchanged.
		assertEquals("1.234,50", decimal.getAttribute("value"));
	}

	@Test
	void botaoDeOpcoes() {
		// escolher uma opção no menu do botão
		open("Showcase.html#ShowcaseOptionButton");
		waitFor(".gwt-Button").click();
		waitFor(".gwt-MenuItem");
		// contains(@class) is used because a menu item cell can carry more than one class.
		driver.findElement(By.xpath("//td[contains(@class,'gwt-MenuItem') and contains(.,'Item 3')]")).click();
		// The alert is read and closed before the button is checked, or it would block the next
		// driver call.
		assertEquals("Item 3 selecionado.", alertText());
		assertEquals("Item 3", all(".gwt-Button").get(0).getText().trim());
		// o de ícones, montado na página de teste: escolher o modo grade pelo ícone
		open("TestWidgets.html#OptionIconButton");
		waitFor("#opcoes").click();
		waitFor("button[title='Modo grade']").click();
		assertEquals("grade", driver.findElement(By.id("result")).getText());
	}

	@Test
	void pesquisaComSugestoes() {
		// digitar parte do nome traz sugestões do servidor; escolher uma preenche o código; sem resultado avisa
		open("Showcase.html#ShowcaseSearchText");
		waitFor(".SuggestBox-input");
		// Index 1 picks the second SearchText on the page; the code box is the text box directly
		// under that same SearchText.
		WebElement parceiro = all(".SuggestBox-input").get(1), codigo = all(".SearchText > .gwt-TextBox").get(1);
		parceiro.sendKeys("silva");
		waitFor(".SuggestBox-item").click();
		assertEquals("João da Silva", parceiro.getAttribute("value"));
		// Choosing a suggestion fills in that partner's code.
		assertEquals("3", codigo.getAttribute("value"));
		parceiro.clear();
		parceiro.sendKeys("xyzw");
		assertEquals("Nenhum resultado encontrado", waitFor(".SuggestBox-empty").getText());
		// com cinco cartões, descer pelo teclado até "Mostrar mais..." o mostra inteiro no quadro das sugestões
		parceiro.clear();
		parceiro.sendKeys("a");
		waitFor(".SuggestBox-more");
		// Five presses walk through the five cards and the sixth lands on "Mostrar mais...".
		parceiro.sendKeys(Keys.ARROW_DOWN, Keys.ARROW_DOWN, Keys.ARROW_DOWN, Keys.ARROW_DOWN, Keys.ARROW_DOWN, Keys.ARROW_DOWN);
		WebElement mais = waitFor(".SuggestBox-more.SuggestBox-selected");
		// The selected entry's bottom edge must lie within the popup's, so the popup has scrolled
		// it fully into view.
		assertTrue((Boolean) js("return arguments[0].getBoundingClientRect().bottom <= document.querySelector('.SuggestBox-popup').getBoundingClientRect().bottom", mais));
		// Escape closes the suggestions before typing in the code box.
		parceiro.sendKeys(Keys.ESCAPE);
		codigo.clear();
		codigo.sendKeys("4" + Keys.TAB);
		waitJs("return arguments[0].value=='Maria Aparecida Souza'", parceiro);
		// a lupa abre a pesquisa completa: a seta para baixo na busca leva à lista; escolher um parceiro nela
		all(".SearchText-btn").get(1).click();
		waitFor(".gwt-PopupPanel [__idx]");
		// The full search opens with focus in its search field, so the key goes to the active
		// element.
		driver.switchTo().activeElement().sendKeys(Keys.ARROW_DOWN);
		// Focus must move to a list item, since every item carries __idx.
		waitJs("return document.activeElement.hasAttribute('__idx');");
		driver.findElement(By.xpath("//div[@__idx][contains(.,'Padaria')]")).click();
		waitJs("return arguments[0].value=='7'", codigo);
		assertEquals("Padaria Pão Quente", parceiro.getAttribute("value"));
		// o cartão de um código sem cadastro diz que não há informação
		codigo.clear();
		// Code 999 has no record; TAB runs the lookup before the card is opened.
		codigo.sendKeys("999" + Keys.TAB);
		driver.findElement(By.linkText("Parceiro")).click();
		assertEquals("Sem informação!", waitFor(".RoundedCardPopup").getText());
	}

	@Test
	void controleDeslizante() {
		// arrastar a alça muda o valor (limitado ao máximo); na faixa as alças não se cruzam
		open("Showcase.html#ShowcaseSlider");
		waitFor(".Slider-handle");
		List<WebElement> handles = all(".Slider-handle");
		// A 400 px drag goes past the end of the track, and the value clamps at the maximum, 10.
		new Actions(driver).dragAndDropBy(handles.get(0), 400, 0).perform();
		assertEquals("Slider stop at: 10", alertText());
		assertEquals("10", handles.get(0).getAttribute("aria-valuenow"));
		// Handle 1 is dragged past the other handle of the range and stops there, so min and max
		// both read 90.
		new Actions(driver).dragAndDropBy(handles.get(1), 300, 0).perform();
		assertEquals("Slider stop at: min[90] max[90]", alertText());
	}

	@Test
	void botaoLigaDesliga() {
		// clicar alterna o valor e avisa a mudança
		open("Showcase.html#ShowcaseSwitchButton");
		waitFor(".switchbutton-label").click();
		// The new value is written into the page as text, so the body text is polled for it.
		waitJs("return document.body.textContent.indexOf('true')>=0");
		all(".switchbutton-label").get(0).click();
		waitJs("return document.body.textContent.indexOf('false')>=0");
	}

	@Test
	void barraCompactaVertical() {
		// a barra lateral abre ao passar o mouse e fecha com um clique fora dela
		open("Showcase.html#ShowcaseVCompactBar");
		new Actions(driver).moveToElement(waitFor(".VCompactBar")).perform();
		waitFor(".VCompactBar-opened");
		// Clicks 200 px right of the centre of the bar's parent, which is outside the bar.
		new Actions(driver).moveToElement(driver.findElement(By.xpath("//div[contains(@class,'VCompactBar')]/..")), 200, 0).click().perform();
		waitJs("return !document.querySelector('.VCompactBar-opened')");
	}

	@Test
	void pilhaDeVisoes() {
		// escolher o painel visível da pilha
		open("Showcase.html#ShowcaseViewStack");
		waitFor(".gwt-Anchor");
		driver.findElement(By.linkText("Painel 2")).click();
		// Visible means displayed (offsetParent set) and not moved off to the left of the screen.
		waitJs("var e=[...document.querySelectorAll('.gwt-HTML')].find(h=>h.textContent=='Painel 2');return e&&e.offsetParent!=null&&e.getBoundingClientRect().left>=0");
		driver.findElement(By.linkText("Painel 1")).click();
		waitJs("var e=[...document.querySelectorAll('.gwt-HTML')].find(h=>h.textContent=='Painel 1');return e&&e.offsetParent!=null");
	}
}
