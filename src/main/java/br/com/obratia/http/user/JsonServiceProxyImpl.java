/*
 * Sends JSON requests and dispatches JSON replies by their status field. ServiceProxyBase.call
 * builds the URL through getUriServiceBroker, turns the payload into text with onRequest and
 * passes each HTTP 200 reply to onResponse. The public call overloads only fill in the default
 * config or a null body. Client events are not supported, and both methods for them always throw.
 */
package br.com.obratia.http.user;

import br.com.obratia.user.util.MessageUtils;

import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

public class JsonServiceProxyImpl extends ServiceProxyBase implements JsonServiceProxy {
	
	@Override
	protected String getContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	protected String getUriServiceBroker(String module, String serviceName) {
		String url = super.getUriServiceBroker(module, serviceName);
		// These parameters ask the broker for JSON output and are appended after the counter and
		// application parameters of the base template.
		url += "&outputType=json&preventTransform=false";
		return url;
	}
	
	@Override
	protected String onRequest(Object requestData, ServiceProxyRequestBuilder builder) {
		// The body is nested under requestBody beside the service name taken from the builder, for
		// example {"serviceName":"Save","requestBody":{...}}.
		JSONObject requestBody = (JSONObject) requestData;
		JSONObject request = new JSONObject();
		request.put("serviceName", new JSONString(builder.getServiceName()));
		request.put("requestBody", requestBody);
		return request.toString();
	}
	
	@Override
	protected <T> void onResponse(Response response, Callback<T> callback) throws ServiceProxyException {
		// Only 200 replies are parsed here; for other codes call does not reach this method.
		if (response.getStatusCode() == 200) {
			JSONValue jsonValue = JSONParser.parseLenient(response.getText());
			JSONObject jsonResponse = jsonValue.isObject();
			String serviceName = jsonResponse.get("serviceName") != null ? jsonResponse.get("serviceName").isString().stringValue() : null;
			String statusMessage = jsonResponse.get("statusMessage") != null ? jsonResponse.get("statusMessage").isString().stringValue() : null;
			// status is read as a JSON string and parsed. When it is absent it becomes 0, which is
			// STATUS_ERROR. Codes with no case below, such as STATUS_SERVICE_CANCELED, reach no
			// callback.
			int status = jsonResponse.get("status") != null ? Integer.parseInt(jsonResponse.get("status").isString().stringValue()) : 0;
			switch (status) {
			case ServiceProxyBase.STATUS_ERROR:
				// Plain errors may offer the report dialog (true), while business errors at 187
				// pass false and never do.
				showError(callback, statusMessage, true, null, null);
				if(serviceName != null) {
					trackAnalyticsEvent(serviceName,"error_msg",statusMessage);
				}
				break;
			case ServiceProxyBase.STATUS_OK:
				callback.onResult((T) jsonResponse);
				break;
			case ServiceProxyBase.STATUS_INFO:
				if (statusMessage != null) {
					MessageUtils.showInfo(statusMessage, true);
				}
				callback.onResult((T) jsonResponse);
				break;
			case ServiceProxyBase.STATUS_TIMEOUT:
				// A session timeout sends the user to the login page, and the callback is not
				// called.
				goToLogin();;
				break;
			case ServiceProxyBase.STATUS_ERROR_BUSINESS:
				showError(callback, statusMessage, false, null, null);
				trackAnalyticsEvent(serviceName, "alert_msg", statusMessage);
				break;
			}
		}
	}
	@Override
	public void addClientEvent(String clientEventID, ClientEventHandler clientEvent) {
		throw new IllegalStateException("Client Event ainda n\u00e3o foi implementado em chamadas JSON no GWT.");
	}
	@Override
	public void removeClientEvent(String clientEventID) {
		throw new IllegalStateException("Client Event ainda n\u00e3o foi implementado em chamadas JSON no GWT.");
	}
	
	@Override
	public void call(String service, JsonCallback callBack) {
		// Without a config the default SHOW_WAITING is used, and null is passed as the payload.
		super.call(service, null, callBack, ServiceProxyConfig.DEFAULT);
	}
	
	@Override
	public void call(String service, JsonCallback callBack, int config) {
		super.call(service, null, callBack, config);
	}	
	
	@Override
	public void call(String service, JSONObject requestData, JsonCallback callBack) {
		super.call(service,requestData, callBack, ServiceProxyConfig.DEFAULT);
	}

	@Override	
	public void call(String service, JSONObject requestData, JsonCallback callBack, int config) {
		super.call(service, requestData, callBack, config);
	}
	
}
