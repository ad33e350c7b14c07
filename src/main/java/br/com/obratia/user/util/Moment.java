package br.com.obratia.user.util;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsDate;

public class Moment extends JavaScriptObject {

	protected Moment() {

	}

	public static final String DDMMYYYYHHmmss = "DD/MM/YYYY HH:mm:ss"; 
	public static final String DDMMYYYY = "DD/MM/YYYY";
	public static final String HHmmss = "HH:mm:ss";

	public static final native Moment moment() /*-{
  		return $wnd.moment();
	}-*/;

	public static final native Moment moment(String date) /*-{
  		return $wnd.moment(date);
	}-*/;

	public static final native Moment moment(String date, String format) /*-{
		return $wnd.moment(date, format);
	}-*/;

	public final native JsDate toDate()/*-{
		return this.toDate();
	}-*/;

	public final native boolean isValid()/*-{
		return this.isValid();
	}-*/;

	public final native String format(String format)/*-{
		return this.format(format);
	}-*/;

	public final native String format()/*-{
		return this.format();
	}-*/;
	
	public final native int getDayOfWeekInMonth()/*-{
		return this.dayOfWeekInMonth();
	}-*/;

	/**
	 * Converte uma máscara de data no formato do Flex para o formato da moment.js.
	 */
	public static final String convertFormatFlexToMoment(String format) {
		if (StringUtils.getEmptyAsNull(format) != null) {
			String adicional = "h";

			if (format.contains("J") || format.contains("H")) {
				adicional = "H";
			}

			format = format
					.replace("EEEEE", "dddd")
					.replace("EEE", "ddd")
					.replace("MMMMM", "MMMM")
					.replace("N", "m")
					.replace("S", "s")
					.replace("J", adicional)
					.replace("L", adicional)
					.replace("K", adicional);
		}

		return format;
	}
}
