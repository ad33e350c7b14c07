package br.com.obratia.user.client.ui.layout;

import com.google.gwt.dom.client.Element;

public class ComputedStyleImpl {

  /**
   * Returns the browser's computed value, or an empty string when it is null or undefined.
   */
  public native String getProperty(Element elem, String propName) /*-{
    var value = $wnd.document.defaultView.getComputedStyle(elem, null)[propName];
    return (value == null) ? "" : value;
  }-*/;

}
