package br.com.obratia.user.client.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler do Evento de Change em um gadget
 * 
 */
public interface GadgetChangeHandler extends EventHandler {

    /**
     * Retorno do methodo onChange
     * 
     * @param event Devolve o objeto <code>{@link GadgetChangeEvent}</code>
     */
    void onChange(GadgetChangeEvent event);
}
