/*
 * Marker for sources of orientation changes, using property change handlers.
 */
package br.com.obratia.user.client.ui.layout;

public interface HasOrientationChangeHandlers extends HasPropertyChangeHandlers {
}
