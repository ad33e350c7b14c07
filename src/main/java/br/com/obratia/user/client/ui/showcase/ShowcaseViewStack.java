/*
 * Builds a demo where two bordered SimplePanels are added to a ViewStack, with two anchors above
 * it that switch between them by index. The anchors' click handlers capture the final viewStack
 * and call setSelected with 0 or 1, so those indices rely on the order of the add calls.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.ViewStack;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link ViewStack}.
 * 
 */
public class ShowcaseViewStack extends Composite {
	public ShowcaseViewStack() {
		SimplePanel panel1 = new SimplePanel();
		panel1.getElement().getStyle().setProperty("border", "1px solid #ccc");
		panel1.setWidth("400px");
		// Each child panel is 400x200 px, smaller than the 500x300 px set on the stack.
		panel1.setHeight("200px");
		panel1.add(new HTML("Painel 1"));
		
		SimplePanel panel2 = new SimplePanel();
		panel2.getElement().getStyle().setProperty("border", "1px solid #ccc");
		panel2.setWidth("400px");
		panel2.setHeight("200px");
		panel2.add(new HTML("Painel 2"));
		
		final ViewStack viewStack = new ViewStack();
		viewStack.setWidth("500px");
		viewStack.setHeight("300px");
		// panel1 is added first and panel2 second, while the click handlers below select 0 for
		// 'Painel 1' and 1 for 'Painel 2', so these calls and those indices must stay in step.
		viewStack.add(panel1);
		viewStack.add(panel2);
		
		Anchor anc1 = new Anchor("Painel 1");
		anc1.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				viewStack.setSelected(0);
			}
		});
		
		Anchor anc2 = new Anchor("Painel 2");
		anc2.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				viewStack.setSelected(1);
			}
		});
		
		FlowPanel content = new FlowPanel();
		content.add(anc1);
		content.add(anc2); 
		content.add(viewStack);

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente ViewStack.</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseViewStack"));
		vPanel.add(content);

		super.initWidget(vPanel);
	}
}
