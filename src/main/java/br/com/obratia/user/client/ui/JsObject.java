package br.com.obratia.user.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Objeto JavaScript simples usado como mapa de chave/valor
 */
public class JsObject extends JavaScriptObject {

	protected JsObject() {
	}

	/**
	 * Returns a new empty object on every call.
	 */
	public static native JsObject get() /*-{
		return {};
	}-*/;

	/**
	 * Own properties only, called through the prototype so a stored key cannot shadow the method.
	 */
	public final native boolean hasOwnProperty(String key) /*-{
		return Object.prototype.hasOwnProperty.call(this, key);
	}-*/;

	public final native void addValue(String key, String value) /*-{
		this[key] = value;
	}-*/;
}
