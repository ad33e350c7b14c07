/*
 * Demo page that feeds ten strings, "Item 1" to "Item 10", to a ListPanel inside a 70px-wide
 * bordered column. The panel's renderer turns each value into a widget.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.ListPanel;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public class ShowcaseListPanel extends Composite {

	public ShowcaseListPanel() {
		
		ArrayList<String> list = new ArrayList<String>();
		for (int i=1; i<11; i++) {
			list.add("Item "+i);
		}
		
		ListPanel<String> listPanel = new ListPanel<String>(new ItemRenderer());
		listPanel.getElement().getStyle().setProperty("border", "1px solid #ccc");
		listPanel.setWidth("70px");
		listPanel.setDataProvider(list);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente ListPanel.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseListPanel"));
		vPanel.add(listPanel);
		
		initWidget(vPanel);
	}
	
	/**
	 * Stateless renderer that wraps each value in a new HTML widget, one per item.
	 */
	private static class ItemRenderer implements ListPanel.CellRenderer<String> {
		@Override
		public Widget render(String value) {
			return new HTML(value);
		}
	}
	
}
