/*
 * Square card that shows up to three letters taken from a text, on a background color computed
 * from all of those letters. The text is upper-cased, passed through removeSpecialChars and
 * stripped of everything outside A-Z. For example, "ana silva" becomes "ANASILVA" and is shown as
 * "ANA".
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.ColorUtil;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

public class FingerPrintCard extends SimplePanel{

	private String textData;
	private Label nickname;
	
	public FingerPrintCard(String text) {
		addStyleName("data-card-70x70");
		
		this.textData = text;
		
		nickname = new Label();
		add(nickname);
		
		generateFingerPrint();
	}
	
	private void generateFingerPrint() {
		
		String txt = StringUtils.getNullAsEmpty(textData);
		

		txt = txt.toUpperCase();
		txt = StringUtils.removeSpecialChars(txt);
		
		txt = txt.replaceAll("[^A-Z]","");
		
		getElement().getStyle().setBackgroundColor(ColorUtil.textToColor(txt));
		
		
		nickname.setText(txt.substring(0, Math.min(3, txt.length())));
	}
}
