/*
 * Demo page for a ConfigurableDataGrid with three typed columns over GenericData rows keyed
 * STRING, NUMBER and DATE. It starts with ten rows. An "Add more" button appends ten more rows to
 * the same list and passes the list to the grid again.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.util.FormatterUtil;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Showcase do {@link ConfigurableDataGrid}.
 */
public class ShowcaseConfigurableDataGrid extends Composite {

	public ShowcaseConfigurableDataGrid() {
		
		// Declared final so the click handler can keep appending to it after construction.
		final ArrayList<GenericData> list = new ArrayList<GenericData>();
		for (int i=1; i<11; i++) {
			GenericData data = new GenericData();
			data.addValue("STRING", "String "+i);
			data.addValue("NUMBER", String.valueOf(i));
			// Each row's date is the current date, formatted by FormatterUtil when the row is
			// created.
			data.addValue("DATE", FormatterUtil.formatDate(new Date()));
			list.add(data);
		}
		
		final ConfigurableDataGrid grid = new ConfigurableDataGrid();
		grid.setHeight("150px");
		// The second argument matches the keys used in addValue above, which ties each column to
		// its row values.
		grid.addColumnAsType("S", "STRING", "Strings");
		grid.addColumnAsType("I", "NUMBER", "Numbers");
		grid.addColumnAsType("D", "DATE", "Dates");
		grid.setList(list);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
	    vPanel.add(new HTML("<b>Showcase do componente ConfigurableDataGrid.</b> </br></br> " +
	      		"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseConfigurableDataGrid"));
		vPanel.add(grid);
		Button btnAddMore = new Button("Add more");
		btnAddMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				for (int i=0; i<10; i++) {
					GenericData data = new GenericData();
					// Values use list.size() before each add, so the first click yields 10 to 19
					// and the next yields 20 to 29.
					data.addValue("STRING", "XX String YYY"+list.size());
					data.addValue("NUMBER", String.valueOf(list.size()));
					data.addValue("DATE", FormatterUtil.formatDate(new Date()));
					list.add(data);
				}
				// The same list object is passed again after growing, so the grid gets all rows,
				// old and new.
				grid.setList(list);
			}
		});
		vPanel.add(btnAddMore);
		
		initWidget(vPanel);
	} 
	
}
