// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "lang": texts that Highcharts shows. */
public class Lang extends Configurable<Lang> {

	public Lang setResetZoom(String text) {
		return setOption("resetZoom", text);
	}

	public Lang setDecimalPoint(String text) {
		return setOption("decimalPoint", text);
	}

	public Lang setThousandsSep(String text) {
		return setOption("thousandsSep", text);
	}

	public Lang setLoading(String text) {
		return setOption("loading", text);
	}

	public Lang setDownloadJPEG(String text) {
		return setOption("downloadJPEG", text);
	}

	public Lang setDownloadPDF(String text) {
		return setOption("downloadPDF", text);
	}

	public Lang setDownloadPNG(String text) {
		return setOption("downloadPNG", text);
	}

	public Lang setDownloadSVG(String text) {
		return setOption("downloadSVG", text);
	}

	/**
	 * This stub writes the "printChart" key, where the library's setter writes "printButtonTitle".
	 */
	public Lang setPrintButtonTitle(String text) {
		return setOption("printChart", text);
	}

	/**
	 * This stub writes the "contextButtonTitle" key, where the library's setter writes
	 * "exportButtonTitle".
	 */
	public Lang setExportButtonTitle(String text) {
		return setOption("contextButtonTitle", text);
	}
}
