/*
 * Callback whose successful result is the root element of the XML reply.
 */
package br.com.obratia.http.user;

import com.google.gwt.xml.client.Element;

public interface XMLCallback extends ServiceProxyBase.Callback<Element> {

}
