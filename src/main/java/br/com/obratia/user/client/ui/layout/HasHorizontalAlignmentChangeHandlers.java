/*
 * Marker for sources of horizontal alignment changes, using property change handlers.
 */
package br.com.obratia.user.client.ui.layout;

public interface HasHorizontalAlignmentChangeHandlers extends
		HasPropertyChangeHandlers {
}
