package br.com.obratia.test;

import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalSimulador;
import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalSimulador.CicloOperacionalData;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

public class MountsDashboard {

	public static Widget mount(String name) {
		if ("CicloOperacionalSimulador".equals(name)) {
			// o simulador num painel que repassa o redimensionamento, como na janela do gadget
			CicloOperacionalSimulador simulador = new CicloOperacionalSimulador();
			final Label resultado = new Label();
			resultado.getElement().setId("ciclo-resultado");
			simulador.setChangeHandler(new AsyncCallback<CicloOperacionalData>() {
				@Override
				public void onSuccess(CicloOperacionalData data) {
					resultado.setText("CO=" + data.co + " CF=" + data.cf);
				}

				@Override
				public void onFailure(Throwable caught) {
				}
			});
			SimpleLayoutPanel painel = new SimpleLayoutPanel();
			painel.setSize("600px", "300px");
			painel.setWidget(simulador);
			FlowPanel raiz = new FlowPanel();
			raiz.add(painel);
			raiz.add(resultado);
			return raiz;
		}
		return null;
	}
}
