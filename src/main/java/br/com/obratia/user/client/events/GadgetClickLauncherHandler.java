package br.com.obratia.user.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * 
 * Handler de do Evento de Click em um dos lancadores do Gadget
 * 
 */
public interface GadgetClickLauncherHandler extends EventHandler {

    /**
     * Receives each dispatched GadgetClickLauncherEvent, once per handler.
     */
    void onClick(GadgetClickLauncherEvent event);
}
