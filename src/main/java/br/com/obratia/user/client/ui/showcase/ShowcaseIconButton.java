/*
 * Demo page that shows two IconButtons made from the clean theme's print icon. One is built from
 * the icon alone and the other also gets the string "Imprimir". They are stacked under an HTML
 * heading.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.IconButton;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ShowcaseIconButton extends Composite {

	public ShowcaseIconButton() {
		
		IconButton iconButton = new IconButton(CleanThemeResource.INSTANCE.iconPrint());
		IconButton iconButton2 = new IconButton(CleanThemeResource.INSTANCE.iconPrint(), "Imprimir");
		
	    VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML("<b>Showcase do componente IconButton.</b> </br></br> " +
				"Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseIconButton"));
		vPanel.add(iconButton);
		vPanel.add(iconButton2);
		
		initWidget(vPanel);
	}
	
}
