/*
 * Contract for XML service calls. The overloads take no body, one node or a node list, each with
 * optional config flags, alongside loading bar, client event and cancel controls.
 */
package br.com.obratia.http.user;

import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

public interface XMLServiceProxy {
	public void call(String service,XMLCallback callback);
	public void call(String service,XMLCallback callback,int config);
	public void call(String service,Node requestData,XMLCallback callback);
	public void call(String service,Node requestData,XMLCallback callback,int config);
	public void call(String service,NodeList nodeList,XMLCallback callback);
	public void call(String service,NodeList nodeList,XMLCallback callback,int config);	
	public void showLoadingBar();
	public void hideLoadingBar();	
	public void addClientEvent(String clientEventID, ClientEventHandler clientEvent);
	public void removeClientEvent(String clientEventID);
	public void cancelService(String key,ServiceProxyBase.Callback callBack);
}
