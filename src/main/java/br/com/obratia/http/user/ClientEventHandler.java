/*
 * Receives a client event element, delivered as an XML element.
 */
package br.com.obratia.http.user;

import com.google.gwt.xml.client.Element;

public interface ClientEventHandler {
	public void onEvent(Element clientEvent);
}
