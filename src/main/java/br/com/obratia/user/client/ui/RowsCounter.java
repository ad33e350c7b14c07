/*
 * Shows the row count of a paged display as a right-aligned number above an arrow. A pager is used
 * only to be told when the range or count changes, and the tooltip gives the count in words.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.user.cellview.client.AbstractPager;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.HasRows;

public class RowsCounter extends Composite {	
	
	public RowsCounter(HasRows display) {
		
		VerticalPanel content = new VerticalPanel();
		
		HTML lblTotal = new HTML();
		lblTotal.addStyleName("RowsCounter");
		
		HTML arrow = new HTML();
		arrow.addStyleName("RowsCounter-Arrow");
		
		// The pager is never added to the panel. Its callback rewrites the label and tooltip on
		// each change, e.g. 0 gives label "0" with tooltip "Nenhum registro", and 5 gives "5
		// registros".
		AbstractPager pager = new AbstractPager() {

			protected void onRangeOrRowCountChanged() {
				int rows = getDisplay().getRowCount();
				if (rows == 0) {
					lblTotal.setTitle("Nenhum registro");
				} else if (rows == 1) {
					lblTotal.setTitle("1 registro");
				} else {
					lblTotal.setTitle(rows + " registros");
				}
				
				lblTotal.setHTML(String.valueOf(rows));
			}
		};
		
		pager.setDisplay(display);
		
		content.add(lblTotal);
		content.add(arrow);
		
		content.setCellHorizontalAlignment(lblTotal, HasHorizontalAlignment.ALIGN_RIGHT);
		content.setCellHorizontalAlignment(arrow, HasHorizontalAlignment.ALIGN_RIGHT);
		
		initWidget(content);
	}
}
