/*
 * Builds test pages that call the server proxies, the application frame, the loader, activity
 * navigation and the utility helpers, and writes each outcome as a div.result line into the
 * #http-log panel. mount picks the scenario by name, creates a fresh log panel and installs window
 * functions through export, so browser tests can start more calls after the page loads. All output
 * goes through log into the panel held in the static field, so every callback, activity and
 * utility line lands in the panel of the most recent mount. The xmlCall and jsonCall paths build a
 * proxy and a logging callback per call, and with cancel they cancel that same callback right
 * after starting the call.
 */
package br.com.obratia.test;

import br.com.obratia.http.user.JsonCallback;
import br.com.obratia.http.user.JsonCallbackCancelable;
import br.com.obratia.http.user.JsonServiceProxyImpl;
import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLCallbackCancelable;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.parameters.MGEParameters;
import br.com.obratia.user.client.ui.ApplicationLoader;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.activity.Activity;
import br.com.obratia.user.client.ui.activity.ActivityNavigation;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.ColorUtil;
import br.com.obratia.user.util.HtmlSanitizerUtil;
import br.com.obratia.user.util.JsonUtils;
import br.com.obratia.user.util.Moment;
import br.com.obratia.user.util.Numbro;
import br.com.obratia.user.util.Promise;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.StyleUtil;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Mounts of the server calls, the application frame and the utilities: each exposes window functions
 * that run the library code and write what came back as lines (div.result) into #http-log.
 */
public class MountsHttp {

	/**
	 * Shared by every static helper and callback here; it is replaced on each successful mount, so
	 * output from older callbacks goes to the newest panel.
	 */
	private static FlowPanel log;

	public static Widget mount(String name) {
		// Names outside this list get null and leave the log panel and the window functions
		// untouched.
		if (!Arrays.asList("XmlCall", "JsonCall", "MgeParams", "App", "Loader", "Navigation", "Utils").contains(name)) {
			return null;
		}
		log = new FlowPanel();
		log.getElement().setId("http-log");
		// Installs the window functions before any scenario runs, so they exist even for scenarios
		// that log nothing at mount time.
		export();
		if ("App".equals(name)) {
			createApp();
		} else if ("MgeParams".equals(name)) {
			createApp();
			// Creates the TestApp first, then logs the values that MGEParameters returns for the
			// four keys, each through its typed accessor.
			log("EXIBIR=" + MGEParameters.asBoolean("EXIBIR") + " LIMITE=" + MGEParameters.asInteger("LIMITE") + " TAXA="
					+ MGEParameters.asFloat("TAXA") + " NOME=" + MGEParameters.asString("NOME"));
		} else if ("Loader".equals(name)) {
			ApplicationLoader.showLoader(false);
			ApplicationLoader.get().addLoadedHandler(new ApplicationLoader.LoadedHandler() {
				@Override
				public void onLoaded() {
					log("loaded");
				}
			});
		} else if ("Navigation".equals(name)) {
			ActivityNavigation.get().addActivity(new LogActivity("lista"));
			ActivityNavigation.get().addActivity(new LogActivity("detalhe"));
		} else if ("Utils".equals(name)) {
			runUtils();
		}
		return log;
	}

	/**
	 * Appends one line with the "result" style, which the tests select as #http-log .result; lines
	 * keep call order.
	 */
	static void log(String line) {
		Label label = new Label(line);
		label.setStyleName("result");
		log.add(label);
	}

	/** Callback that logs what it gets; the Cancelable subclasses are cancelled by the calls below. */
	static class XmlLog implements XMLCallback {
		public void onResult(Element result) {
			log("onResult " + result);
		}

		public boolean onError(ServiceProxyException e) {
			log("onError " + e.getMessage());
			return false;
		}
	}

	static class XmlLogCancelable extends XmlLog implements XMLCallbackCancelable {
	}

	static class JsonLog implements JsonCallback {
		public void onResult(JSONObject result) {
			log("onResult " + result);
		}

		public boolean onError(ServiceProxyException e) {
			log("onError " + e.getMessage());
			return false;
		}
	}

	static class JsonLogCancelable extends JsonLog implements JsonCallbackCancelable {
	}

	/** XML call; with cancel, an XMLCallbackCancelable cancelled right after the call. */
	static void xmlCall(String service, String body, boolean cancel) {
		XMLServiceProxyImpl proxy = new XMLServiceProxyImpl();
		// A null body sends null data; the window wrapper turns an empty or missing body into null
		// before it gets here.
		Node data = body == null ? null : XMLParser.parse(body).getDocumentElement();
		XMLCallback callback = cancel ? new XmlLogCancelable() : new XmlLog();
		proxy.call(service, data, callback);
		if (cancel) {
			// Cancels with the same proxy, service name and callback instance that started the
			// call.
			proxy.cancelService(service, callback);
		}
	}

	/** JSON call; with cancel, a JsonCallbackCancelable cancelled right after the call. */
	static void jsonCall(String service, String body, boolean cancel) {
		JsonServiceProxyImpl proxy = new JsonServiceProxyImpl();
		JsonCallback callback = cancel ? new JsonLogCancelable() : new JsonLog();
		// The body is parsed strictly and must be given, since the window wrapper does not turn a
		// missing body into null; a non-object JSON value reaches the proxy as null.
		proxy.call(service, JSONParser.parseStrict(body).isObject(), callback);
		if (cancel) {
			proxy.cancelService(service, callback);
		}
	}

	static class TestApp extends DefaultSankhyaApplication {
		TestApp() {
			initWidget(new HTML("app"));
		}

		@Override
		public void loadByPK(Map<String, Object> mapPK) {
			log("loadByPK " + JsonUtils.mapToJson(mapPK));
		}

		@Override
		public void receivePostMessage(String data, String origin) {
			log("receivePostMessage " + data);
		}

		@Override
		public String getMgeParams() {
			// Base64 of a text that pairs EXIBIR, LIMITE, TAXA and NOME with the values S, 42, 1.5
			// and Obra Tia, using "__=__" between key and value and "__;__" between pairs.
			return Base64.encode("EXIBIR__=__S__;__LIMITE__=__42__;__TAXA__=__1.5__;__NOME__=__Obra Tia".getBytes());
		}
	}

	static void createApp() {
		log.add(new TestApp());
	}

	static boolean hasAccess(String sigla) {
		return DefaultSankhyaApplication.get().hasAccess(sigla);
	}

	static void openApp(String resourceID, String pk) {
		// A pk given as a JSON object text, for example {"ID":1}, is turned into a map; without pk
		// the app opens with a null map.
		DefaultSankhyaApplication.openApp(resourceID, pk == null ? null : JsonUtils.jsonToMap(JSONParser.parseStrict(pk).isObject(), false));
	}

	static void saveConfig(String key, String xml) {
		// The config is the root element of the parsed XML, or null when no XML is given.
		Element config = xml == null ? null : XMLParser.parse(xml).getDocumentElement();
		DefaultSankhyaApplication.saveMGEConfig(key, config, new XMLCallback() {
			public void onResult(Element result) {
				log("saved " + result);
			}

			public boolean onError(ServiceProxyException e) {
				log("onError " + e.getMessage());
				return false;
			}
		});
	}

	static void postMessage(String message) {
		DefaultSankhyaApplication.get().sendPostMessage(message);
	}

	static class LogActivity implements Activity {
		private String name;

		LogActivity(String name) {
			this.name = name;
		}

		public String getActivityName() {
			return name;
		}

		public void run(String token) {
			log("run " + name + " " + token);
		}

		public void finish() {
			log("finish " + name);
		}

		public List<MenuItem> getContexMenu() {
			return null;
		}
	}

	static void goTo(String token) {
		ActivityNavigation.get().goTo(token);
	}

	static void runUtils() {
		final Promise<String> promise = new Promise<String>();
		// The handler is registered before resolve; the test expects "promise=ok" as the first
		// line.
		promise.then(new Promise.SuccessCallback<String>() {
			public void onSuccess(String result) {
				log("promise=" + result);
			}
		});
		promise.resolve("ok");
		log("accents=" + StringUtils.removeSpecialChars("Ação Útil"));
		log("substitutor=" + StringUtils.stringSubstitutor("{0}.actionconfig.{1}", "app", 7));
		log("hexColor=" + StringUtils.toHexRgbColor("0xFF00") + " rgba=" + StringUtils.toHexRgbaColor("#ff0000", 0.5));
		log("chrome=" + UserAgentUtils.isChrome() + " mobile=" + UserAgentUtils.isMobile());
		Label recuo = new Label();
		// A negative fractional indent, so the test can see how getComputedStyleAsInt turns -2.5px
		// into an int: the expected line is "padding=0 -2".
		recuo.getElement().getStyle().setProperty("textIndent", "-2.5px");
		// Attached to the page before reading its computed style, and removed right after, so it
		// does not stay on the page.
		RootPanel.get().add(recuo);
		log("padding=" + StyleUtil.getComputedStyleAsInt(log.getElement(), "padding-left") + " "
				+ StyleUtil.getComputedStyleAsInt(recuo.getElement(), "text-indent"));
		recuo.removeFromParent();
		// Converts the same text twice so the test can check that both results are equal without
		// knowing the color.
		log("color=" + ColorUtil.textToColor("Obra") + " " + ColorUtil.textToColor("Obra"));
		log("sanitized=" + HtmlSanitizerUtil.sanitizeHtml("<b>negrito</b><script>x()</script>").asString());
		log("moment=" + Moment.moment("10/12/2026", Moment.DDMMYYYY).format("YYYY-MM-DD") + " "
				+ Moment.convertFormatFlexToMoment("DD/MM/YYYY JJ:NN:SS") + " " + Moment.convertFormatFlexToMoment("LL:NN A"));
		log("numbro=" + Numbro.numbro(1234.5).format("0,0.00"));
		// Example from the test: "-123," gives -123 and "R$ 1.234,50" gives 1234.5.
		log("numero=" + StringUtils.removeCharsParaNumero("-123,") + " " + StringUtils.removeCharsParaNumero("R$ 1.234,50"));
	}

	/**
	 * Each wrapper runs the Java method inside $entry; "cancel == true" makes any value other than
	 * true, including a missing one, false, and "x || null" turns an empty or missing string into
	 * null.
	 */
	private static native void export() /*-{
		$wnd.xmlCall = $entry(function(service, body, cancel) {
			@br.com.obratia.test.MountsHttp::xmlCall(Ljava/lang/String;Ljava/lang/String;Z)(service, body || null, cancel == true);
		});
		$wnd.jsonCall = $entry(function(service, body, cancel) {
			@br.com.obratia.test.MountsHttp::jsonCall(Ljava/lang/String;Ljava/lang/String;Z)(service, body, cancel == true);
		});
		$wnd.appCreate = $entry(function() {
			@br.com.obratia.test.MountsHttp::createApp()();
		});
		$wnd.appHasAccess = $entry(function(sigla) {
			return @br.com.obratia.test.MountsHttp::hasAccess(Ljava/lang/String;)(sigla);
		});
		$wnd.appOpen = $entry(function(resourceID, pk) {
			@br.com.obratia.test.MountsHttp::openApp(Ljava/lang/String;Ljava/lang/String;)(resourceID, pk || null);
		});
		$wnd.appSaveConfig = $entry(function(key, xml) {
			@br.com.obratia.test.MountsHttp::saveConfig(Ljava/lang/String;Ljava/lang/String;)(key || null, xml || null);
		});
		$wnd.appPost = $entry(function(message) {
			@br.com.obratia.test.MountsHttp::postMessage(Ljava/lang/String;)(message);
		});
		$wnd.navGoTo = $entry(function(token) {
			@br.com.obratia.test.MountsHttp::goTo(Ljava/lang/String;)(token);
		});
	}-*/;
}
