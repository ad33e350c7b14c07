/*
 * Lays out a wizard step as a header above a content area and gives the same default step answers
 * as the scroll variant, allowing next and cancel but not finish. Subclasses supply both widgets
 * through the two abstract factory methods, which the constructor calls once while building the
 * layout.
 */
package br.com.obratia.user.client.ui.gxt;

import br.com.obratia.user.client.ui.wizard.IWizard;

import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.BorderLayoutContainer;
import com.sencha.gxt.widget.core.client.container.SimpleContainer;

/**
 * Basic implementation of an {@link IStep}.
 * 
 * 
 */

@Deprecated
public abstract class DefaultStepGxt extends SimpleContainer implements IStepGxt {

    private BorderLayoutContainer borderLayout;

    /**
     * Runs createContent and then createHeader inside this constructor, before any subclass
     * constructor body or field initializer, so neither can rely on subclass fields. The header
     * takes a north region of size 30 and the DefaultStep-header style.
     */
    public DefaultStepGxt() {
	borderLayout = new BorderLayoutContainer();
	BorderLayoutContainer.BorderLayoutData headerData = new BorderLayoutContainer.BorderLayoutData(30.0d);
	BorderLayoutContainer.BorderLayoutData centerData = new BorderLayoutContainer.BorderLayoutData();

	ContentPanel centerPanel = new ContentPanel();
	centerPanel.add(createContent());

	centerPanel.setHeaderVisible(false);
	centerPanel.setBodyBorder(false);
	centerPanel.setBorders(false);

	Widget headerWidget = createHeader();
	headerWidget.addStyleName("DefaultStep-header");
	borderLayout.setNorthWidget(headerWidget, headerData);
	borderLayout.setCenterWidget(centerPanel, centerData);

	add(borderLayout);

    }

    public abstract Widget createContent();

    public abstract Widget createHeader();

    @Override
    public boolean canNext() {
	return true;
    }

    @Override
    public boolean canFinish() {
	return false;
    }

    @Override
    public boolean canCancel() {
	return true;
    }

    @Override
    public void showStep() {
    }

    @Override
    public void exitStep() {
    }

    @Override
    public boolean isVisible() {
	return true;
    }

    public void setWizard(IWizard wizard) {
    }

    public void setLabel(String label) {
    }

}
