/*
 * Contract for JSON service calls: the overloads differ only in the optional body and config
 * flags, alongside shared loading bar and cancel controls.
 */
package br.com.obratia.http.user;

import com.google.gwt.json.client.JSONObject;

public interface JsonServiceProxy {
	public void call(String service,JsonCallback callBack);
	public void call(String service,JsonCallback callBack,int config);
	public void call(String service,JSONObject requestData,JsonCallback callBack);	
	public void call(String service,JSONObject requestData,JsonCallback callBack,int config);
	public void showLoadingBar();
	public void hideLoadingBar();
	public void addClientEvent(String clientEventID, ClientEventHandler clientEvent);
	public void removeClientEvent(String clientEventID);
	/**
	 * Removes the callback registered under the service key, so its pending reply is not
	 * delivered.
	 */
	public void cancelService(String key,ServiceProxyBase.Callback callBack);
}
