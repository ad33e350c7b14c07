/*
 * Wraps the page's global numbro JavaScript library as a GWT overlay type: the static factories
 * call $wnd.numbro to build an instance, and format and set are forwarded to that JavaScript
 * object's own methods.
 */
package br.com.obratia.user.util;

import com.google.gwt.core.client.JavaScriptObject;

public class Numbro extends JavaScriptObject {

	/**
	 * Empty protected constructor, as GWT overlay types require; instances come only from the
	 * native factories.
	 */
	protected Numbro() {

	}

	public static final String INTEGER_FORMATER = "#";
	public static final String FLOAT_FORMATER = "#,###.##";
	public static final String MARGEM_CONTRIBUICAO_FORMATER = "#,##0.000";
	public static final String ROUNDED_FLOAT_FORMATTER = "#,###";

	public static final native Numbro numbro() /*-{
		return $wnd.numbro();
	}-*/;

	public static final native Numbro numbro(int value) /*-{
		return $wnd.numbro(value);
	}-*/;

	public static final native Numbro numbro(double value) /*-{
		return $wnd.numbro(value);
	}-*/;

	public static final native Numbro numbro(String value) /*-{
		return $wnd.numbro(value);
	}-*/;

	public final native String format(String format)/*-{
		return this.format(format);
	}-*/;

    public final native Numbro set(int value) /*-{
        return this.set(value);
    }-*/;

	public final native Numbro set(double value) /*-{
		return this.set(value);
	}-*/;
}
