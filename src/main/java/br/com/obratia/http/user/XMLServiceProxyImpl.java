/*
 * Wraps service calls in an XML envelope and dispatches the XML replies. onRequest places the
 * request data and the ids of every registered client event into a serviceRequest document.
 * onResponse reads the reply's status to choose a callback, message or login action. It then runs
 * any registered handler whose client event id appears in the reply. The id-to-handler map is
 * static, so addClientEvent and removeClientEvent affect every later request and response.
 */
package br.com.obratia.http.user;

import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.http.client.Response;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementacao correspondente a {@link XMLServiceProxy}
 * 
 */
public class XMLServiceProxyImpl extends ServiceProxyBase implements XMLServiceProxy {

	/**
	 * Static and shared by every instance: each request lists all ids registered here, and replies
	 * reach only the ids still present.
	 */
	private static final Map<String, ClientEventHandler> clientEventsByID = new HashMap<>();

	/**
	 * The request has the shape serviceRequest(serviceName) > requestBody > [payload] +
	 * clientEventList, and it is returned serialized; with null requestData the body holds only
	 * the event list.
	 */
	@Override
	protected String onRequest(Object requestData, ServiceProxyRequestBuilder builder) {
		Document doc = XMLParser.createDocument();

		Element serviceRequest = doc.createElement("serviceRequest");
		serviceRequest.setAttribute("serviceName", builder.getServiceName());

		Element requestBody = doc.createElement("requestBody");

		if (requestData != null) {
			// Document is tested before Node because a GWT Document is itself a Node; only its
			// root element is appended, not the document wrapper.
			if (requestData instanceof Document) {
				Node nodeData = ((Document) requestData).getDocumentElement();
				requestBody.appendChild(nodeData);
			} else if (requestData instanceof Node) {
				requestBody.appendChild((Node) requestData);
			} else if (requestData instanceof NodeList) {
				NodeList nodes = (NodeList) requestData;
				// Relies on each append moving the node out of its source list, so the list
				// shrinks and item(0) is the next node each pass; three nodes take three passes.
				while (nodes.getLength() > 0) {
					requestBody.appendChild(nodes.item(0));
				}
			} else {
				throw new IllegalArgumentException(
						"N\u00e3o \u00e9 poss\u00edvel fazer uma chamada XML com um request data do tipo " + requestData.getClass().getName() + ". Utilize " + Node.class.getName() + " ou " + NodeList.class.getName() + ".");
			}
		}

		Element listClientEvents = doc.createElement("clientEventList");
		for (String clientEventId : clientEventsByID.keySet()) {
			Element clientEventElement = doc.createElement("clientEvent");
			clientEventElement.appendChild(doc.createTextNode(clientEventId));
			listClientEvents.appendChild(clientEventElement);
		}

		requestBody.appendChild(listClientEvents);

		serviceRequest.appendChild(requestBody);

		doc.appendChild(serviceRequest);

		return doc.toString();
	}

	/**
	 * Only an HTTP 200 is handled; any other status returns without calling the callback. The
	 * status attribute must parse as an int, or parseInt throws NumberFormatException.
	 */
	@Override
	protected <T> void onResponse(Response response, ServiceProxyBase.Callback<T> callback) throws ServiceProxyException {
		if (response.getStatusCode() == Response.SC_OK) {
			Document doc = XMLParser.parse(response.getText());
			Element responseElem = doc.getDocumentElement();
			Element responseBody = (Element) responseElem.getElementsByTagName("responseBody").item(0);
			int status = Integer.parseInt(responseElem.getAttribute("status"));
			String serviceName = responseElem.getAttribute("serviceName");

			String statusMessage = null;
			NodeList statusMessageNodes = responseElem.getElementsByTagName("statusMessage");
			if (statusMessageNodes != null && statusMessageNodes.getLength() > 0) {
				statusMessage = statusMessageNodes.item(0).getFirstChild().getNodeValue();
				try {
					// The message arrives Base64-encoded; if ISO-8859-1 were unsupported, the
					// still-encoded text would be kept.
					statusMessage = new String(Base64.decode(statusMessage), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					// Ignora se não conseguir dar um encoding na mensagem ;)
				}
			}

			// Statuses 1 and 2 pass the responseBody element (null when absent) to the callback,
			// and 2 shows an info message first. Statuses 0 and 5 show an error, and only 0 adds
			// the tsError code and level. Status 3 goes to login. Status 4 or any other value
			// calls nothing.
			switch (status) {
			case 0:
				String tsErrorCode = processTroubleshootingErrorCode(responseElem);
				String errorLevel = processTroubleshootingErrorLevel(responseElem);
				showError(callback, statusMessage, true, tsErrorCode, errorLevel);
				trackAnalyticsEvent(serviceName, "error_msg", statusMessage);
				break;
			case 1:
				callback.onResult((T) responseBody);
				break;
			case 2:
				MessageUtils.showInfo(statusMessage, true, false);
				callback.onResult((T) responseBody);
				break;
			case 3:
				goToLogin();
				break;
			case 5:
				showError(callback, statusMessage, false, null, null);
				trackAnalyticsEvent(serviceName, "alert_msg", statusMessage);
				break;
			default:
				break;
			}

			// Client events run after the switch whatever the status, so handlers fire even on an
			// error reply; each clientEvents element must wrap a clientEvent whose first child is
			// what the handler receives.
			if (responseElem.getElementsByTagName("clientEvents") != null) {
				NodeList clientEvents = responseElem.getElementsByTagName("clientEvents");

				for (int i = 0; i < clientEvents.getLength(); i++) {
					Element clientEvent = (Element) clientEvents.item(i).getFirstChild();

					String clientEventID = clientEvent.getAttribute("id");
					if (clientEventsByID.containsKey(clientEventID)) {

						Element eventElement = (Element) clientEvent.getChildNodes().item(0);
						clientEventsByID.get(clientEventID).onEvent(eventElement);

					}
				}
			}

		}

	}

	@Override
	public void addClientEvent(String clientEventID, ClientEventHandler clientEvent) {
		clientEventsByID.put(clientEventID, clientEvent);
	}

	@Override
	public void removeClientEvent(String clientEventID) {
		clientEventsByID.remove(clientEventID);
	}

	@Override
	public void call(String service, XMLCallback callback) {
		// Overloads without config pass 1.
		super.call(service, null, callback, 1);
	}

	@Override
	public void call(String service, XMLCallback callback, int config) {
		super.call(service, null, callback, config);
	}

	@Override
	public void call(String service, Node requestData, XMLCallback callback) {
		super.call(service, requestData, callback, 1);
	}

	@Override
	public void call(String service, Node requestData, XMLCallback callback, int config) {
		super.call(service, requestData, callback, config);
	}

	@Override
	public void call(String service, NodeList requestData, XMLCallback callback) {
		super.call(service, requestData, callback, 1);
	}

	@Override
	public void call(String service, NodeList requestData, XMLCallback callback, int config) {
		super.call(service, requestData, callback, config);
	}

	/**
	 * Uses the first tsError anywhere under the response element; null when there is none.
	 */
	private String processTroubleshootingErrorCode(Element responseElem) {
		String troubleshootingErrorCode = null;
		NodeList nodeError = responseElem.getElementsByTagName("tsError");
		if (nodeError != null && nodeError.getLength() > 0) {
			Element tsErrorElem = (Element) nodeError.item(0);
			troubleshootingErrorCode = StringUtils.getEmptyAsNull(tsErrorElem.getAttribute("tsErrorCode"));
		}
		return troubleshootingErrorCode;
	}

	private String processTroubleshootingErrorLevel(Element responseElem) {
		String troubleShootingErrorLevel = null;
		NodeList nodeError = responseElem.getElementsByTagName("tsError");
		if (nodeError != null && nodeError.getLength() > 0) {
			Element tsErrorElem = (Element) nodeError.item(0);
			troubleShootingErrorLevel = StringUtils.getEmptyAsNull(tsErrorElem.getAttribute("tsErrorLevel"));
		}
		return troubleShootingErrorLevel;
	}
}
