/*
 * Demo page that shows two CheckListBox widgets side by side, both given the same ten-item list
 * labelled "Item 1" to "Item 10", under an HTML heading.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.CheckListBox;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;

public class ShowcaseCheckList extends Composite {

	public ShowcaseCheckList() {
		
		ArrayList<CheckListBox.CheckListData> list = new ArrayList<CheckListBox.CheckListData>();
		// Bounds 1 through 10 inclusive give ten entries.
		for (int i=1; i<11; i++) {
			list.add(new CheckListBox.CheckListData("Item "+i));
		}
		
		CheckListBox checkList = new CheckListBox();
		checkList.setWidth("150px");
		checkList.setList(list);
		// The second box uses the constructor with false so it can be compared with the default
		// one beside it; both receive the same list instance.
		CheckListBox checkList2 = new CheckListBox(false);
		checkList2.setWidth("150px");
		checkList2.setList(list);
		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.setSpacing(10);
		hPanel.add(checkList);
		hPanel.add(checkList2);
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente CheckListBox.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseCheckList"));
		vPanel.add(hPanel);
		
		initWidget(vPanel);
	}

	
}
