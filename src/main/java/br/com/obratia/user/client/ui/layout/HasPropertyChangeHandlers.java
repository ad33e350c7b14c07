/*
 * Lets a source register a PropertyChangeHandler; the returned registration can remove it later.
 */
package br.com.obratia.user.client.ui.layout;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasPropertyChangeHandlers extends HasHandlers {

	HandlerRegistration addPropertyChangeHandler(PropertyChangeHandler handler);
}
