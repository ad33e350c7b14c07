/*
 * Shared engine behind the XML and JSON proxies. It turns a service reference into a broker URL
 * and sends a POST, either asynchronously through RequestBuilder or synchronously through a raw
 * XMLHttpRequest. The reply goes to the subclass's onResponse, while subclasses supply the content
 * type, the body text and the reply parsing. The instance keeps a per-request counter and
 * reference counts for the wait popup and loading bar, so overlapping calls share one indicator. A
 * registry of cancelable callbacks decides whether a late reply is still delivered.
 */
package br.com.obratia.http.user;

import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.util.AnalyticsTracker;
import br.com.obratia.user.util.MessageUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.http.client.Header;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.xhr.client.XMLHttpRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ServiceProxyBase {

	/**
	 * Values matched against the status field that subclasses read from each reply.
	 */
	protected static final int STATUS_ERROR = 0;
	protected static final int STATUS_OK = 1;
	protected static final int STATUS_INFO = 2;
	protected static final int STATUS_TIMEOUT = 3;
	protected static final int STATUS_SERVICE_CANCELED = 4;
	protected static final int STATUS_ERROR_BUSINESS = 5;

	/**
	 * Error levels compared in showError to choose between the warning and error troubleshooting
	 * dialogs.
	 */
	protected static final String STATUS_TS_ERROR_LEVEL = "1";
	protected static final String STATUS_TS_WARNING_LEVEL = "2";
	public static final String DEFAULT_TS_CODE = "no.code";

	private static final String DEFAULT_MODULE = "mge";
	/**
	 * Placeholders {0} to {3} are filled by getUriServiceBroker with the module, service name,
	 * counter and GWT module name.
	 */
	private static final String URIServiceBroker = "/{0}/service.sbr?serviceName={1}&counter={2}&application={3}";
	/**
	 * Matches text such as Save{a=1,b=2}: group 1 is the part before the brace and group 2 the
	 * comma-separated pairs inside it.
	 */
	private static final RegExp regexVSS = RegExp.compile("([^{]*)\\{([^}]+)\\}", "i");

	/**
	 * Post-incremented for each URL built, so consecutive requests carry counter=0, 1, 2 and so
	 * on.
	 */
	private int counter;
	private PopupPanel waitMessage;
	/**
	 * Number of pending calls showing the popup; the popup hides only when this count returns to
	 * zero.
	 */
	private int waitMessageCount;
	private Element loadingBar;
	private int loadingBarCount;
	/**
	 * Maps a service name to its pending cancelable callbacks; a reply is delivered only while its
	 * callback is still listed here.
	 */
	private Map<String, Collection<Callback>> callBacks = new HashMap<String, Collection<Callback>>();

	/**
	 * Refreshed from the running application on every buildRequestBuilder, so showError uses the
	 * callback from the latest built request.
	 */
	protected ReportErrorCallback reportErrorCallback;

	/**
	 * Sends one request and routes its reply. Each indicator shown before sending is hidden again
	 * in onError, in onResponseReceived or in the sync finally block, which keeps the reference
	 * counts balanced.
	 */
	protected final <T> void call(String service, Object requestData, Callback<T> callback, int config) {

		// Registration happens before sending, so a cancelService made before the reply arrives
		// makes the reply be dropped.
		if (callback instanceof XMLCallbackCancelable || callback instanceof JsonCallbackCancelable) {
			registerCallBack(service, callback);
		}

		// The builder is created first because onRequest may read from it, as the JSON subclass
		// does with the service name.
		ServiceProxyRequestBuilder builder = buildRequestBuilder(service);
		String textRequestData = onRequest(requestData, builder);			
			
		try {
			if (containsConfig(config, ServiceProxyConfig.SHOW_WAITING)) {
				showWaitMessage();
			}
			if (containsConfig(config, ServiceProxyConfig.SHOW_LOADING_BAR)) {
				showLoadingBar();
			}					
			if (!containsConfig(config, ServiceProxyConfig.HAS_SYNC)) {
				builder.sendRequest(textRequestData, new RequestCallback() {
					@Override
					public void onError(Request request, Throwable exception) {
						// On transport errors the indicators are cleared and the stack trace
						// printed, but the callback is not notified.
						if (containsConfig(config, ServiceProxyConfig.SHOW_WAITING)) {
							hideWaitMessage();
						}
						if (containsConfig(config, ServiceProxyConfig.SHOW_LOADING_BAR)) {
							hideLoadingBar();
						}
						exception.printStackTrace();
					}

					@Override
					public void onResponseReceived(Request request, Response response) {
						if (containsConfig(config, ServiceProxyConfig.SHOW_WAITING)) {
							hideWaitMessage();
						}
						if (containsConfig(config, ServiceProxyConfig.SHOW_LOADING_BAR)) {
							hideLoadingBar();
						}
						// A cancelled callback returns silently. Otherwise it is unregistered
						// here, so each registration is delivered at most once.
						if (callback instanceof XMLCallbackCancelable || callback instanceof JsonCallbackCancelable) {
							if (!hasCallBack(service, callback)) {
								return;
							} else {
								cancelService(service, callback);
							}
						}
						int statusCode = response.getStatusCode();
						if (200 == statusCode) {
							try {
								onResponse(response, callback);
							} catch (ServiceProxyException e) {
								e.printStackTrace();
							}
						} else {							
							// Inside a workspace only status 0, meaning no connection, produces a
							// message, and other failing codes are ignored. Outside a workspace
							// the callback's onError gets the status text and code.
							if (hasWorkspace()) {
								if (statusCode == 0) {
									showServerUnavaliableMessage();
									AnalyticsTracker.trackAnalyticsEvent(service,"error_connection",
											"O sistema est\u00e1 indispon\u00edvel no momento. Tente acessar novamente mais tarde.");
								}
							} else {
								callback.onError(new ServiceProxyException(response.getStatusText(), statusCode));
							}
						}
					}
				});
			} else {
				try {
					syncCall(builder.getUrl(), textRequestData, callback, getContentType());
				} finally {
					// Runs even when syncCall throws, so the counts stay balanced before the outer
					// catch shows the error.
					if (containsConfig(config, ServiceProxyConfig.SHOW_WAITING)) {
						hideWaitMessage();
					}
					if (containsConfig(config, ServiceProxyConfig.SHOW_LOADING_BAR)) {
						hideLoadingBar();
					}
				}
			}
		} catch (Exception e) {
			// Any exception from building, sending or the synchronous call is shown to the user as
			// an error message.
			MessageUtils.showError(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a list per service. Registering the same callback twice stores it twice, and
	 * cancelService then removes only one copy.
	 */
	private void registerCallBack(String service, Callback callback) {
		Collection<Callback> callBackCol;
		if (callBacks.containsKey(service) == false) {
			callBackCol = new ArrayList<Callback>();
			callBackCol.add(callback);
			callBacks.put(service, callBackCol);
		} else {
			callBackCol = callBacks.get(service);
			callBackCol.add(callback);
		}
	}

	private boolean hasCallBack(String service, Callback callBack) {
		if (callBacks.containsKey(service)) {
			return callBacks.get(service).contains(callBack);
		}
		return false;
	}

	/**
	 * Removes one occurrence of the callback; the emptied list stays in the map.
	 */
	public void cancelService(String service, Callback callBack) {
		if (callBacks.containsKey(service)) {
			Collection<Callback> col = callBacks.get(service);
			if (col.contains(callBack)) {
				col.remove(callBack);
			}
		}
	}

	/**
	 * Creates the bar once, hidden, at the end of the body, and makes it visible only when the
	 * count goes from 0 to 1.
	 */
	public void showLoadingBar() {
		if (loadingBar == null) {
			loadingBar = Document.get().createElement("div");
			loadingBar.setAttribute("class", "sk-loading-bar progress progress-striped");
			loadingBar.setInnerHTML("<div class='progress-bar' role='progressbar'></div>");
			loadingBar.getStyle().setDisplay(Style.Display.NONE);
			Document.get().getBody().appendChild(loadingBar);
		}
		if (loadingBarCount == 0) {
			loadingBar.getStyle().setDisplay(Style.Display.BLOCK);
		}
		loadingBarCount++;
	}

	/**
	 * The count never goes below zero, and the bar is hidden when it reaches zero.
	 */
	public void hideLoadingBar() {
		if (loadingBarCount > 0) {
			loadingBarCount--;
		}
		if (loadingBarCount == 0) {
			loadingBar.getStyle().setDisplay(Style.Display.NONE);
		}
	}

	/**
	 * In a workspace with no popup yet, the host page shows its own message and no count is kept.
	 * Otherwise a single popup is reused and counted, centred horizontally 40 pixels from the top:
	 * a client width of 1000 and a popup width of 200 give x = 400.
	 */
	private void showWaitMessage() {
		if (hasWorkspace() && waitMessage == null) {
			showWorkspaceWaitMessage();
		} else {
			if (waitMessage == null) {
				waitMessage = MessageUtils.waitMessage();
			}
			waitMessageCount++;
			if (!waitMessage.isShowing()) {
				waitMessage.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
					@Override
					public void setPosition(int offsetWidth, int offsetHeight) {
						int x = (Window.getClientWidth() / 2) - (offsetWidth / 2);
						int y = 40;
						waitMessage.setPopupPosition(x, y);
					}
				});
			}
		}

	}

	/**
	 * Mirrors showWaitMessage and decrements the popup count, hiding the popup at zero.
	 */
	private void hideWaitMessage() {
		if (hasWorkspace() && waitMessage == null) {
			hideWorkspaceWaitMessage();
		} else {
			if (waitMessage != null) {
				if (waitMessageCount > 0) {
					waitMessageCount--;
				}
				if (waitMessageCount == 0) {
					waitMessage.hide();
				}
			}
		}
	}

	/**
	 * Asks the host page whether an application workspace is present, which selects the workspace
	 * message paths.
	 */
	private native boolean hasWorkspace() /*-{ return $wnd.hasAppWorkspace();}-*/;

	/**
	 * Acts only when the element wait-message-div exists. It builds a status-0 error object and
	 * passes it to the host page with an id made from the message plus the service name.
	 */
	private native void showServerUnavaliableMessage() /*-{
		var messageContainer = $doc.getElementById("wait-message-div");
		if(messageContainer != null) {
			var timestamp = $wnd.internalGetSystemTime();
			var objeto = {
					status:0, 
					statusMessage:"Serviço indisponível no momento.",
					serviceName:"ServiceProxyBase",
					mensagemDetalhada:"Verifique sua conexão de rede.",
					pilhaErros:"",
					timestamp:timestamp
			};
			var uniqueId = $wnd.generateUniqueMessageId(objeto.statusMessage)+":"+objeto.serviceName;
			$wnd.showErrorEnvService(objeto,uniqueId);
		}
	}-*/;

	/**
	 * The workspace shows its wait message only while the element wait-message-div is absent.
	 */
	private native void showWorkspaceWaitMessage() /*-{
		var messageContainer = $doc.getElementById("wait-message-div");
		if(messageContainer == null) {
			$wnd.visuWorkspace.showWaitMessage();
		}
	}-*/;

	private native void hideWorkspaceWaitMessage() /*-{
		var messageContainer =$doc.getElementById("wait-message-div");
		if(messageContainer == null) {
			$wnd.visuWorkspace.hideWaitMessage();
		}
	}-*/;

	/**
	 * Bitmask test. With config 3 and attribute 2, 3 & 2 = 2 gives true, while config 1 and
	 * attribute 2 give 0, which is false.
	 */
	protected boolean containsConfig(int config, int atribute) {
		if ((config & atribute) == atribute) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the message in an exception with code 500. If the callback's onError returns true the
	 * built-in dialog is skipped. Otherwise a troubleshooting dialog is shown when both a code and
	 * a level are given, with level "2" giving a warning, and a plain or report-enabled error when
	 * they are not.
	 */
	protected <T> void showError(ServiceProxyBase.Callback<T> callback, String statusMessage, boolean showReportError,
			String tsErrorCode, String errorLevel) {
		ServiceProxyException statusError = createServiceException(statusMessage, 500);
		if (!callback.onError(statusError)) {
			if (tsErrorCode != null && errorLevel != null) {
				if (STATUS_TS_WARNING_LEVEL.equals(errorLevel)) {
					MessageUtils.showWarningTroubleShooting(statusMessage, tsErrorCode);
				} else {
					MessageUtils.showErrorTroubleShooting(statusMessage, tsErrorCode);
				}
			} else {
				if (showReportError && reportErrorCallback != null) {
					MessageUtils.showError(statusMessage, reportErrorCallback);
				} else {
					MessageUtils.showErrorHTML(statusMessage);
				}
			}
		}
		statusError.printStackTrace();
	}

	/**
	 * The id is generated from the raw message before the service name is prefixed, and any
	 * failure is swallowed so that reply handling goes on.
	 */
	protected void trackAnalyticsEvent(String serviceName, String category, String message) {
		try {
			String uniqueID = MessageUtils.generateUniqueMessageId(message);
			message = serviceName + ": " + message;
			nativeTrackAnalyticsEvent(category, uniqueID, message);
		} catch (Exception e) {}
	}

	/**
	 * Calls the top-level window's trackAnalyticsEvent function.
	 */
	protected native static void nativeTrackAnalyticsEvent(String category, String uniqueId, String message) /*-{
		$wnd.top.trackAnalyticsEvent(category, uniqueId, message);
	}-*/;

	protected native void goToLogin() /*-{
		$wnd.app.goToLogin(false);
	}-*/;

	/**
	 * Parses references of the form module@name{k=v,...}. For example crm@Save{a=1,b=2} gives
	 * module crm and the URL /crm/service.sbr?serviceName=Save&counter=N&application=<GWT
	 * module>&a=1&b=2, where the attribute order follows the HashMap. Without @ the module is mge.
	 * The session and global ids are added when an application is running, and the whole URL is
	 * encoded before the POST builder is made.
	 */
	protected ServiceProxyRequestBuilder buildRequestBuilder(String service) {
		String module = DEFAULT_MODULE;
		String serviceName = service;
		if (service.indexOf("@") > -1) {
			String[] s = service.split("@");
			module = s[0];
			serviceName = s[1];
		}
		Map<String, String> serviceAttributes = new HashMap<String, String>();
		MatchResult m = regexVSS.exec(serviceName);
		if (m != null) {
			serviceName = m.getGroup(1);
			String[] attributes = m.getGroup(2).split(",");
			for (String attribute : attributes) {
				String[] parts = attribute.split("=");
				serviceAttributes.put(parts[0], parts[1]);
			}
		}
		String url = getUriServiceBroker(module, serviceName);
		for (String key : serviceAttributes.keySet()) {
			url += "&" + key + "=" + serviceAttributes.get(key);
		}
		if (DefaultSankhyaApplication.get() != null) {
			url += ("&mgeSession=" + DefaultSankhyaApplication.get().getMgeSession());
			url += ("&globalID=" + DefaultSankhyaApplication.get().getGlobalID());
			reportErrorCallback = DefaultSankhyaApplication.get().getReportErrorCallback();
		}

		ServiceProxyRequestBuilder builder = new ServiceProxyRequestBuilder(RequestBuilder.POST, URL.encode(url));
		builder.setHeader("Content-Type", getContentType());
		builder.setServiceName(serviceName);
		builder.setModule(module);

		return builder;
	}

	/**
	 * Used both as the async request header and as the synchronous request header; the JSON
	 * subclass overrides it.
	 */
	protected String getContentType() {
		return "text/xml; charset=utf-8";
	}

	protected String getUriServiceBroker(String module, String serviceName) {
		String url = ServiceProxyBase.URIServiceBroker.replace("{0}", module);
		url = url.replace("{1}", serviceName);
		url = url.replace("{2}", String.valueOf(this.counter++));
		url = url.replace("{3}", GWT.getModuleName());
		return url;
	}

	/**
	 * Subclasses turn the payload into the request body text and may use the builder's service
	 * name and module.
	 */
	protected abstract String onRequest(Object requestData, ServiceProxyRequestBuilder builder);

	/**
	 * Only called for HTTP 200 replies, on both the async and the sync path.
	 */
	protected abstract <T> void onResponse(Response response, Callback<T> callback) throws ServiceProxyException;

	/**
	 * Blocks until the XMLHttpRequest completes. On 200 the XHR is wrapped and passed to the same
	 * onResponse as async replies. Without a workspace, a failure throws a ServiceProxyException
	 * to the caller. With a workspace, only status 0 shows the unavailable message and is tracked
	 * under no.code.
	 */
	private native <T> void syncCall(String url, Object requestData, Callback<T> callback, String contentType) /*-{
		var request = new $wnd.XMLHttpRequest();
		request.open("POST", url, false);
		request.setRequestHeader("Content-Type", contentType);
		request.send(requestData);
		if(request.status==200) {
			var wrapped = @br.com.obratia.http.user.ServiceProxyBase::wrapSyncResponse(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(request);
			this.@br.com.obratia.http.user.ServiceProxyBase::onResponse(Lcom/google/gwt/http/client/Response;Lbr/com/obratia/http/user/ServiceProxyBase$Callback;)(wrapped,callback);
		}else if(!this.@br.com.obratia.http.user.ServiceProxyBase::hasWorkspace()()) {
			throw @br.com.obratia.http.user.ServiceProxyBase::createServiceException(Ljava/lang/String;I)(request.statusText,request.status);				
		}else if (request.status == 0) {
			this.@br.com.obratia.http.user.ServiceProxyBase::showServerUnavaliableMessage()();
			@br.com.obratia.http.user.ServiceProxyBase::nativeTrackAnalyticsEvent(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)("error_connection","no.code","O sistema está indisponível no momento. Tente acessar novamente mais tarde.");
		}
	}-*/;

	/**
	 * Adapts the raw XHR to GWT's Response so that onResponse can read synchronous replies.
	 */
	private static Response wrapSyncResponse(final XMLHttpRequest xhr) {
		return new Response() {
			@Override
			public String getHeader(String header) {
				return xhr.getResponseHeader(header);
			}

			@Override
			public Header[] getHeaders() {
				ArrayList<Header> headers = new ArrayList<Header>();
				String all = xhr.getAllResponseHeaders();
				if (all != null) {
					// Each line is split at its first colon and trimmed, so "Content-Type:
					// text/xml" gives name Content-Type and value text/xml. Lines with no colon,
					// or with a colon first, are skipped.
					for (String line : all.split("\n")) {
						int index = line.indexOf(':');
						if (index > 0) {
							final String name = line.substring(0, index).trim();
							final String value = line.substring(index + 1).trim();
							headers.add(new Header() {
								@Override
								public String getName() {
									return name;
								}

								@Override
								public String getValue() {
									return value;
								}
							});
						}
					}
				}
				return headers.toArray(new Header[headers.size()]);
			}

			@Override
			public String getHeadersAsString() {
				return xhr.getAllResponseHeaders();
			}

			@Override
			public int getStatusCode() {
				return xhr.getStatus();
			}

			@Override
			public String getStatusText() {
				return xhr.getStatusText();
			}

			@Override
			public String getText() {
				return xhr.getResponseText();
			}
		};
	}

	/**
	 * Static factory so that the JSNI code in syncCall can build and throw the exception.
	 */
	private static ServiceProxyException createServiceException(String message, int codErro) {
		return new ServiceProxyException(message, codErro);
	}

	public static interface Callback<T> {
		public void onResult(T result);

		/**
		 * Returning true tells showError that the error has been handled and the default dialog is
		 * not shown. On the non-200 path of call the result is ignored.
		 */
		public boolean onError(ServiceProxyException statusError);
	}

	public static interface ReportErrorCallback {
		public void onError(String message);
	}

}
