/*
 * Horizontal slider whose values array holds one value per handle div, each placed by percent of
 * the minimum–maximum span. A mouse press on a handle captures the mouse and records the handle's
 * index in dragging. Moves turn the pointer x into a rounded value, keep it between the
 * neighbouring handles and store it only if every handler's onSlide accepts; release ends capture
 * and fires onChange then onStop. updatePositions redraws handles and the range bar and must run
 * after any change to values, minimum or maximum.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.events.SliderEvent;
import br.com.obratia.user.client.events.SliderHandler;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controle deslizante horizontal, de passo 1, com uma alça por valor. Durante o arraste avisa os
 * {@link SliderHandler}: onStart, onSlide (que pode recusar o novo valor), onChange e onStop.
 */
public class Slider extends Widget {

	private double minimum;
	private double maximum;
	protected double[] values;
	private Element[] handles;
	private Element range;
	/**
	 * Index of the handle being dragged, or -1 when none; move and release are ignored while it is
	 * -1.
	 */
	private int dragging = -1;
	private List<SliderHandler> handlers = new ArrayList<SliderHandler>();

	public Slider(double minimum, double maximum, double value) {
		this(minimum, maximum, new double[] { value });
	}

	/**
	 * The handle count is fixed here from values.length; any later replacement of values must keep
	 * that length, since updatePositions indexes values by handle.
	 */
	protected Slider(double minimum, double maximum, double[] values) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.values = values;
		setElement(Document.get().createDivElement());
		setStyleName("Slider");
		range = Document.get().createDivElement();
		range.setClassName("Slider-range");
		getElement().appendChild(range);
		handles = new Element[values.length];
		for (int i = 0; i < values.length; i++) {
			handles[i] = Document.get().createDivElement();
			handles[i].setClassName("Slider-handle");
			handles[i].setAttribute("role", "slider");
			getElement().appendChild(handles[i]);
		}
		sinkEvents(Event.ONMOUSEDOWN | Event.ONMOUSEMOVE | Event.ONMOUSEUP);
		updatePositions();
	}

	public void addHandler(SliderHandler handler) {
		handlers.add(handler);
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
		updatePositions();
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
		updatePositions();
	}

	@Override
	public void onBrowserEvent(Event event) {
		switch (event.getTypeInt()) {
		case Event.ONMOUSEDOWN:
			// A press anywhere other than a handle leaves dragging at -1, so the whole drag
			// sequence is ignored.
			dragging = indexOfHandle(Element.as(event.getEventTarget()));
			if (dragging >= 0) {
				event.preventDefault();
				DOM.setCapture(getElement());
				for (SliderHandler h : handlers) {
					h.onStart(newEvent(event, values));
				}
			}
			break;
		case Event.ONMOUSEMOVE:
			if (dragging >= 0) {
				slideTo(event, valueAt(event.getClientX()));
			}
			break;
		case Event.ONMOUSEUP:
			if (dragging >= 0) {
				dragging = -1;
				DOM.releaseCapture(getElement());
				// Each handler gets onChange and then onStop before the next handler is called.
				for (SliderHandler h : handlers) {
					h.onChange(newEvent(event, values));
					h.onStop(newEvent(event, values));
				}
			}
			break;
		}
	}

	private void slideTo(Event event, double value) {
		// Work is done on a copy so a veto leaves values untouched; the first handler returning
		// false keeps the rest from being asked.
		double[] newValues = Arrays.copyOf(values, values.length);
		newValues[dragging] = value;
		// as alças não se cruzam
		if (dragging > 0 && value < values[dragging - 1]) {
			newValues[dragging] = values[dragging - 1];
		}
		if (dragging < values.length - 1 && value > values[dragging + 1]) {
			newValues[dragging] = values[dragging + 1];
		}
		// No event fires when the clamped value equals the current one, as when a lower handle at
		// 30 is dragged past an upper handle already at 30.
		if (newValues[dragging] == values[dragging]) {
			return;
		}
		for (SliderHandler h : handlers) {
			if (!h.onSlide(newEvent(event, newValues))) {
				return;
			}
		}
		values = newValues;
		updatePositions();
	}

	private double valueAt(int clientX) {
		double width = getElement().getOffsetWidth();
		// Maps the pointer to a whole value: on a 200 px slider from 0 to 100, a pointer 50 px
		// right of its left edge gives ratio 0.25 and value 25; points outside the slider are
		// clamped to the bounds.
		double ratio = width <= 0 ? 0 : (clientX - getElement().getAbsoluteLeft()) / width;
		double value = Math.round(minimum + ratio * (maximum - minimum));
		return Math.max(minimum, Math.min(maximum, value));
	}

	private int indexOfHandle(Element target) {
		for (int i = 0; i < handles.length; i++) {
			if (handles[i] == target) {
				return i;
			}
		}
		return -1;
	}

	private SliderEvent newEvent(Event event, double[] vals) {
		return new SliderEvent(event, this, vals);
	}

	protected void updatePositions() {
		double span = maximum - minimum;
		double first = 0, last = 0;
		for (int i = 0; i < handles.length; i++) {
			// Values outside the bounds are drawn at the nearest end, and a zero or negative span
			// puts every handle at 0%.
			double percent = span <= 0 ? 0 : (Math.max(minimum, Math.min(maximum, values[i])) - minimum) * 100 / span;
			handles[i].getStyle().setLeft(percent, Unit.PCT);
			handles[i].setAttribute("aria-valuenow", String.valueOf((long) values[i]));
			if (i == 0) {
				first = percent;
			}
			last = percent;
		}
		// com uma alça a faixa vai do início até ela; com duas, entre elas
		range.getStyle().setLeft(handles.length > 1 ? first : 0, Unit.PCT);
		range.getStyle().setWidth(handles.length > 1 ? last - first : first, Unit.PCT);
	}

}
