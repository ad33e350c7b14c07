package br.com.obratia.user.util;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tira o atraso do clique em telas de toque, com a FastClick (fastclick.js) carregada na página.
 */
public class FastClickUtil {

	public static void enableFastClick(Widget widget) {
		attach(widget.getElement());
	}

	private static native void attach(Element element) /*-{
		$wnd.FastClick.attach(element);
	}-*/;
}
