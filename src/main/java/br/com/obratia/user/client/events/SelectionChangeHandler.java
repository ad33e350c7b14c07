/*
 * Callback for a selection change; it receives the new value untyped.
 */
package br.com.obratia.user.client.events;

public interface SelectionChangeHandler {
    public void onChange(Object value);
}
