/*
 * Renders a clickable text cell's value inside a span with the ClickableCellText class, so styles
 * can show it as a link; a null value writes nothing at all.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.cell.client.ClickableTextCell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Célula de texto clicável, mostrada como link.
 */
public class ClickableCellText extends ClickableTextCell {

	@Override
	protected void render(Context context, SafeHtml value, SafeHtmlBuilder sb) {
		if (value != null) {
			sb.appendHtmlConstant("<span class=\"ClickableCellText\">").append(value).appendHtmlConstant("</span>");
		}
	}

}
