/*
 * Callback whose successful result is the parsed JSON reply object.
 */
package br.com.obratia.http.user;

import com.google.gwt.json.client.JSONObject;

public interface JsonCallback extends ServiceProxyBase.Callback<JSONObject> {
	
}
