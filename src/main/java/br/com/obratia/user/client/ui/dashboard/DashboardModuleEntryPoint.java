/*
 * Shows a dashboard module's parameters as an escaped two-column table. Parameters arrive either
 * as Base64-encoded JSON in the history token, read at load and on every token change, or as a
 * JSON string passed to the global dashboardModuleSetParams function. Both routes end in
 * setParams, which stores the JSON in the module and rebuilds the whole table from it.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.user.util.Base64;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;

/**
 * Página do gadget "loader": cria o DefaultDashboardModule e mostra os valores dos
 * parâmetros que o gadget lhe passa (no endereço ou por dashboardModuleSetParams).
 */
public class DashboardModuleEntryPoint implements EntryPoint {

	private DefaultDashboardModule module;
	private HTML view = new HTML();

	public void onModuleLoad() {
		module = new DefaultDashboardModule();
		view.setStyleName("DashboardModule-Params");
		RootPanel.get().add(view);
		exportSetParams(this);
		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				readToken(event.getValue());
			}
		});
		readToken(History.getToken());
	}

	private void readToken(String token) {
		// Only the token part before the first slash is decoded; when that part is empty, the
		// module's current parameters, if any, are shown again.
		int end = token.indexOf('/');
		String encoded = end > -1 ? token.substring(0, end) : token;
		if (!encoded.isEmpty()) {
			setParams(new String(Base64.decode(encoded)));
		} else if (module.getParams() != null) {
			setParams(module.getParams().toString());
		}
	}

	private void setParams(String json) {
		module.setParams(json);
		StringBuilder html = new StringBuilder("<table>");
		for (String key : module.getParams().keySet()) {
			// String values are shown without their JSON quotes; other values use their JSON text.
			html.append("<tr><td class=\"param-id\">").append(SafeHtmlUtils.htmlEscape(key)).append("</td><td class=\"param-value\">")
				.append(SafeHtmlUtils.htmlEscape(module.getParams().get(key).isString() != null ? module.getParams().get(key).isString().stringValue() : module.getParams().get(key).toString()))
				.append("</td></tr>");
		}
		view.setHTML(html.append("</table>").toString());
	}

	/**
	 * $entry wraps the callback so GWT's uncaught-exception handling also covers calls from page
	 * script.
	 */
	private native void exportSetParams(DashboardModuleEntryPoint ep) /*-{
		$wnd.dashboardModuleSetParams = $entry(function(json) {
			ep.@br.com.obratia.user.client.ui.dashboard.DashboardModuleEntryPoint::setParams(Ljava/lang/String;)(json);
		});
	}-*/;
}
