package br.com.obratia.user.client.ui.layout;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Avisa que uma propriedade de layout (por exemplo "fill") mudou de valor.
 */
public class PropertyChangeEvent extends GwtEvent<PropertyChangeHandler> {

	public static final Type<PropertyChangeHandler> TYPE = new Type<PropertyChangeHandler>();

	private final String propertyName;
	private final Object oldValue;
	private final Object newValue;

	public PropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	@Override
	public Type<PropertyChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PropertyChangeHandler handler) {
		handler.onPropertyChanged(this);
	}

}
