/*
 * Marks a JSON callback whose reply is dropped once cancelService removes it.
 */
package br.com.obratia.http.user;

public interface JsonCallbackCancelable extends JsonCallback {
	
}
