package br.com.obratia.user.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;

/**
 * Detects platform and browser from the navigator user agent. Device and browser results are
 * computed once and cached in static fields.
 */
public class UserAgentUtils {

	public static final String PORTRAIT_MODE = "portrait";
	public static final String LANDSCAPE_MODE = "landscape";

	/**
	 * Tablets also count as mobile. The check is a substring test on tags like "tablet|mobile|ios"
	 * or "mobile|android".
	 */
	public static boolean isMobile() {
		return getDevice().indexOf("mobile") > -1 || getDevice().indexOf("tablet") > -1;
	}
	
	public static boolean isTablet() {
		return getDevice().indexOf("tablet") > -1;
	}

	public static native boolean isAndroid() /*-{
		var ua = navigator.userAgent.toLowerCase();
		return ua.indexOf("android") > -1;
	}-*/;
	
	public static boolean isTV() {
		return doGetIsTV();
	}
	
	/**
	 * Any "tv" substring in the lowercased agent returns true, so agents with "tv" inside another
	 * word also match.
	 */
	private static native boolean doGetIsTV() /*-{
		var ua = navigator.userAgent.toLowerCase();
		
		if (ua.indexOf("appletv")		!= -1) return true;
		if (ua.indexOf("watch tv")		!= -1) return true;
		if (ua.indexOf("smart-tv")		!= -1) return true;
		if (ua.indexOf("hbbtv")			!= -1) return true;
		if (ua.indexOf("netcast.tv")	!= -1) return true;
		if (ua.indexOf("googletv")		!= -1) return true;
		if (ua.indexOf("nettv")			!= -1) return true;
		if (ua.indexOf("tv.")			!= -1) return true;
		if (ua.indexOf("tv!")			!= -1) return true;
		if (ua.indexOf("dtv")			!= -1) return true;
		if (ua.indexOf("roku")			!= -1) return true;
		if (ua.indexOf("technistube")	!= -1) return true;
		if (ua.indexOf("tvip")			!= -1) return true;
		if (ua.indexOf("roku")			!= -1) return true;
		if (ua.indexOf("tv")			!= -1) return true;
		if (ua.indexOf("tv.")			!= -1) return true;
		
		return false;
	}-*/;

	private static String device;

	/**
	 * Computed on the first call and reused, so the user agent is not re-read afterwards.
	 */
	public static String getDevice() {
		if (device == null) {
			device = doGetDevice();
		}
		return device;
	}

	/**
	 * Android is tested before linux because Android agents also contain "Linux". The platform may
	 * be prefixed by "mobile|" (twice if both "mobile" and "opera mini" occur) and then "tablet|".
	 * An iPad agent containing "Mobile" gives "tablet|mobile|ios".
	 */
	private static native String doGetDevice() /*-{
		var ua = navigator.userAgent.toLowerCase();
		var ret = 'other';

		if (ua.indexOf('ipad') > -1 || ua.indexOf('iphone') > -1 || ua.indexOf('ipod') > -1) {
			ret = 'ios';
		} else if (ua.indexOf('android') > -1) {
			ret = 'android';
		} else if (ua.indexOf('windows') > -1) {
			ret = 'windows';
		} else if (ua.indexOf('macintosh') > -1) {
			ret = 'mac';
		} else if (ua.indexOf('linux') > -1) {
			ret = 'linux';
		}

		if (ua.indexOf('mobile') > -1) {
			ret = 'mobile|' + ret;
		}

		if (ua.indexOf('opera mini') > -1) {
			ret = 'mobile|' + ret;
		}

		if (ua.indexOf('tablet') > -1 || ua.indexOf('ipad') > -1 || ua.indexOf('playbook') > -1) {
			ret = 'tablet|' + ret;
		}

		return ret;
	}-*/;

	/* ****** Utilizar isMobile e isTablet ****** */

	public static String getViewMode() {
		int width = Window.getClientWidth();
		int height = Window.getClientHeight();
		// A square window counts as portrait.
		return width > height ? LANDSCAPE_MODE : PORTRAIT_MODE;
	}

	private final static RegExp regElectronExp = RegExp.compile("Electron\\/([0-9\\.]*)", "i");
	private final static RegExp regOperaExp = RegExp.compile("Opera.([0-9\\.]*)|OPR\\/([0-9\\\\.]*)", "i");
	private final static RegExp regIeExp = RegExp.compile("MSIE.([0-9\\.]*)", "i");
	private final static RegExp regIeTridentExp = RegExp.compile("(Trident)(?:.*rv:([\\w.]+))?", "i");
	private final static RegExp regSafariExp = RegExp.compile("safari\\/([\\d\\.]*)", "i");
	private final static RegExp regAppleWebKitExp = RegExp.compile("AppleWebKit\\/([\\d\\.]*)", "i");
	private final static RegExp regChromeExp = RegExp.compile("Chrome\\/([0-9\\.]*)", "i");
	private final static RegExp regFirefoxExp = RegExp.compile("Fire[Ff]ox.([0-9\\.]*)", "i");
	private final static RegExp regEdgeExp = RegExp.compile("Edge\\/([0-9\\.]*)", "i");
	private final static RegExp regGeckoExp = RegExp.compile("gecko", "i");
	private final static RegExp regGeckoVersionExp = RegExp.compile("rv:\\s*([0-9\\.]+)", "i");

	public static class Browser {
		public String name;
		public String version;
		public float versionAsFloat;
		public boolean electron;
		public boolean opera;
		public boolean ie;
		public boolean mozilla;
		public boolean firefox;
		public boolean safari;
		public boolean chrome;
		public boolean edge;
	}

	private static Browser browser;

	public static Browser getBrowser() {
		if (browser == null) {
			browser = doGetBrowser();
		}
		return browser;
	}

	/**
	 * Returns "-" when no path finds a plugin version. Each later path runs only while api is
	 * still null, and errors inside a path are swallowed.
	 */
	public static native String getFlashVersion() /*-{
		ua = navigator.userAgent;

		var api;
		var fv = "-";
		if (api == null) {
			try {
				var f = ua.match(/firefox\/([\d\.]*)/i);
				if (f) {
					var a = f[1];
					var b = a.indexOf(".");
					if (b > 0) {
						a = a.substr(0, b);
					}
					if (a >= 3933) {
						api = new RegExp("Shockwave Flash (\\d+\\.\\d+\\.\\d+)");
						var d = navigator.plugins["Shockwave Flash 2.0"] || navigator.plugins["Shockwave Flash"];
						if (d) {
							var _j;
							api = new RegExp("([0-9]+\d+\d+)$");
							_j = api.exec(d.description);
							var m = _j;
							fv = m[m.length - 1];
							i = fv.substr(0, fv.length - 1);
							var h = fv.substr(fv.length - 1, fv.length);
							fv = i + "." + h;
						}
						api = fv;
					}
				}
			} catch (e) {
			}
		}
		if (api == null) {
			try {
				var ax = new ActiveXObject("ShockwaveFlash.ShockwaveFlash");
				var version = ax.GetVariable("$version");
				api = version;
				var array = version.split(/[, ]/);
				fv = array[1] + "." + array[2];
				i = fv.substr(0, fv.length - 1);
				h = fv.substr(fv.length - 1, fv.length);
				fv = i + "." + h;
			}
			catch (e) {
			}
		}
		if (api == null) {
			try {
				var q = navigator.mimeTypes["application/x-shockwave-flash"];
				var k = q.enabledPlugin;
				fv = k.description.match(/\d+/g).join(".");
				api = fv
			}
			catch (e) {
			}
		}
		if (api == null) {
			api = -1;
		}
		return fv;
	}-*/;

	/**
	 * Order matters. Electron, Edge and Opera agents also carry a Chrome token, and Chrome agents
	 * carry Safari, so the more specific tests come first. If nothing matches, every flag stays
	 * false and name and version stay null.
	 */
	private static Browser doGetBrowser() {
		Browser browser = new Browser();
		String userAgent = Window.Navigator.getUserAgent();

		if (regElectronExp.test(userAgent)) {
			MatchResult matchResult = regElectronExp.exec(userAgent);
			browser.electron = true;
			browser.name = "Electron";
			if (matchResult != null) {
				browser.version = matchResult.getGroup(1);
			}
		} else if (regIeExp.test(userAgent)) {
			MatchResult matchResult = regIeExp.exec(userAgent);
			browser.ie = true;
			browser.name = "Internet Explorer";
			browser.version = matchResult.getGroup(1);
		} else if (regIeTridentExp.test(userAgent)) {
			MatchResult matchResult = regIeTridentExp.exec(userAgent);
			browser.ie = true;
			browser.name = "Internet Explorer";
			// Group 2 is the optional rv: value, so version is null when the agent has Trident but
			// no rv:.
			browser.version = matchResult.getGroup(2);

		} else if (regEdgeExp.test(userAgent)) {
			MatchResult matchResult = regEdgeExp.exec(userAgent);
			browser.edge = true;
			browser.name = "Edge";
			browser.version = matchResult.getGroup(1);
		} else if (regOperaExp.test(userAgent)) {
			MatchResult matchResult = regOperaExp.exec(userAgent);
			browser.opera = true;
			browser.name = "Opera";
			// Group 2 is only filled by the OPR/ alternative.
			browser.version = matchResult.getGroup(2);
		} else if (regChromeExp.test(userAgent)) {
			MatchResult matchResult = regChromeExp.exec(userAgent);
			browser.chrome = true;
			browser.name = "Chrome";
			browser.version = matchResult.getGroup(1);
		} else if (regSafariExp.test(userAgent)) {
			MatchResult matchResult = regSafariExp.exec(userAgent);
			browser.safari = true;
			browser.name = "Safari";
			browser.version = matchResult.getGroup(1);
		} else if (regAppleWebKitExp.test(userAgent)) {
			MatchResult matchResult = regAppleWebKitExp.exec(userAgent);
			// Plain WebKit agents are flagged as safari too.
			browser.safari = true;
			browser.name = "Apple Web Kit";
			browser.version = matchResult.getGroup(1);
		} else if (regFirefoxExp.test(userAgent)) {
			MatchResult matchResult = regFirefoxExp.exec(userAgent);
			browser.firefox = true;
			browser.mozilla = true;
			browser.name = "Firefox";
			browser.version = matchResult.getGroup(1);
		} else if (regGeckoExp.test(userAgent)) {
			// The version comes from rv:, not from the gecko token, and name is left null.
			MatchResult matchResult = regGeckoVersionExp.exec(userAgent);
			browser.mozilla = true;
			browser.version = matchResult.getGroup(1);

		}

		return browser;
	}

	public static boolean isIE() {
		return getBrowser().ie;
	}

	public static boolean isEdge() {
		return getBrowser().edge;
	}

	/**
	 * Reads the agent on every call instead of using the cached browser.
	 */
	public static boolean isMac() {
		String userAgent = Window.Navigator.getUserAgent();
		return userAgent != null && userAgent.indexOf("Mac OS X") != -1;
	}

	public static boolean isFirefox() {
		return getBrowser().firefox;
	}

	public static boolean isChrome() {
		return getBrowser().chrome;
	}

	public static boolean isSafari() {
		return getBrowser().safari;
	}

	public static boolean isMozilla() {
		return getBrowser().mozilla;
	}

	public static boolean isElectron() {
		return getBrowser().electron;
	}
}
