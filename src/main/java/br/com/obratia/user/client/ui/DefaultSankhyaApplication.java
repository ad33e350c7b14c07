/*
 * Base composite for an application page running inside a top-level browser window, linked to that
 * window through JSNI. The constructor stores itself as the static instance and installs a global
 * historyChanged callback, a message listener, Ctrl+D and Ctrl+G shortcuts and a sidebar hover
 * listener. It then reads the user id, global id and a Base64 access list from variables on the
 * top window. When the top window sets its URL-listener flag, history tokens are turned into
 * primary-key maps and passed to loadByPK, both on attach and on later changes. loadByPK,
 * receivePostMessage and several native getters are no-op defaults here.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyBase;
import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.util.ApplicationProfileUtils;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.JsonUtils;
import br.com.obratia.user.util.UrlTokenUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultSankhyaApplication extends Composite {
	/**
	 * Every constructor call overwrites this, so get returns the most recently built instance.
	 */
	private static DefaultSankhyaApplication instance;
	private String userID;
	private String globalID;
	private boolean isSupAccess;
	private boolean isSecurityEnvironment;
	private Set<String> acessos;
	private String currentPkHash;
	/**
	 * One proxy is shared by all instances and by the static saveMGEConfig.
	 */
	private static  XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	private ServiceProxyBase.ReportErrorCallback reportErrorCallback;
	
	/**
	 * Its value is passed into the mouse-move listener, which then keeps its own copy; this field
	 * itself is never changed from false.
	 */
	private boolean _visibleSideBar = false;

	public  DefaultSankhyaApplication() {
		instance = this;
		// These callbacks are registered before the fields below are set. historyChanged returns
		// early while the widget is detached.
		registerExternalCall(this);
		registerPostMessageListener(this);
		bindShortKeys();
		addEventListenerMouseMove(_visibleSideBar);
		
		// verificando ambiente
		isSecurityEnvironment = isSecurityDomain();
		if (isSecurityEnvironment) {
			addUrlChangeListener();
		}
	
		userID = getUID();
		globalID = getGID();
		// getResourceID returns null in this class, so the global id is registered under null
		// unless the method is overridden.
		registryGlobalID(getResourceID(), globalID);
		
		// processar acessos
		String decodedRAS = new String(Base64.decode(getRAS()));
		if ("isSup".equals(decodedRAS)) {
			isSupAccess = true;
		} else {
			String[] siglasAcesso = decodedRAS.split(";");
			acessos = new HashSet<String>();
			for (String sigla : siglasAcesso) {
				acessos.add(sigla);
			}
		}

		// Stays null unless the application profile check passes, so callers of
		// getReportErrorCallback must handle null.
		reportErrorCallback = buildReportErrorCallback();
	}
	
	/**
	 * Listens for mousemove on the top document. A pointer with clientX strictly between 70 and
	 * 100 and clientY above 13 adds the sidebar-view class and sets the toggle title. Leaving that
	 * band removes the class. The parameter serves as the listener's remembered state, so the DOM
	 * changes only on transitions; moving from x 50 to 80 and then to 85 adds the class once.
	 */
	private native void addEventListenerMouseMove(boolean visibleSideBar)/*-{
		window.top.document.addEventListener('mousemove', function(e) {			
			if ( (e.clientX > 70 && e.clientX < 100) && e.clientY > 13) {
				if (!visibleSideBar) {
					visibleSideBar = true;
					window.top.document.getElementById('sidebar-toggle').title = "Fixar";
					window.top.document.querySelector("body").classList.add('sidebar-view');
				}
			} else {
				if (visibleSideBar) {
					visibleSideBar = false;
					window.top.document.getElementById('sidebar-toggle').title = "Expandir";
					window.top.document.querySelector("body").classList.remove('sidebar-view');
				}
			}
		});
		
    }-*/;
	
	private void bindShortKeys() {
		// The handler sits on the root panel, and preventDefault stops the browser from also
		// acting on the same key combination.
		RootPanel.get().addDomHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if(event.isControlKeyDown() && event.getNativeKeyCode() == KeyCodes.KEY_D) {
					event.preventDefault();
					event.stopPropagation();
					showDesktop();
				}
				
				if(event.isControlKeyDown() && event.getNativeKeyCode() == KeyCodes.KEY_G) {
					event.preventDefault();
					event.stopPropagation();
					searchApp();
				}
			}
		}, KeyDownEvent.getType());
	}
	
	/**
	 * Builds an "app/" token from the resource id and the optional key map, then asks the top
	 * window to open it.
	 */
	public static void openApp(String resourceID, Map<String, Object> pkObject) {
		String appActivityToken = generateTokenByMap(resourceID, pkObject);
		openActivity(appActivityToken);
	}
	
	/**
	 * Null arguments return at once without calling callBack. Otherwise the element is tagged with
	 * the resource id as "chave" and type "T", and a deep copy is sent. The result and any error
	 * are forwarded to callBack when it is present, and onError returns false.
	 */
	public static void saveMGEConfig(String resourceID, Element config, final XMLCallback callBack) {
		if (resourceID == null || config == null)
			return;

		config.setAttribute("chave", resourceID);
		config.setAttribute("tipo", "T");
		serviceProxy.call("mge@SystemUtilsSP.saveConf", config.cloneNode(true), new XMLCallback() {
			@Override
			public void onResult(Element response) {
				if (callBack != null)
					callBack.onResult(response);
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				if (callBack != null)
					callBack.onError(e);
				return false;
			}
		});
	}
	
	private static String generateTokenByMap(String resourceID, Map<String, Object> pkObject) {
		String jsonPKObject = null;
		if (pkObject != null) {
			jsonPKObject = JsonUtils.mapToJson(pkObject);
		}
		return generateToken(resourceID, jsonPKObject);
	}
	
	/**
	 * Token layout is app/<encoded id>, followed by /<encoded json>&pk-refresh=<current millis>
	 * when a key is given. The timestamp makes each key-bearing token differ from the last.
	 * resourceID must not be null, because getBytes would throw.
	 */
	private static String generateToken(String resourceID, String jsonPK) {
		resourceID = Base64.encode(resourceID.getBytes(), true).trim();
		String token = "app/" + resourceID;
		if (jsonPK != null) {
			token += "/" + Base64.encode(jsonPK.getBytes(), true).trim();
			token += "&pk-refresh=" + System.currentTimeMillis();
		}
		return token;
	}
	
	@Override
	protected void initWidget(Widget widget) {
		super.initWidget(widget);
		widget.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				fireApplicationClick();
			}
		}, ClickEvent.getType());
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// On attach, forceFire is true, so the current token is resolved even when its hash
		// matches the last one seen.
		if (isSecurityEnvironment) {
			Map<String, Object> pkObject = resolvePkObject(getCurrentHistory(), true);
			if (pkObject != null) {
				loadByPK(pkObject);
			}
		}
	}

	private static native void searchApp() /*-{
		$wnd.top.searchApp();
	}-*/;
	
	private static native void registryGlobalID(String resourceID, String globalID)/*-{
		$wnd.top.registryGlobalID(resourceID, globalID);
	}-*/;

	private static native void showDesktop() /*-{
		$wnd.top.showDesktop();
	}-*/;
	
	private static native void openActivity(String token)/*-{
		$wnd.top.openActivity(token);
	}-*/;
	
	private native void fireApplicationClick() /*-{
		$wnd.top.fireApplicationClick();
	}-*/;
	
	/**
	 * The top window's registerChangeUrlListener value is compared with == true.
	 */
	private native boolean isSecurityDomain() /*-{
		return $wnd.top.registerChangeUrlListener == true;
	}-*/;
	
	/**
	 * The registered function passes no forceFire, so URL changes go through
	 * historyChanged(String) with forceFire false.
	 */
	private native void addUrlChangeListener() /*-{
		var app = this;
		$wnd.top.addUrlChangeListener($entry(function(token) {
			app.@br.com.obratia.user.client.ui.DefaultSankhyaApplication::historyChanged(Ljava/lang/String;)(token);
		}));
	}-*/;
	
	/**
	 * The first token parameter is the key hash. A missing hash clears currentPkHash and returns
	 * null. Otherwise '#' characters are removed, and an unchanged hash returns null unless
	 * forceFire is set. For example, "#abc" yields a map, and a following "abc" yields null.
	 */
	private Map<String,Object> resolvePkObject(String token, boolean forceFire) {
		String pkHash = UrlTokenUtils.getParam(token, 0);
		if (pkHash == null) {
			currentPkHash = pkHash;
			return null;
		}
		pkHash = pkHash.replace("#","");
		if (pkHash.equals(currentPkHash) && !forceFire) {
			return null;
		}
		currentPkHash = pkHash;
		Map<String,Object> pkObject = UrlTokenUtils.getPkObject(token, pkHash);
		return pkObject;
	}
	
	private native String getCurrentHistory() /*-{
		return $wnd.top.History.getToken();
	}-*/;
	
	/**
	 * Exposes window.historyChanged(token, forceFire) to other scripts. A missing forceFire
	 * compares as false.
	 */
	private native void registerExternalCall(DefaultSankhyaApplication app) /*-{
		$wnd.historyChanged = $entry(function(token, forceFire) {
			app.@br.com.obratia.user.client.ui.DefaultSankhyaApplication::historyChanged(Ljava/lang/String;Z)(token, forceFire == true);
		});
	}-*/;
	
	/**
	 * Every message event on this window is forwarded, with its data and origin, to
	 * receivePostMessage.
	 */
	private native void registerPostMessageListener(DefaultSankhyaApplication app) /*-{
		$wnd.addEventListener("message", $entry(function(event) {
			app.@br.com.obratia.user.client.ui.DefaultSankhyaApplication::receivePostMessage(Ljava/lang/String;Ljava/lang/String;)(event.data, event.origin);
		}));
	}-*/;
	
	public void receivePostMessage(String data, String origin) {}
	
	public native void sendPostMessage(String message) /*-{
		$wnd.top.postMessage(message, "*");
	}-*/;
	
	/**
	 * Calls made while detached do nothing; onLoad resolves the current token once the widget
	 * attaches.
	 */
	public void historyChanged(String token, boolean forceFire) {
		if (!isAttached())
			return;
		Map<String, Object> pkObject = resolvePkObject(token, forceFire);
		if (pkObject != null) {
			loadByPK(pkObject);
		}
	}
	
	public void historyChanged(String token) {
		historyChanged(token, false);
	}
	
	public void loadByPK(Map<String, Object> mapPK) {}
	
	
	public static DefaultSankhyaApplication get() {
		return instance;
	}
	
	public boolean isSupUser() {
		return isSupAccess;
	}
	
	/**
	 * When isSupAccess is true the access set is never built, and the short-circuit keeps it from
	 * being read.
	 */
	public boolean hasAccess(String sigla) {
		return isSupAccess || acessos.contains(sigla);
	}
	
	public String getUserID() {
		return userID;
	}
	
	public String getGlobalID() {
		return globalID;
	}

	private native String getRAS()/*-{
		return $wnd.top.$ras;
	}-*/;
	
	private native String getUID()/*-{
		return $wnd.top.$uid;
	}-*/;
	
	/**
	 * Falls back to the user id, then to the literal "global", when the earlier value is falsy.
	 */
	private native String getGID()/*-{
		return $wnd.top.$gid || $wnd.top.$uid || "global";
	}-*/;
	
	/**
	 * These natives are fixed defaults: null for resource id, session and params, and false for
	 * every optional check.
	 */
	public native String getResourceID()/*-{return null;}-*/;
	public native String getMgeSession()/*-{return null;}-*/;
	public native String getMgeParams() /*-{return null;}-*/;
	public native boolean temOpcional(String opcional) /*-{return false;}-*/;

	private ServiceProxyBase.ReportErrorCallback buildReportErrorCallback() {
		ServiceProxyBase.ReportErrorCallback result = null;
		if (ApplicationProfileUtils.isJivaW()) {
			result = new ServiceProxyBase.ReportErrorCallback() {
				@Override
				public void onError(String messsage) {
					showWorkspaceReportError(getResourceID(), messsage);
				}
			};
		 }
		return result;
	}
	
	/**
	 * Finds the element inside #modal-container whose id equals the resource id. If that element's
	 * content window defines $reportErrorCallback, its onError receives the message.
	 */
	private native void showWorkspaceReportError(String resourceID, String message)/*-{
	    var modalElement = document.querySelector('#modal-container');
	    var modalResource = modalElement.querySelector('#' + resourceID);
	    if (modalResource) {
	       var window = modalResource.contentWindow;
	       var reportErrorCallback = window.$reportErrorCallback;
	       if (reportErrorCallback) {
	    	  window.$reportErrorCallback.onError(message);
	       }
	    }
	}-*/;
	
	public ServiceProxyBase.ReportErrorCallback getReportErrorCallback() {
		return reportErrorCallback;
	}
}
