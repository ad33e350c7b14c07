/*
 * Renders a gadget that shows one label and one value, both read from XML. The constructor builds
 * a panel with the label above the value and applies an optional font size. updateControls later
 * fills both from refreshData and sanitizes them. The value is clickable only when the source XML
 * declares an on-click or on-click-launcher element. The click then fires an event built from the
 * current refreshData.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;

/**
 * Componentes do Gadget Simple value
 * 
 */
public class GadgetSimpleValue extends GadgetComponent implements HasGadgetIcon {
  private HTML         label;
  private HTML         valueField;
  private String       tamTexto;
  private FlowPanel    simplePanel;
  
  /**
   * Uses the fixed layout, so the box-sizing and overflow styles are not applied.
   */
  public GadgetSimpleValue(Element source) {
    this(source, false);
  }
  
  public GadgetSimpleValue(Element source, boolean isFluidLayout) {
    super(source);

    DOM.setStyleAttribute(getElement(), "whiteSpace", "pre-line");
    DOM.setStyleAttribute(getElement(), "padding", "5px");
    DOM.setStyleAttribute(getElement(), "textAlign", "left");

    // tamTexto stays null when the attribute is absent, which skips the font sizing below.
    if (source.hasAttribute("tamTexto")) {
      tamTexto = source.getAttribute("tamTexto");
    }

    simplePanel = new FlowPanel();
    simplePanel.setHeight("100%");
    simplePanel.setWidth("100%");

    // Evita que a div se expanda para fora do portlet.
    if(isFluidLayout){
      DOM.setStyleAttribute(getElement(), "boxSizing", "border-box");
      DOM.setStyleAttribute(simplePanel.getElement(), "overflow", "auto");
    }

    label = new HTML();
    simplePanel.add(label);
    
    // Hides the label up front when the source has a label element whose value is empty, matching
    // what updateControls does later.
    if (source.getElementsByTagName("label").getLength() > 0 && XMLUtils.getNodeValue(source.getElementsByTagName("label").item(0)).isEmpty()) {
      label.setVisible(false);
    }
    
    valueField = new HTML();
    valueField.setStyleName("GadgetSimpleValue");
    
    // Wires the handler only if a click element exists in the source. Which event fires is decided
    // from refreshData at click time.
    if (source.getElementsByTagName("on-click").getLength() > 0 || source.getElementsByTagName("on-click-launcher").getLength() > 0) {
      valueField.addClickHandler(buildClickHandler());
      valueField.addStyleDependentName("HasClick");

      FastClickUtil.enableFastClick(valueField);
    }
    
    valueField.getElement().getStyle().setWidth(100, Style.Unit.PCT);
    
    simplePanel.add(valueField);
    
    add(simplePanel);
    
    // The value is read as whole pixels, so "14" gives 14px. A non-numeric value makes
    // Integer.parseInt throw while the gadget is being built.
    if (tamTexto != null) {
      label.getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
      valueField.getElement().getStyle().setFontSize(Integer.parseInt(tamTexto), Style.Unit.PX);
    }
  }
  
  @Override
  public void updateControls() {
    // Until refreshData is set, the label and value keep their previous content.
    if (refreshData != null) {
      String strLabel = XMLUtils.getNodeValue(refreshData.getElementsByTagName("label").item(0));
      
      // A label "Total" is shown as "Total:". An empty label is hidden and set to an empty string.
      if (!strLabel.isEmpty()) {
        label.setVisible(true);
        strLabel = strLabel + ":";
      } else {
        label.setVisible(false);
      } 
      
      label.setHTML(SimpleHtmlSanitizer.sanitizeHtml(strLabel));
      valueField.setHTML(SimpleHtmlSanitizer.sanitizeHtml(XMLUtils.getNodeValue(refreshData.getElementsByTagName("value-field").item(0))));
    }
  }
  
  private ClickHandler buildClickHandler() {
    return new ClickHandler() {	
      @Override
      public void onClick(ClickEvent event) {
        // If refreshData has both elements, on-click wins. If it has neither, the click does
        // nothing.
        if (XMLUtils.hasChild(refreshData, "on-click")) {
          fireEvent(new GadgetClickEvent(XMLUtils.getFirstChild(refreshData, "on-click")));
        } else if (XMLUtils.hasChild(refreshData, "on-click-launcher")) {
          fireEvent(new GadgetClickLauncherEvent(XMLUtils.getFirstChild(refreshData, "on-click-launcher")));
        }
      }
    };
  }

  @Override
  public Widget getGadgetIcon() {
     // Uses the "simplevalue" key for the shared icon lookup.
     return getGadgetIcon("simplevalue");
  }
}
