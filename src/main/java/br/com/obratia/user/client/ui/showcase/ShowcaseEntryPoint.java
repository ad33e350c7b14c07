/*
 * Builds the showcase page: a menu of hyperlinks, one per example, followed by a content panel
 * that displays the example named by the current history token. Clicking a link sets the token to
 * the full example name, the history handler then calls show, and show replaces the content with a
 * fresh instance built by create. A token that create does not list, such as an empty one, makes
 * create return null and leaves the content panel empty.
 */
package br.com.obratia.user.client.ui.showcase;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Início do showcase: lista os exemplos e mostra o que estiver no hash da URL (Showcase.html#ShowcaseSlider).
 */
public class ShowcaseEntryPoint implements EntryPoint {

	/**
	 * Each name here needs a matching case in create, or its link shows nothing.
	 */
	private static final String[] NAMES = { "ShowcaseButtonBar", "ShowcaseCheckList", "ShowcaseConfigurableDataGrid",
			"ShowcaseDateBox", "ShowcaseForm", "ShowcaseHCompactBar", "ShowcaseIconButton", "ShowcaseLabelTextBox",
			"ShowcaseListPanel", "ShowcaseListView", "ShowcaseNumericTextBox", "ShowcaseOptionButton",
			"ShowcaseSearchText", "ShowcaseSlider", "ShowcaseSwitchButton", "ShowcaseVCompactBar", "ShowcaseViewStack" };

	private final SimplePanel content = new SimplePanel();

	@Override
	public void onModuleLoad() {
		FlowPanel menu = new FlowPanel();
		menu.getElement().setId("showcase-menu");
		for (String name : NAMES) {
			// The label drops the "Showcase" prefix, so "ShowcaseSlider" is shown as "Slider",
			// while the history token stays the full name.
			menu.add(new Hyperlink(name.substring("Showcase".length()), name));
		}
		content.getElement().setId("showcase-content");
		RootPanel.get().add(menu);
		RootPanel.get().add(content);

		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				show(event.getValue());
			}
		});
		// The handler only reacts to later token changes, so the token already in the URL at load
		// is shown here.
		show(History.getToken());
	}

	private void show(String name) {
		// Every visit builds a new widget, so an example's state is lost when navigating away and
		// back.
		content.setWidget(create(name));
	}

	private static Widget create(String name) {
		switch (name) {
		case "ShowcaseButtonBar": return new ShowcaseButtonBar();
		case "ShowcaseCheckList": return new ShowcaseCheckList();
		case "ShowcaseConfigurableDataGrid": return new ShowcaseConfigurableDataGrid();
		case "ShowcaseDateBox": return new ShowcaseDateBox();
		case "ShowcaseForm": return new ShowcaseForm();
		case "ShowcaseHCompactBar": return new ShowcaseHCompactBar();
		case "ShowcaseIconButton": return new ShowcaseIconButton();
		case "ShowcaseLabelTextBox": return new ShowcaseLabelTextBox();
		case "ShowcaseListPanel": return new ShowcaseListPanel();
		case "ShowcaseListView": return new ShowcaseListView();
		case "ShowcaseNumericTextBox": return new ShowcaseNumericTextBox();
		case "ShowcaseOptionButton": return new ShowcaseOptionButton();
		case "ShowcaseSearchText": return new ShowcaseSearchText();
		case "ShowcaseSlider": return new ShowcaseSlider();
		case "ShowcaseSwitchButton": return new ShowcaseSwitchButton();
		case "ShowcaseVCompactBar": return new ShowcaseVCompactBar();
		case "ShowcaseViewStack": return new ShowcaseViewStack();
		default: return null;
		}
	}

}
