/*
 * Builds a static HTML table of 96 columns and adds a page script to the document body for that
 * markup. The markup holds one header row and one row template whose attributes and {{ }}
 * placeholders this class never fills itself.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.ScriptElement;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;

public class SimpleDataGrid extends SimplePanel {

	public SimpleDataGrid() {
		StringBuffer html = new StringBuffer();
		html.append("<table style=\"width:100%;height:100%;\" class=\"table table-striped\" md-virtual-repeat-container ng-show=\"showDataGrid\">");
		html.append("	<tbody style=\"display: block;height: 100%;\">");
		html.append("		<tr>");
		// Header cells are numbered from 0, so they read "Coluna 0" to "Coluna 95".
		for (int i = 0; i < 96; i++) {
			html.append("<th style=\"white-space: nowrap;\">Coluna " + i + "</th>");
		}
		html.append("		</tr>");
		html.append("		<tr md-virtual-repeat=\"item in dynamicItems\">");
		// Every data cell carries the same placeholder, so the template row has 96 identical
		// cells, one under each header.
		for (int i = 0; i < 96; i++) {
			html.append("		<td style=\"white-space: nowrap;\">{{ item.nome }}</td>");
		}
		html.append("		</tr>");
		html.append("	</tbody>");
		html.append("</table>");

		HTML grid = new HTML();
		grid.setHTML(html.toString());
		grid.setWidth("100%");
		grid.setHeight("100%");
		this.add(grid);

		Document doc = Document.get();
		BodyElement body = doc.getBody();
		Element selector = querySelector("script[src='js/test-grid.js']");
		// Looking up a script with this exact src first means a second grid on the same page does
		// not add the script again.
		if (selector == null) {
			ScriptElement script = doc.createScriptElement();
			script.setType("text/javascript");
			script.setSrc("js/test-grid.js");
			body.appendChild(script);
		}
	}

	/**
	 * Return the first element that matches the CSS selector
	 *
	 * @param selector
	 *            CSS selector to match
	 * @return the first Element matching the provided selector, or null
	 */
	public final native Element querySelector(String selector) /*-{
	    return $doc.querySelector(selector);
    }-*/;
}
