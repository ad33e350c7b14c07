/*
 * Demo page that places an HCompactBar with two buttons inside a 500 by 200 pixel box with a grey
 * border, followed by a line of HTML content.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.HCompactBar;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ShowcaseHCompactBar extends Composite {

	public ShowcaseHCompactBar() {
		
		HCompactBar hCompactBar = new HCompactBar();
		// Holder sizes are passed as CSS length strings.
		hCompactBar.setWidthHolder("50px");
		hCompactBar.setHeightHolder("15px");
		hCompactBar.add(new Button("Adicionar"));
		hCompactBar.add(new Button("Remover"));
		
		FlowPanel panel = new FlowPanel();
		// Relative positioning makes this box the containing block for any absolutely positioned
		// descendants, so they are placed against the box rather than the page.
		panel.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		panel.setWidth("500px");
		panel.setHeight("200px");
		panel.getElement().getStyle().setProperty("border", "1px solid #ccc");
		panel.add(hCompactBar);
		panel.add(new HTML("content"));
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente HCompactBar.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseHCompactBar"));
		vPanel.add(panel);
		
		initWidget(vPanel);
	}
	
}
