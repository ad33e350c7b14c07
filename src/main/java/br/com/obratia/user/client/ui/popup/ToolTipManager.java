/*
 * Keeps one shared tooltip popup and connects widgets to it through DOM click, mouse-over and
 * mouse-out handlers. addToolTip attaches those handlers to a widget and records each registration
 * in a static map, so a later call or clearHandlers can detach them first. On mouse-over the text
 * comes from the argument or, when that is null, from the title saved under "orig-title".
 * showToolTip then gives the widget a random aria-describedby value and copies it to the popup as
 * its id, linking the two. Mouse-out removes that attribute and hides the popup, and any click
 * only hides it.
 */
package br.com.obratia.user.client.ui.popup;

import br.com.obratia.user.util.FastClickUtil;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ToolTipManager {

	/**
	 * Delay passed to ToolTip.show for tooltips shown on hover; showToolTip(text, target) passes 1
	 * instead.
	 */
	private static final int SHOW_TIME = 200;
	/**
	 * Created lazily by get and reused for every target, so showing it for one widget retargets
	 * the same popup away from any other.
	 */
	private static ToolTip tip;
	/**
	 * Registrations per widget, built on first use; clearHandlers empties a widget's list but
	 * leaves its key in the map.
	 */
	private static Map<Widget, List<HandlerRegistration>> targetHandlers;

	public static ToolTip get() {
		if (tip == null) {
			tip = new ToolTip();
		}
		return tip;
	}

	private static void registerHandler(Widget target, HandlerRegistration handler) {
		if (targetHandlers == null) {
			targetHandlers = new HashMap<Widget, List<HandlerRegistration>>();
		}
		if (!targetHandlers.containsKey(target)) {
			targetHandlers.put(target, new ArrayList<HandlerRegistration>());
		}
		targetHandlers.get(target).add(handler);
	}

	public static void clearHandlers(Widget target) {
		if ((targetHandlers != null) && (targetHandlers.containsKey(target))) {
			for (HandlerRegistration hr : targetHandlers.get(target)) {
				hr.removeHandler();
			}
			// Emptying the list after removal stops a second clearHandlers call from removing the
			// same registrations again.
			targetHandlers.get(target).clear();
		}
	}

	/**
	 * Guarda o título do elemento no atributo "orig-title" e remove o título.
	 */
	public static void addToolTipWithTitle(UIObject object) {
		// Moves the title out of the native title attribute so the browser does not show its own
		// title tooltip; no handlers are attached here.
		object.getElement().setAttribute("orig-title", object.getTitle());
		object.setTitle(null);
	}

	/**
	 * Adiciona um tooltip que exibe o título original do alvo.
	 * 
	 * @param target
	 *            Objeto alvo
	 */
	public static void addToolTipWithTitle(final Widget target) {
		addToolTip(null, target);
	}

	public static void addToolTip(final String text, final Widget target) {

		// pré-requisito: remove handlers caso já tenha o tooltip
		clearHandlers(target);

		// Null text means the widget's own title is used: it is saved under orig-title before
		// being cleared, and the mouse-over handler reads it back.
		if (text == null) {
			target.getElement().setAttribute("orig-title", target.getTitle());
			target.setTitle(null);
		}

		// importante: para todos clicks, a idéia é forçar a esconder o
		// tooltip
		HandlerRegistration clickHandle = target.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hideToolTip();
			}
		}, ClickEvent.getType());
		registerHandler(target, clickHandle);
		FastClickUtil.enableFastClick(target);

		// mostra
		HandlerRegistration overHandle = target.addDomHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				Widget widget = ((Widget) event.getSource());
				String tooltip = text;

				// Explicit text always wins; orig-title is read only when addToolTip was given
				// null.
				if (tooltip == null && widget.getElement().getAttribute("orig-title") != null) {
					tooltip = widget.getElement().getAttribute("orig-title");
				}

				showToolTip(tooltip, SHOW_TIME, (Widget) event.getSource());
			}
		}, MouseOverEvent.getType());
		registerHandler(target, overHandle);

		// esconde
		HandlerRegistration outHandler = target.addDomHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				Widget widget = ((Widget) event.getSource());
				removeAriaDescribedby(widget);
				hideToolTip();
			}
		}, MouseOutEvent.getType());
		registerHandler(target, outHandler);
	}

	public static void hideToolTip() {
		get().hide();
	}

	public static void showToolTip(final String text, final Widget target) {
		// Uses a delay of 1 rather than the SHOW_TIME used on hover.
		showToolTip(text, 1, target);
	}

	public static void showToolTip(final String text, final int delay, final Widget target) {

		// adiciona aria-describedby
		addAriaDescribedby(target);

		// Order matters: addAriaDescribedby must set the attribute on the target before
		// buildAriaDescribedby reads it back as the popup id.
		ToolTip tip = get();
		tip.setId(buildAriaDescribedby(target));
		tip.setText(text);
		tip.setTarget(target);
		tip.show(delay);
	}

	// --- Acessibilidade ---

	private static void addAriaDescribedby(Widget widget) {
		String ariaDescribedBy = generateAriaDescribedby();
		widget.getElement().setAttribute("aria-describedby", ariaDescribedBy);
	}

	private static void removeAriaDescribedby(Widget widget) {
		widget.getElement().removeAttribute("aria-describedby");
	}

	private static String generateAriaDescribedby() {
		// Builds a fresh id each call, "tooltip-" followed by a random number, so every
		// showToolTip assigns a new id.
		return "tooltip-" + Math.abs((new Random()).nextInt());
	}

	private static String buildAriaDescribedby(Widget widget) {
		return widget.getElement().getAttribute("aria-describedby");
	}

}
