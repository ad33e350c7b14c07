/*
 * Demo page that builds three buttons, each titled with its own caption, and puts them in a
 * ButtonBar. A vertical panel stacks an HTML heading naming the component and this class above the
 * bar.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.ButtonBar;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Showcase da barra de botões ({@link ButtonBar}).
 */
public class ShowcaseButtonBar extends Composite {

	public ShowcaseButtonBar() {
		
		Button btnAdicionar = new Button("Adicionar");
		btnAdicionar.setTitle("Adicionar");
		
		Button btnRemover = new Button("Remover");
		btnRemover.setTitle("Remover");
		
		Button btnEditar = new Button("Editar");
	    btnEditar.setTitle("Editar");
		
		ButtonBar buttonBar = new ButtonBar();
		buttonBar.add(btnAdicionar);
		buttonBar.add(btnRemover);
		buttonBar.add(btnEditar);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
	    vPanel.add(new HTML("<b>Showcase do componente " +
	    		"Button Bar. </b> </br></br> Fonte: " +
	    		"br.com.obratia.user.client.ui.showcase.ShowcaseButtonBar"));
		vPanel.add(buttonBar);
		
		// initWidget is called only after all children are added; Composite needs it called once
		// before the widget is used.
		initWidget(vPanel);
	}
	
}
