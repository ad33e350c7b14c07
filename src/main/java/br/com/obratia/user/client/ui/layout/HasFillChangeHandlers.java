/*
 * Marker for sources of fill changes, reported through property change handlers.
 */
package br.com.obratia.user.client.ui.layout;

public interface HasFillChangeHandlers extends HasPropertyChangeHandlers {
}
