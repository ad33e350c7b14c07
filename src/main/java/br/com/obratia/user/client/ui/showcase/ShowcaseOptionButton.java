/*
 * Builds a demo of three OptionButton instances laid out side by side, each filled with the same
 * five items through a different addItem overload. A single ChangeHandler instance is shared by
 * all three, so choosing an item in any of them shows a browser alert naming that item's label.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link OptionButton}.
 * 
 */
public class ShowcaseOptionButton extends Composite {
	public ShowcaseOptionButton() {
		final OptionButton optButton1 = new OptionButton();
		final OptionButton optButton2 = new OptionButton();
		final OptionButton optButton3 = new OptionButton();

		// Runs i from 1 to 5, giving labels 'Item 1' to 'Item 5' and values '1' to '5'; each
		// button gets one more argument than the previous, ending with an icon for the third.
		for (int i = 1; i < 6; i++) {
			optButton1.addItem("Item " + i, String.valueOf(i));
			optButton2.addItem("Item " + i, String.valueOf(i), "Selecione o item " + i);
			optButton3.addItem("Item " + i, String.valueOf(i), "Selecione o item " + i,
					CleanThemeResource.INSTANCE.iconEdit());
		}
		
		OptionButton.ChangeHandler changeHandler = new OptionButton.ChangeHandler() {
			@Override
			public void onChange(OptionButton.OptionItem item) {
				Window.alert(item.getLabel() + " selecionado.");
			}
		};

		optButton1.setChangeHandler(changeHandler);
		optButton2.setChangeHandler(changeHandler);
		optButton3.setChangeHandler(changeHandler);

		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.setSpacing(10);
		hPanel.add(optButton1);
		hPanel.add(optButton2);
		hPanel.add(optButton3);

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente OptionButton.</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseOptionButton"));
		vPanel.add(hPanel);

		super.initWidget(vPanel);
	}
}
