package br.com.obratia.user.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * Item de um {@link Form}: o rótulo e os campos que ele agrupa.
 */
public class FormItem extends FlowPanel {

	private String label;
	private boolean required;

	public FormItem() {
		// No label and not required. The label can change later; the required flag cannot.
		this(null, false);
	}

	public FormItem(String label, boolean required) {
		this.label = label;
		this.required = required;
		setStyleName("FormItem");
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return required;
	}

}
