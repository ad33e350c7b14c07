package br.com.obratia.user.client.ui.layout;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Avisa que uma propriedade de layout (por exemplo "fill") mudou de valor.
 */
public class PropertyChangeEvent extends GwtEvent<PropertyChangeHandler> {

	/**
	 * This single shared type is the key that handlers register with and events are dispatched
	 * under.
	 */
	public static final Type<PropertyChangeHandler> TYPE = new Type<PropertyChangeHandler>();

	@Override
	public Type<PropertyChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PropertyChangeHandler handler) {
		handler.onPropertyChanged(this);
	}

}
