/*
 * Callback that receives PropertyChangeEvent objects from sources it is registered with.
 */
package br.com.obratia.user.client.ui.layout;

import com.google.gwt.event.shared.EventHandler;

public interface PropertyChangeHandler extends EventHandler {

	void onPropertyChanged(PropertyChangeEvent event);
}
