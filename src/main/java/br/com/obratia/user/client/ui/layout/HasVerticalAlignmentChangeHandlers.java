/*
 * Marker for sources of vertical alignment changes, using property change handlers.
 */
package br.com.obratia.user.client.ui.layout;

public interface HasVerticalAlignmentChangeHandlers extends
		HasPropertyChangeHandlers {
}
