/*
 * Marker for sources of spacing changes, using property change handlers.
 */
package br.com.obratia.user.client.ui.layout;

public interface HasSpacingChangeHandlers extends HasPropertyChangeHandlers {
}
