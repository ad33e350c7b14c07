/*
 * Demo page that shows one LabelTextBox, built with the string "Digite seu nome", below a heading
 * naming the component and this source class.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.LabelTextBox;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ShowcaseLabelTextBox extends Composite {

	public ShowcaseLabelTextBox() {
		
		LabelTextBox labelTextBox = new LabelTextBox("Digite seu nome");
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente LabelTextBox.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseLabelTextBox"));
		vPanel.add(labelTextBox);
		
		initWidget(vPanel);
	}
	
}
