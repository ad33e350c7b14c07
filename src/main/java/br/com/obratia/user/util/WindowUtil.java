/*
 * Opens a URL in a popup named "pop", sized 50 pixels under the current client area each way, with
 * scrollbars, resizing and browser bars off.
 */
package br.com.obratia.user.util;

import com.google.gwt.user.client.Window;

public class WindowUtil {

	public static void open(String url) {
		// For example, a 1280x800 client area gives width=1230,height=750.
		int width = Window.getClientWidth() - 50;
		int height = Window.getClientHeight() - 50;

		StringBuffer features = new StringBuffer();

		features.append("width=").append(width).append(",");
		features.append("height=").append(height).append(",");
		features.append("scrollbars=no,");
		features.append("resizable=no,");
		features.append("toolbar=no,");
		features.append("status=no,");
		features.append("menubar=no");

		// Reusing the window name "pop" loads later URLs into the same popup rather than opening
		// another.
		Window.open(url, "pop", features.toString());
	}

}
