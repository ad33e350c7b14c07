/*
 * Draws a horizontal bar as an outer panel holding an inner panel whose CSS width is the
 * completion percentage, starting at 0%.
 */
package br.com.obratia.user.client.ui.progressbar;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

public class ProgressBar extends Composite  {

	private SimplePanel barPanel;

	public ProgressBar() {
		
		ProgressBarResource.INSTANCE.externalCss().ensureInjected();
		
		SimplePanel panel = new SimplePanel();
		initWidget(panel);
		
		barPanel = new SimplePanel();
		barPanel.setWidth("0%");
		barPanel.setHeight("100%");
		
		setStyleName("ProgressBar");
		barPanel.setStyleName("ProgressBar-bar");
		
		panel.setWidget(barPanel);
	}

	/**
	 * The number is appended as given, so 45 becomes "45%"; nothing limits it to 0–100.
	 */
	public void setPercent(int percent) {
		barPanel.setWidth(percent + "%");
	}
	
	/**
	 * Replaces both style names instead of adding to the defaults set in the constructor.
	 */
	public void setEvoStyle() {

		setStyleName("ProgressBar-evo");
		barPanel.setStyleName("ProgressBar-bar-evo");
	}

}
