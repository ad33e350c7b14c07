/*
 * Demo page with a DateInputBox preset to the current date and a DatePeriodBox built with its
 * default constructor. Each has a plain caption, and both sit in an inner panel below the heading.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.DateInputBox;
import br.com.obratia.user.client.ui.DatePeriodBox;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Date;

public class ShowcaseDateBox extends Composite {

	public ShowcaseDateBox() {		
		
		DateInputBox dateInputBox = new DateInputBox();
		dateInputBox.setWidth("150px");
		// new Date() is taken once at construction, so the box shows the moment the page was
		// built.
		dateInputBox.setValue(new Date());
		
		VerticalPanel vPanel2 = new VerticalPanel();
		vPanel2.setSpacing(10);
		vPanel2.add(new HTML("DateInputBox"));
		vPanel2.add(dateInputBox);
		vPanel2.add(new HTML("DatePeriodBox"));
		vPanel2.add(new DatePeriodBox());
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase dos componentes DateInputBox e DatePeriodBox.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseDateBox"));
		vPanel.add(vPanel2);
		
		initWidget(vPanel);
	}
	
}
