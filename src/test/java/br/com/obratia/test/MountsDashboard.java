package br.com.obratia.test;

import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalChart;
import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalSimulador;
import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalSimulador.CicloOperacionalData;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

public class MountsDashboard {

	/**
	 * Returns the simulator and the cycle chart wired to each other for the name
	 * "CicloOperacionalSimulador"; any other name gives null.
	 */
	public static Widget mount(String name) {
		if ("CicloOperacionalSimulador".equals(name)) {
			// o simulador num painel que repassa o redimensionamento, como na janela do gadget, e o gráfico do ciclo
			// ao lado: o que se digita no simulador redesenha o gráfico, o que se arrasta no gráfico volta ao simulador
			final CicloOperacionalSimulador simulador = new CicloOperacionalSimulador();
			final CicloOperacionalChart grafico = new CicloOperacionalChart();
			final Label resultado = new Label();
			resultado.getElement().setId("ciclo-resultado");
			// Typing in the simulator redraws the chart and writes both values to #ciclo-resultado
			// in the form "CO=<co> CF=<cf>".
			simulador.setChangeHandler(new AsyncCallback<CicloOperacionalData>() {
				@Override
				public void onSuccess(CicloOperacionalData data) {
					resultado.setText("CO=" + data.co + " CF=" + data.cf);
					grafico.refresh(data);
				}

				// Failures are ignored, so the label keeps the last values that arrived.
				@Override
				public void onFailure(Throwable caught) {
				}
			});
			// This is the reverse direction: a drag on the chart pushes the data back into the
			// simulator. It writes the label in the same format, so a test reads one place
			// whichever side changed.
			grafico.setChangeHandler(new AsyncCallback<CicloOperacionalData>() {
				@Override
				public void onSuccess(CicloOperacionalData data) {
					resultado.setText("CO=" + data.co + " CF=" + data.cf);
					simulador.refresh(data, false);
				}

				@Override
				public void onFailure(Throwable caught) {
				}
			});
			// The simulator gets a fixed 600x300 box, and the chart is given the same 600px width
			// below.
			SimpleLayoutPanel painel = new SimpleLayoutPanel();
			painel.setSize("600px", "300px");
			painel.setWidget(simulador);
			grafico.setWidth("600px");
			FlowPanel raiz = new FlowPanel();
			raiz.add(painel);
			raiz.add(resultado);
			raiz.add(grafico);
			return raiz;
		}
		return null;
	}
}
