package br.com.obratia.user.util;

import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversão entre mapas Java e objetos JSON (chaves primárias e parâmetros trocados com o workspace).
 */
public class JsonUtils {

	public static String mapToJson(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			JSONValue jsonValue;
			if (value == null) {
				jsonValue = JSONNull.getInstance();
			} else if (value instanceof JSONValue) {
				jsonValue = (JSONValue) value;
			} else if (value instanceof Number) {
				// Every Number is sent as a double, so a Long above 2^53 loses precision. For
				// example, 9007199254740993 becomes 9007199254740992.
				jsonValue = new JSONNumber(((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				jsonValue = JSONBoolean.getInstance((Boolean) value);
			} else {
				// Strings and any other object, dates included, become their toString text.
				jsonValue = new JSONString(value.toString());
			}
			json.put(entry.getKey(), jsonValue);
		}
		return json.toString();
	}

	/**
	 * Mapa das propriedades do objeto. Com {@code valuesAsString}, textos, números e booleanos vêm como String;
	 * sem, como String, Double e Boolean. Objetos e listas vêm como {@link JSONValue}; null como null.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json, boolean valuesAsString) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : json.keySet()) {
			JSONValue value = json.get(key);
			Object mapValue = value;
			// A missing value and an explicit JSON null both become a null entry, so containsKey
			// still returns true for that key.
			if (value == null || value.isNull() != null) {
				mapValue = null;
			} else if (value.isString() != null) {
				mapValue = value.isString().stringValue();
			} else if (value.isNumber() != null) {
				// With valuesAsString the number keeps its JSON text. For example, 1234.5 becomes
				// "1234.5".
				mapValue = valuesAsString ? value.toString() : value.isNumber().doubleValue();
			} else if (value.isBoolean() != null) {
				mapValue = valuesAsString ? value.toString() : value.isBoolean().booleanValue();
			}
			map.put(key, mapValue);
		}
		return map;
	}
}
