package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Linha de dados como objeto JavaScript (chave/valor), usada diretamente como registro do jqxGrid
 */
public class JsGenericData extends JavaScriptObject implements IGenericData {

	/**
	 * Overlay type: the constructor is required but unused. Instances come from newInstance.
	 */
	protected JsGenericData() {
	}

	public static native JsGenericData newInstance() /*-{
		return {};
	}-*/;

	public final native void addValue(String key, String value) /*-{
		this[key] = value;
	}-*/;

	public final native String getValueAsString(String key) /*-{
		var value = this[key];
		return value == null ? null : String(value);
	}-*/;

	/**
	 * The prototype method is called so that a data key named hasOwnProperty cannot shadow it.
	 * Inherited properties do not count.
	 */
	public final native boolean containsKey(String key) /*-{
		return Object.prototype.hasOwnProperty.call(this, key);
	}-*/;

	public final Double getValueAsDouble(String key) {
		String value = getValueAsString(key);
		// A null or empty value yields 0, never null.
		return StringUtils.getEmptyAsNull(value) != null ? NumberUtils.getDoubleOrZero(value) : 0D;
	}

	public final Integer getValueAsInteger(String key) {
		String value = StringUtils.getEmptyAsNull(getValueAsString(key));
		// An empty value yields null. Text that is not an integer, such as "1.5", throws
		// NumberFormatException.
		return value != null ? Integer.valueOf(value) : null;
	}
}
