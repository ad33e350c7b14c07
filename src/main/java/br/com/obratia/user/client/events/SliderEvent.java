package br.com.obratia.user.client.events;

import br.com.obratia.user.client.ui.Slider;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.Event;

public class SliderEvent extends GwtEvent<SliderHandler> {

    public static GwtEvent.Type<SliderHandler> TYPE = new GwtEvent.Type<SliderHandler>();

	public Event evt;
	public Slider numberSlider; /*
										 * Armazena a instância do Slider
										 * que disparou o Evento.
										 */
	public double[] vals; /*
										 * Lista de valores dos Sliders desde quando
										 * foi criada até o momento do disparo do
										 * evento.
										 */

	public boolean hasOriginalEvent; /*
										 * Define se o evento SliderEvent foi criado
										 * manualmente ou tratando um evento
										 * original.
										 */

	public SliderEvent(Event evt, Slider numberSlider, double[] vals) {
		// Events built this way are marked as wrapping an original browser event.
		this(evt, numberSlider, vals, true);
	}

	public SliderEvent(Event evt, Slider numberSlider, double[] vals,
			boolean hasOriginalEvent) {
		this.evt = evt;
		this.numberSlider = numberSlider;
		this.vals = vals;
		this.hasOriginalEvent = hasOriginalEvent;
	}

    @Override
	public Type<SliderHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
	protected void dispatch(SliderHandler handler) {
		// A single dispatch calls start, change and stop on each handler, in that order. onSlide
		// is never called here.
		handler.onStart(this);
		handler.onChange(this);
		handler.onStop(this);
    }

}
