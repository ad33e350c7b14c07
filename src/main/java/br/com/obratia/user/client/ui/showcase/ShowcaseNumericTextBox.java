/*
 * Builds a demo panel with a heading and three NumericTextBox instances stacked with 10px spacing,
 * each under its own caption, all wrapped in an outer VerticalPanel.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.NumericTextBox;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link NumericTextBox}.
 * 
 */
public class ShowcaseNumericTextBox extends Composite {
	public ShowcaseNumericTextBox() {
		VerticalPanel vPanel2 = new VerticalPanel();
		vPanel2.setSpacing(10);
		vPanel2.add(new HTML("Precisao 0"));
		// The no-argument box sits under the 'Precisao 0' caption, while the next two receive 2
		// and 6, matching their captions.
		vPanel2.add(new NumericTextBox());
		vPanel2.add(new HTML("Precisao 2"));
		vPanel2.add(new NumericTextBox(2));
		vPanel2.add(new HTML("Precisao 6"));
		vPanel2.add(new NumericTextBox(6));

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente NumericTextBox.</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseNumericTextBox"));
		vPanel.add(vPanel2);

		super.initWidget(vPanel);
	}
}
