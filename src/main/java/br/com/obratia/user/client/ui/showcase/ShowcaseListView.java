/*
 * Demo page with an "Open" button that centres a TitlePopup containing a ListView of fifty
 * GenericData rows. The list and popup are built once in the constructor, and each click only
 * calls center on that same popup. A PersonalizedItemCell reads each row's title and body from the
 * "title" and "descr" keys.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.list.ListView;
import br.com.obratia.user.client.ui.popup.TitlePopup;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseListView extends Composite {

	public ShowcaseListView() {
		
		SimplePanel panel = new SimplePanel();
		panel.setWidth("500px");
		// The later call overrides the earlier one, so the panel ends up 600px wide.
		panel.setWidth("600px");
		
		List<GenericData> dp = new ArrayList<GenericData>();
		// Indices 0 to 49 give fifty rows, each title and description numbered with its index.
		for (int i=0; i<50; i++) {
			GenericData data = new GenericData();
			data.addValue("title", "T\u00edtulo "+i);
			data.addValue("descr", "Descri\u00e7\u00e3o "+i);
			dp.add(data);
		}
		
		ListView list = new ListView();
		list.setWidth("100%");
		list.setHeight("300px");
		list.setPersonalizedItemCell(new ListView.PersonalizedItemCell() {
			@Override
			public String getTitle(GenericData value) {
				return value.getValueAsString("title");
			}
			@Override
			public String getContent(GenericData value) {
				return value.getValueAsString("descr");
			}
		});
		list.setData(dp);
		panel.setWidget(list);
		
		// Declared final so the button's handler can call center on this single instance.
		final TitlePopup p = new TitlePopup();
		p.setTitle("Isso \u00e9 um teste");
		p.setWidget(panel);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
	    vPanel.add(new HTML("<b>Showcase do componente ListView." +
		        		"</b></br></br> Fonte: " +
		        		"br.com.obratia.user.client.ui.showcase.ShowcaseListView"));
		Button btn = new Button("Open");
		btn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				p.center();
			}
		});
		vPanel.add(btn);
		
		initWidget(vPanel);
	}
	
}
