/*
 * Demo page that builds a Form from three FormItems, each holding an empty LabelTextBox. The
 * boolean passed with each caption is true for "Nome" and "Cidade" and false for "Telefone". The
 * form appears under an HTML heading.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.Form;
import br.com.obratia.user.client.ui.FormItem;
import br.com.obratia.user.client.ui.LabelTextBox;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ShowcaseForm extends Composite {

	public ShowcaseForm() {
		
		FormItem f1 = new FormItem("Nome", true);
		f1.add(new LabelTextBox());
		FormItem f2 = new FormItem("Cidade", true);
		f2.add(new LabelTextBox());
		FormItem f3 = new FormItem("Telefone", false);
		f3.add(new LabelTextBox());
		Form form = new Form();
		form.add(f1);
		form.add(f2);
		form.add(f3);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente Form.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseForm"));
		vPanel.add(form);
		
		initWidget(vPanel);
	}
	
}
