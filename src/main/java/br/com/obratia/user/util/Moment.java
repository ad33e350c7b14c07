package br.com.obratia.user.util;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsDate;

public class Moment extends JavaScriptObject {

	protected Moment() {

	}

	public static final String DDMMYYYYHHmmss = "DD/MM/YYYY HH:mm:ss"; 
	public static final String DDMMYYYY = "DD/MM/YYYY";
	public static final String HHmmss = "";

	public static final native Moment moment() /*-{
  		return new Moment();
	}-*/;

	public static final native Moment moment(String date) /*-{
  		return new Moment(date);
	}-*/;

	public static final native Moment moment(String date, String format) /*-{
		return new Moment(date, format);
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
			String adicional = "";

			if (format.contains("") || format.contains("")) {
				adicional = "";
			}

			format = format
					.replace("EEEEE", "dddd")
					.replace("EEE", "ddd")
					.replace("MMMMM", "MMMM")
					.replace("", "")
					.replace("", "")
					.replace("", adicional)
					.replace("", adicional)
					.replace("", adicional);
		}

		return format;
	}
}
