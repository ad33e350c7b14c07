package br.com.obratia.user.client.ui;

import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.HTML;

/**
 * Rótulo de campo de formulário, com a marca de obrigatório quando for o caso.
 */
public class LabelForm extends HTML {

	public LabelForm(String label, boolean required) {
		setStyleName("LabelForm");
		// The label is escaped, and null shows as empty text.
		SafeHtmlBuilder html = new SafeHtmlBuilder().appendEscaped(label == null ? "" : label);
		// A required field gets an extra style and the icon after the text.
		if (required) {
			addStyleName("LabelForm-required");
			html.append(AbstractImagePrototype.create(CleanThemeResource.INSTANCE.requiredIcon()).getSafeHtml());
		}
		setHTML(html.toSafeHtml());
	}

}
