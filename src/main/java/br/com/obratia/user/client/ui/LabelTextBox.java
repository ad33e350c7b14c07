/*
 * Text box that shows its label as the placeholder attribute and adds the LabelTextBox-focus style
 * while focused, acting as its own focus and blur handler.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Caixa de texto que mostra um rótulo (dica) enquanto está vazia.
 */
public class LabelTextBox extends TextBox implements FocusHandler, BlurHandler {

	public LabelTextBox() {
		this(null);
	}

	public LabelTextBox(String label) {
		addStyleName("LabelTextBox");
		setLabel(label);
		addFocusHandler(this);
		addBlurHandler(this);
	}

	public void setLabel(String label) {
		// A null label removes the placeholder rather than setting it to an empty text.
		if (label == null) {
			getElement().removeAttribute("placeholder");
		} else {
			getElement().setAttribute("placeholder", label);
		}
	}

	@Override
	public void onFocus(FocusEvent event) {
		addStyleName("LabelTextBox-focus");
	}

	@Override
	public void onBlur(BlurEvent event) {
		removeStyleName("LabelTextBox-focus");
	}

}
