package br.com.obratia.user.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * 
 * Handler do Evento de Slider em um gadget
 * 
 */
public interface SliderHandler extends EventHandler {

    void onStart(SliderEvent event);

    void onChange(SliderEvent event);

    void onStop(SliderEvent event);

	/**
	 * SliderEvent.dispatch never calls this; the boolean result is used only by other callers.
	 */
	boolean onSlide(SliderEvent event);
}
