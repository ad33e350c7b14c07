/*
 * Vertical form built from flow panels, where each item is a label block above its widget. The
 * widget is wrapped in a panel padded 5px above and 10px below. A label becomes a clickable anchor
 * when a click handler is supplied, and a SearchText widget with no handler gets one that opens
 * its card. Required labels are bold and followed by a required icon.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.search.SearchText;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class FormFlow extends FlowPanel {

	/**
	 * Holds the label text, the required flag and an optional click action for one item.
	 */
	public static  class LabelInfo {
		private String label;
		private boolean required;
		private LabelClickHandler labelClick;
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public boolean isRequired() {
			return required;
		}
		public void setRequired(boolean required) {
			this.required = required;
		}
		public LabelClickHandler getLabelClick() {
			return labelClick;
		}
		public void setLabelClick(LabelClickHandler labelClick) {
			this.labelClick = labelClick;
		}
	}
	
	public interface LabelClickHandler {
		public void onClick();
	}
	
	public void addItem(String label, Widget w) {
		addItem(label, w, false);
	}
	
	/**
	 * These overloads build a LabelInfo without a click handler, so SearchText widgets then
	 * receive the default one.
	 */
	public void addItem(String label, Widget w, boolean required) {
		LabelInfo labelInfo = new LabelInfo();
		labelInfo.setLabel(label);
		labelInfo.setRequired(required);
		
		addItem(labelInfo, w);
	}
	
	public void addItem(LabelInfo labelInfo, Widget w) {
		FlowPanel item = new FlowPanel();
		
		// This changes the caller's LabelInfo, so reusing it for a later item keeps this handler.
		if (labelInfo.getLabelClick() == null && w instanceof SearchText) {
			labelInfo.setLabelClick(new LabelClickHandler() {	
				@Override
				public void onClick() {
					((SearchText)w).showCard();
				}
			});
		}
		item.add(buildLabel(labelInfo));
		
		SimplePanel p = new SimplePanel();		
		p.getElement().getStyle().setPaddingTop(5d, Style.Unit.PX);
		p.getElement().getStyle().setPaddingBottom(10d, Style.Unit.PX);
		p.setWidget(w);
		
		item.add(p);
		add(item);
	}
	
	private Widget buildLabel(LabelInfo labelInfo) {
		FlowPanel panel = new FlowPanel();
		
		if (labelInfo.getLabelClick() != null) {
			Anchor linkLabel = new Anchor(labelInfo.getLabel());
			linkLabel.addClickHandler(new ClickHandler() {				
				@Override
				public void onClick(ClickEvent event) {
					// The handler is read from labelInfo at click time, so a later setLabelClick
					// on the same object changes what a click does.
					labelInfo.getLabelClick().onClick();
				}
			});
			// A negative tabindex keeps keyboard tab navigation from stopping on the label link.
			linkLabel.getElement().setAttribute("tabindex", "-2");
			panel.add(linkLabel);
			
			if (labelInfo.isRequired())
				linkLabel.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
			
		} else {
			Label label = new Label(labelInfo.getLabel());
			panel.add(label);
			if (labelInfo.isRequired()) 
				label.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
			
		}
		
		// For both kinds of label, the icon is appended after the text with a 5px left margin.
		if (labelInfo.isRequired()) {
			Image reqImg = new Image(CleanThemeResource.INSTANCE.requiredIcon());
			reqImg.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
			reqImg.getElement().getStyle().setMarginLeft(5d, Style.Unit.PX);
			panel.add(reqImg);
		}
		
		return panel;
	}
}
