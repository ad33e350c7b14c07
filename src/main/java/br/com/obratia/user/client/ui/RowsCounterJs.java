/*
 * Shows a row total with an arrow like the paged counter, but it is updated by direct calls and
 * also marks when a query result was cut to a limit. When the result is limited, the label gets
 * alert styles and blinks. Once a click target is registered with ClickButton, a click asks
 * whether to export all rows as a spreadsheet. Confirming builds an XML request from the grid
 * element and the navigation data and calls a server service. The returned file key is then opened
 * in a viewer, in a new browser window on desktop or in a modal iframe popup on mobile.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.dashboard.NavigationData;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

import java.util.Map;

public class RowsCounterJs extends Composite {

	/**
	 * Shared by every instance and created through GWT deferred binding.
	 */
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	private Frame iframe;	
	private TitlePopup popup;
	private PopupPanel popupWaitMessage;
	private Element source;
	// TODO: Colocar num componente separado ao inves de duplicar
	// #########################################
	private HTML lblTotal;
	private HTML arrow;
	/**
	 * Repeating blink timer, kept so a later update can cancel it before another one starts.
	 */
	Timer fadeIn;
	/**
	 * Counts blink ticks over the life of the instance.
	 */
	private int countFade = 0;
	/**
	 * Non-zero only while the shown total is limited; onBrowserEvent offers the export only then.
	 */
	private int lastValueLimited = 0;
	private NavigationData navigationData;
	// #########################################

	public RowsCounterJs(int total) {
		VerticalPanel content = new VerticalPanel();
		lblTotal = new HTML();
		lblTotal.addStyleName("RowsCounter RowsCounterJs");
		arrow = new HTML();
		arrow.addStyleName("RowsCounter-Arrow RowsCounterJs");
		this.updateDisplay(total, 0);
		content.add(lblTotal);
		content.add(arrow);
		content.setCellHorizontalAlignment(lblTotal, HasHorizontalAlignment.ALIGN_RIGHT);
		content.setCellHorizontalAlignment(arrow, HasHorizontalAlignment.ALIGN_RIGHT);
		initWidget(content);
	}

	public void updateDisplay(int total) {
		this.updateDisplay(total, 0);
	}

	/**
	 * A positive limit takes precedence over the total for the tooltip, e.g. total 500 with limit
	 * 500 shows label "500" with the limit message. With limit 0 the tooltip gives the count in
	 * words, e.g. 1 gives "1 registro".
	 */
	public void updateDisplay(int total, int limit) {

		String title = "";
		if (limit > 0) {
			rowsLimited(true);
			lastValueLimited = limit;
			title = "A consulta foi limitada a " + limit + " linhas. \nClique para exportar como planilha";
		} else {
			rowsLimited(false);
			lastValueLimited = 0;
			if (total == 0) {
				title = "Nenhum registro";
			} else if (total == 1) {
				title = "1 registro";
			} else {
				title = total + " registros";
			}
		}

		lblTotal.setHTML(String.valueOf(total));
		lblTotal.setTitle(title);
	}

	private void rowsLimited(boolean limited) {
		// Any earlier blink timer is stopped first so two repeating timers never run at once.
		if (fadeIn != null) {
			fadeIn.cancel();
		}
		if (limited) {
			// Limitou
			lblTotal.addStyleName("RowsCounterAlert");
			arrow.addStyleName("RowsCounterAlert");

			// Every 1500 ms the show style is added. While the tick count is at most seven, that
			// style is removed again 750 ms later, which gives a blink. Once the count passes
			// seven the timer cancels itself, and the show style stays on.
			fadeIn = new Timer() {
				@Override
				public void run() {
					// Adicionar mais um efeito de animação informando a limitação
					countFade++;
					lblTotal.addStyleName("RowsCounterAlertShow");
					if (countFade <= 7) {
						Timer fadeOut = new Timer() {
							@Override
							public void run() {
								lblTotal.removeStyleName("RowsCounterAlertShow");
							}
						};
						fadeOut.schedule(750);
					} else {
						cancel();
					}
				}
			};
			fadeIn.scheduleRepeating(1500);
		} else {
			// Não limitou
			lblTotal.removeStyleName("RowsCounterAlert");
			lblTotal.removeStyleName("RowsCounterAlertShow");
			arrow.removeStyleName("RowsCounterAlert");
		}
	}

	/**
	 * Stores the grid element and navigation data used by the export and subscribes this widget to
	 * click events so onBrowserEvent receives them; until this is called, clicks do nothing here.
	 */
	public void ClickButton(Element source, NavigationData navigationData) {
		this.source = source;
		this.navigationData = navigationData;
		sinkEvents(Event.ONCLICK);
	}

	@Override
	public void onBrowserEvent(Event e) {
		super.onBrowserEvent(e);
		if (DOM.eventGetType(e) == Event.ONCLICK) {
			// Clicks act only while a limit is recorded, and answering no or cancel does nothing.
			if (lastValueLimited > 0) {
				MessageUtils.showConfirm("Exportar como planilha", "Exportar planilha com todos os dados desconsiderando a limitação?",
						new MessageUtils.ConfirmHandler() {
							
							@Override
							public void onYes() {
								processRows(source, navigationData);
							}
							
							@Override
							public void onNo() {
							}
							
							@Override
							public void onCancel() {
							}
						});
			}
		}
	}

	/**
	 * Sends a parameters element whose attributes come from the source element's nuGadget and id
	 * attributes and from the navigation level id and path. It holds one parameter child per
	 * prompt parameter and one per click parameter.
	 */
	private void processRows(Element source, NavigationData navigationData) {

		Document doc = XMLParser.createDocument();

		Map<String, Object> parameters = navigationData.promptParams;

		Element paramsElem = doc.createElement("parameters");
		paramsElem.setAttribute("NUGADGET", source.getAttribute("nuGadget"));
		paramsElem.setAttribute("LEVEL-ID", navigationData.levelId);
		paramsElem.setAttribute("LEVEL-PATH", navigationData.path);
		paramsElem.setAttribute("GRID-ID-EXPORT", source.getAttribute("id"));
		paramsElem.setAttribute("REPLACE-TAG", "true");
		paramsElem.setAttribute("DATE-UTC", "true");

		Element promptParamsElem = doc.createElement("prompt-parameters");

		// Prompt values are written with toString; a null value leaves its parameter element
		// empty, but the element is still added.
		if (parameters != null) {
			for (String pParamId : parameters.keySet()) {
				Element parameter = doc.createElement("parameter");
				parameter.setAttribute("id", pParamId);
				Object value = parameters.get(pParamId);
				if (value != null) {
					parameter.appendChild(doc.createTextNode(value.toString()));
				}
				promptParamsElem.appendChild(parameter);
			}
		}

		paramsElem.appendChild(promptParamsElem);

		Element onCLickParamsElem = doc.createElement("onclick-parameters");

		// Click parameter values are read through isString().stringValue(), so each is expected to
		// hold a string.
		if (navigationData.onCLickParams != null) {
			for (String onCLickParamId : navigationData.onCLickParams.keySet()) {
				Element parameter = doc.createElement("parameter");
				parameter.setAttribute("id", onCLickParamId);
				parameter.appendChild(doc.createTextNode(navigationData.onCLickParams.get(onCLickParamId).isString().stringValue()));
				onCLickParamsElem.appendChild(parameter);
			}
		}

		paramsElem.appendChild(onCLickParamsElem);

		serviceProxy.call("DynaGadgetBuilderSP.resolveGadgetLevel", paramsElem, new XMLCallback() {

			@Override
			public void onResult(Element response) {

				// The response's chaveXLS child carries the file key in its valor attribute, and
				// the key is appended to the viewer URL.
				String chave = XMLUtils.getFirstChild(response, "chaveXLS").getAttribute("valor");

				showPopup("Planilha", "/mge/visualizadorArquivos.mge?chaveArquivo=" + chave);
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		});
	}

	private void showPopup(String title, String url) {

		// Desktop browsers get a separate window, and only mobile uses the in-page popup.
		if (!UserAgentUtils.isMobile()) {
			openNewWindow(title, url);
			return;
		}

		// The iframe, the popup and the window resize handler are created on the first mobile
		// export and reused afterwards, so the resize handler is registered only once.
		if (iframe == null) {
			iframe = new Frame();

			popup = new TitlePopup();
			popup.setWidget(iframe);
			popup.setAutoHideEnabled(false);
			popup.setGlassEnabled(true);
			popup.setModal(true);
			// Closing the popup hides the wait message if one exists.
			popup.addCloseHandler(new CloseHandler<PopupPanel>() {

				@Override
				public void onClose(CloseEvent<PopupPanel> event) {
					removePopUpInformativo();
				}
			});

			Window.addResizeHandler(new ResizeHandler() {

				@Override
				public void onResize(ResizeEvent event) {
					iframe.setWidth(event.getWidth() - 100 + "px");
					iframe.setHeight(event.getHeight() - 100 + "px");
				}
			});
		}

		// On each call the iframe is sized 100 px smaller than the window, e.g. a 1280 by 800
		// window gives 1180 by 700; the resize handler keeps the same margin.
		iframe.setWidth((Window.getClientWidth() - 100) + "px");
		iframe.setHeight((Window.getClientHeight() - 100) + "px");
		iframe.setUrl(url);

		popup.setTitle(title);

		popup.center();
	}

	private void openNewWindow(String title, String url) {

		// The new window is 50 px smaller than the current one in each direction, e.g. 1280 by 800
		// gives width=1230px,height=750px, placed 10 px from the top left.
		int width = Window.getClientWidth() - 50;
		int height = Window.getClientHeight() - 50;

		StringBuffer sb = new StringBuffer();

		sb.append("width=").append(width).append("px,");
		sb.append("height=").append(height).append("px,");
		sb.append("top=10,left=10,scrollbars=no,resizable=no,toolbar=no,status=no,menubar=no");

		Window.open(getUrlString(url), "_blank", sb.toString());
	}

	/**
	 * Returns the path unchanged.
	 */
	public static String getUrlString(String path) {
		return path;
	}

	@SuppressWarnings("unused")
	private void showPopupInformativo() {

		if (popupWaitMessage == null) {
			popupWaitMessage = MessageUtils.waitMessage("Processando dados...");
		}

		popupWaitMessage.center();
	}

	public void removePopUpInformativo() {
		if (popupWaitMessage != null) {
			popupWaitMessage.hide();
		}
	}
}
