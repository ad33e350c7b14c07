// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/** Global options of the Highcharts script ($wnd.Highcharts.setOptions). */
public class Highcharts {

	public static class Options extends Configurable<Options> {

		public Options setLang(Lang lang) {
			return setOption("lang", lang);
		}
	}

	public static void setOptions(Options options) {
		nativeSetOptions(options.getOptions().getJavaScriptObject());
	}

	private static native void nativeSetOptions(JavaScriptObject options) /*-{
		$wnd.Highcharts.setOptions(options);
	}-*/;
}
