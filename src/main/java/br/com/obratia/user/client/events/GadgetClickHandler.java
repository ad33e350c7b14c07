package br.com.obratia.user.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * 
 * Handler do Evento de Click em um gadget
 * 
 */
public interface GadgetClickHandler extends EventHandler {

    /**
     * Receives each dispatched GadgetClickEvent, once per handler.
     */
    void onClick(GadgetClickEvent event);
}
