/*
 * Button whose HTML is the icon image followed, when text is given, by that text escaped inside an
 * IconButton-text span; the one-argument constructor passes null, so only the icon shows.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;

public class IconButton extends Button {

	public IconButton(ImageResource icon) {
		this(icon, null);
	}

	public IconButton(ImageResource icon, String text) {
		addStyleName("IconButton");
		SafeHtmlBuilder html = new SafeHtmlBuilder();
		html.append(AbstractImagePrototype.create(icon).getSafeHtml());
		if (text != null) {
			html.appendHtmlConstant("<span class=\"IconButton-text\">").appendEscaped(text).appendHtmlConstant("</span>");
		}
		setHTML(html.toSafeHtml());
	}

}
