/*
 * Builds a demo of a SwitchButton with a Label beneath it that shows the button's current value as
 * text after each value change.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.SwitchButton;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link SwitchButton}.
 * 
 */
public class ShowcaseSwitchButton extends Composite {
	public ShowcaseSwitchButton() {
		final SwitchButton button = new SwitchButton();
		// The label starts empty and is filled only by the handler, so nothing shows until the
		// first change; both locals are final so the anonymous handler can capture them.
		final Label text = new Label();

		button.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				text.setText(String.valueOf(button.getValue()));
			}
		});

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente Switch Button. </b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseSwitchButton"));
		vPanel.add(button);
		vPanel.add(text);

		super.initWidget(vPanel);
	}
}
