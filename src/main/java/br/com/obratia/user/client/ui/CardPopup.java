/*
 * Provides one shared hover card that appears beside a source widget after a short delay and hides
 * after another delay. Static showCard calls reset the pending state on the single instance and
 * restart a 300 ms show timer. When the timer fires, doShow builds the content, either through a
 * ShowCardHandler or from the stored widget, and places the card 5 px to the right of the source.
 * hideCard schedules hiding; moving the pointer onto the card cancels a pending hide, and leaving
 * it re-arms the hide when autoHide was requested. A mouse down outside the card closes it unless
 * an element holds mouse capture.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

public class CardPopup extends PopupPanel {

	/**
	 * Created lazily by getInstance; every static method works on this one popup.
	 */
	private static CardPopup instance;

	/**
	 * Read only by the mouse-out handler and set only by the three-argument showCard.
	 */
	private boolean autoHide;
	private Timer showTimer, hideTimer;
	/**
	 * The pending content and anchor are read when showTimer fires, not when showCard is called,
	 * so a later showCard replaces them before anything is displayed.
	 */
	private Widget contentToShow, sourceToShow;
	/**
	 * When non-null, this takes precedence over contentToShow in doShow.
	 */
	private ShowCardHandler showHandler;

	private CardPopup() {
		super();

		setAutoHideEnabled(true);
		setAnimationEnabled(false);
		setAutoHideOnHistoryEventsEnabled(true);
		setGlassStyleName("SimplePopupGlass");
		addStyleName("SimplePopup");

		addDomHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				// Cancels a hide scheduled by hideCard or by a mouse out, so the card stays open
				// while the pointer is over it.
				hideTimer.cancel();
			}
		}, MouseOverEvent.getType());

		addDomHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				// Without autoHide, the card stays after the pointer leaves until hideCard runs or
				// a mouse down lands outside.
				if (autoHide) {
					// Cancelling before scheduling restarts the full 500 ms countdown instead of
					// keeping an earlier deadline.
					hideTimer.cancel();
					hideTimer.schedule(500);
				}
			}
		}, MouseOutEvent.getType());

		showTimer = new Timer() {

			@Override
			public void run() {
				doShow();
			}
		};

		hideTimer = new Timer() {

			@Override
			public void run() {
				doHide();
			}
		};
	}

	private void doShow() {
		// The previous card's widget is removed so that the handler or contentToShow starts from
		// an empty panel.
		clear();

		if (showHandler != null) {
			showHandler.onShow(this);
		} else {
			setWidget(contentToShow);
		}

		center();

		// center() has already displayed the popup; this callback then moves it next to the
		// source.
		setPopupPositionAndShow(new PositionCallback() {

			@Override
			public void setPosition(int offsetWidth, int offsetHeight) {
				// Example: a source at left 100 with width 80 puts the card at left 185,
				// top-aligned with the source.
				int left = sourceToShow.getAbsoluteLeft()
						+ sourceToShow.getOffsetWidth() + 5;
				int top = sourceToShow.getAbsoluteTop();
				setPopupPosition(left, top);
			}
		});
	}

	private void doHide() {
		hide();
	}

	public static CardPopup getInstance() {
		if (instance == null) {
			instance = new CardPopup();
		}

		return instance;
	}

	private boolean eventTargetsPopup(NativeEvent event) {
		// Targets that are not DOM elements count as outside the popup.
		EventTarget target = event.getEventTarget();
		if (Element.is(target)) {
			return getElement().isOrHasChild(Element.as(target));
		}
		return false;
	}

	/**
	 * Extends PopupPanel.onPreviewNativeEvent to enforce autoHide functionality.
	 * It needs to preview events so it can be clever about capturing every mouse
	 * down that happens.<br/>
	 * <br/>
	 * 
	 * {@link PopupPanel#onPreviewNativeEvent(Event.NativePreviewEvent)}
	 */
	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		super.onPreviewNativeEvent(event);

		switch (event.getTypeInt()) {
		case Event.ONMOUSEDOWN:

			// If we have focus capture on a child widget, do not close
			if (DOM.getCaptureElement() != null) {
				event.consume();
				return;
			}

			// Hide when the mouse goes down outside the popup
			if (!eventTargetsPopup(event.getNativeEvent()) && isAutoHideEnabled()) {
				hide(true);
			}
			break;
		}
	}

	/**
	 * The handler is stored after the private showCard has cleared it, so it survives the reset
	 * and is used when the timer later calls doShow.
	 */
	public static CardPopup showCard(Widget source, ShowCardHandler handler) {
		CardPopup card = showCard(source);

		card.showHandler = handler;
		return card;
	}

	public static CardPopup showCard(Widget source, Widget content) {
		return showCard(source, content, false);
	}

	public static CardPopup showCard(Widget source, Widget content,
			boolean autoHide) {
		CardPopup card = showCard(source);

		// Both assignments come after the reset in showCard(source), which sets contentToShow to
		// null.
		card.contentToShow = content;
		card.autoHide = autoHide;

		return card;
	}

	/**
	 * Performs the shared reset: it clears the content and handler and cancels any pending hide,
	 * so a card that was about to close stays open. It then records the anchor and restarts the
	 * 300 ms delay, so rapid calls display only the last source.
	 */
	private static CardPopup showCard(Widget source) {
		CardPopup card = getInstance();

		card.contentToShow = null;
		card.showHandler = null;
		card.hideTimer.cancel();

		card.sourceToShow = source;
		card.showTimer.cancel();
		card.showTimer.schedule(300);
		return card;
	}

	public static void hideCard() {
		hideCard(false);
	}

	/**
	 * Passing now schedules the hide after 1 ms rather than hiding synchronously. Cancelling
	 * showTimer first means a card that has not appeared yet never appears.
	 */
	public static void hideCard(boolean now) {
		CardPopup card = getInstance();

		card.showTimer.cancel();
		card.hideTimer.cancel();
		card.hideTimer.schedule(now ? 1 : 500);
	}

	/**
	 * doShow clears the card just before calling onShow, so an implementation must put the content
	 * in itself, for example with setWidget.
	 */
	public interface ShowCardHandler {
		public void onShow(CardPopup card);
	}
}
