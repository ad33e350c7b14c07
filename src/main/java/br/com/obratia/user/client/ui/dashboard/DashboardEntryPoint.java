package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.http.user.ServiceProxyConfig;
import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

/**
 * Início do dashboard: faz o papel da área de trabalho, que cria o DashboardView,
 * informa o número do dashboard e lhe entrega o layout lido do servidor.
 */
public class DashboardEntryPoint implements EntryPoint {

	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);

	public void onModuleLoad() {
		final DashboardView view = new DashboardView();
		// Dashboard 1 is used when nuDsb is absent. A non-numeric value throws here, before the
		// view is added.
		final int nuDsb = Integer.parseInt(Window.Location.getParameter("nuDsb") != null ? Window.Location.getParameter("nuDsb") : "1");
		view.setNuDashboard(nuDsb);
		// no modo popup (?appMode=true) os parâmetros não ficam na barra lateral: a área de trabalho a esconde
		view.setVisibleCompactBar(!"true".equalsIgnoreCase(Window.Location.getParameter("appMode")));
		// The view is shown first and gets its layout when the reply arrives.
		RootLayoutPanel.get().add(view);

		Element params = XMLParser.createDocument().createElement("parameters");
		params.setAttribute("NUDSB", String.valueOf(nuDsb));
		// Requested with NOT_SHOW_WAITING.
		serviceProxy.call("DynaGadgetBuilderSP.getDashboardLayout", params, new XMLCallback() {
			@Override
			public void onResult(Element response) {
				// Only the layout child of the reply is handed to the view.
				view.setValue(XMLUtils.getFirstChild(response, "layout"));
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, ServiceProxyConfig.NOT_SHOW_WAITING);
	}
}
