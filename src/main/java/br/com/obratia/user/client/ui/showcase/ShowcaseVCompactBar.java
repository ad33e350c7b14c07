/*
 * Builds a demo that places a VCompactBar and a plain HTML block inside a bordered 500x200 px
 * FlowPanel, under a heading.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.VCompactBar;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link VCompactBar}.
 * 
 */
public class ShowcaseVCompactBar extends Composite {
	public ShowcaseVCompactBar() {
		VCompactBar vCompactBar = new VCompactBar();
		vCompactBar.setWidthHolder("20px");
		vCompactBar.add(new HTML("content"));

		HTML content = new HTML("content");
		// This 25px left margin is wider than the 20px passed to setWidthHolder on the bar above.
		content.getElement().getStyle().setMarginLeft(25, Style.Unit.PX);
		
		FlowPanel panel = new FlowPanel();
		// Relative positioning makes this panel the containing block for any absolutely positioned
		// element inside it, including the bar if it uses such positioning.
		panel.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		panel.setWidth("500px");
		panel.setHeight("200px");
		panel.getElement().getStyle().setProperty("border", "1px solid #ccc");
		panel.add(vCompactBar);
		panel.add(content);

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente VCompactBar.</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseVCompactBar"));
		vPanel.add(panel);

		super.initWidget(vPanel);
	}
}
