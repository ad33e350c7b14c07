// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves: the shared
// options holder. Every option setter writes into one JSONObject tree that becomes the Highcharts options object.
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

public class Configurable<T> {

	protected final JSONObject options = new JSONObject();

	public JSONObject getOptions() {
		return options;
	}

	/** Sets an option by name or by path ("/buttons/printButton/x"), creating the objects on the way. */
	@SuppressWarnings("unchecked")
	public T setOption(String path, Object value) {
		put(options, path, value);
		return (T) this;
	}

	public static void put(JSONObject root, String path, Object value) {
		String[] keys = path.replaceFirst("^/", "").split("/");
		JSONObject node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			JSONValue child = node.get(keys[i]);
			if (child == null || child.isObject() == null) {
				child = new JSONObject();
				node.put(keys[i], child);
			}
			node = child.isObject();
		}
		node.put(keys[keys.length - 1], toJson(value));
	}

	public static JSONValue toJson(Object value) {
		if (value == null) {
			return JSONNull.getInstance();
		} else if (value instanceof JSONValue) {
			return (JSONValue) value;
		} else if (value instanceof Configurable) {
			return ((Configurable<?>) value).options;
		} else if (value instanceof Boolean) {
			return JSONBoolean.getInstance((Boolean) value);
		} else if (value instanceof Number) {
			return new JSONNumber(((Number) value).doubleValue());
		} else if (value instanceof JavaScriptObject) {
			// funções de callback entram na árvore como estão
			return new JSONObject((JavaScriptObject) value);
		} else if (value instanceof Object[]) {
			com.google.gwt.json.client.JSONArray array = new com.google.gwt.json.client.JSONArray();
			for (Object item : (Object[]) value) {
				array.set(array.size(), toJson(item));
			}
			return array;
		} else if (value instanceof Enum && value.toString().equals(((Enum<?>) value).name())) {
			// as constantes sem valor próprio valem o seu nome em minúsculas ("horizontal", "pointer" ...)
			return new JSONString(((Enum<?>) value).name().toLowerCase());
		}
		return new JSONString(value.toString());
	}

	/** Reads a JavaScript number/property as a Double (null when absent). */
	public static native Double number(JavaScriptObject o, String key) /*-{
		var v = o == null ? null : o[key];
		return v == null || isNaN(v) ? null : @java.lang.Double::valueOf(D)(+v);
	}-*/;

	public static native String string(JavaScriptObject o, String key) /*-{
		var v = o == null ? null : o[key];
		return v == null ? null : String(v);
	}-*/;

	public static native JavaScriptObject object(JavaScriptObject o, String key) /*-{
		return o == null || o[key] == null ? null : o[key];
	}-*/;
}
