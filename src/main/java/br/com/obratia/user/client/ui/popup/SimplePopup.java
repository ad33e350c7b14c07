package br.com.obratia.user.client.ui.popup;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A base class for popups.
 * 
 * <p>
 * The popup wraps its content in a focus panel, hides itself on the ESC key
 * and on touches outside of it, and supports an explicit z-index.
 * </p>
 */
public class SimplePopup extends PopupPanel {

	private FocusPanel focusPanel;
	private boolean focusPopupOnShow = true;
	private int zIndex = 0;

	/**
	 * Constructs a new {@link SimplePopup} instance.
	 */
	public SimplePopup() {
		super();

		setAutoHideEnabled(true);
		setAnimationEnabled(false);
		setAutoHideOnHistoryEventsEnabled(true);
		setGlassStyleName("SimplePopupGlass");
		addStyleName("SimplePopup");

		focusPanel = new FocusPanel(); // This focus panel is here to allow the
										// popup to get input focus.
		focusPanel.addStyleName("noOutline");
		focusPanel.addKeyUpHandler(new KeyUpHandler() { // In order to be able
														// to process ESC keys.

					@Override
					public void onKeyUp(final KeyUpEvent event) {

						// 27 is the ESC key code. escapeKeyHide lets subclasses decide whether it
						// closes the popup.
						if (event.getNativeKeyCode() == 27) {
							escapeKeyHide();
						}
					}
				});
		setWidget(focusPanel);
		// With zIndex still 0 this applies nothing. It takes effect only after setZIndex with a
		// positive value.
		applyZIndex();
	}

	/**
	 * Sets the z-index of the popup
	 * 
	 * <p>
	 * If <code>newIndex</code> is 0, nothing changes.
	 * </p>
	 * 
	 * @param newIndex
	 *            The new z-index.
	 */
	public void setZIndex(final int newIndex) {
		zIndex = newIndex;
		applyZIndex();
	}

	/**
	 * Applies the z-index to <code>getElement()</code> and to
	 * <code>getGlassElement()</code>.
	 */
	private void applyZIndex() {
		// The glass sits one level below the popup, e.g. zIndex 100 puts the glass at 99. Values
		// of 0 or less leave any previously applied index in place. The glass is only styled if
		// glass was enabled before this runs.
		if (zIndex > 0) {
			if (getGlassElement() != null) {
				getGlassElement().getStyle().setZIndex(zIndex - 1);
			}
			getElement().getStyle().setZIndex(zIndex);
		}
	}

	/**
	 * Called when the ESC key is released. Allows {@link SimplePopup}
	 * inheritors to deal properly with ESC keys.
	 */
	public void escapeKeyHide() {
		hide();
	}

	@Override
	public void center() {
		super.center();
	}

	/**
	 * The glass element for this popup, if glass is enabled. This method is
	 * made public.
	 * 
	 * @return The glass element, or null if glass isn't enabled.
	 */
	@Override
	public Element getGlassElement() {
		return super.getGlassElement();
	}

	/**
	 * Sets whether or not to put the focus on the popup as soon as it is shown
	 * 
	 * <p>
	 * As soon as this popup is shown, the focus is automatically put on it.
	 * However, the default behaviour can be disabled by passing a
	 * <code>false</code> value to this method. Note that this method needs to
	 * be called before the popup is shown in order to get effect.
	 * </p>
	 * 
	 * @param focus
	 *            Whether or not to focus the popup when shown.
	 */
	public void setFocusPopupOnShow(final boolean focus) {
		focusPopupOnShow = focus;
	}

	@Override
	protected void onAttach() {
		super.onAttach();

		// Upon displaying, gets the focus.
		if (focusPopupOnShow) {
			onFocusPopup();
		}
	}

	@Override
	public void setWidth(final String width) {
		// Sizes are mirrored onto the focus panel so the focusable area covers the whole popup.
		// setHeight and setSize do the same.
		super.setWidth(width);
		focusPanel.setWidth(width);
	}

	@Override
	public void setHeight(final String height) {
		super.setHeight(height);
		focusPanel.setHeight(height);
	}

	@Override
	public void setSize(final String width, final String height) {
		super.setSize(width, height);
		focusPanel.setSize(width, height);
	}

	@Override
	public void setWidget(final Widget w) {

		// Only the focus panel itself goes straight into the popup. Any other widget is placed
		// inside it, so ESC handling and focus keep working.
		if (focusPanel.equals(w)) {
			super.setWidget(w);

		} else {
			focusPanel.setWidget(w);
		}
	}

	/**
	 * Called when the popup is being focused. When overriding this method, pay
	 * attention to call the super implementation in order to have all the
	 * default processing as well as the one provided by YOUR implementation.
	 */
	protected void onFocusPopup() {
		// Focuses the panel in a scheduled deferred command.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				// Runs after the current event has finished, so show() has completed before focus
				// moves.
				focusPanel.setFocus(true);
			};
		});
	}

	/**
	 * Checks whether an event targets the element or not.
	 * 
	 * @param event
	 *            The event to be checked.
	 * 
	 * @return Whether the event targets something the element or not.
	 */
	private boolean eventTargetsPopup(final NativeEvent event) {
		final EventTarget target = event.getEventTarget();
		// Targets that are not elements count as outside the popup.
		if (Element.is(target)) {
			return this.getElement().isOrHasChild(Element.as(target));
		}
		return false;
	}

	@Override
	protected void onPreviewNativeEvent(final Event.NativePreviewEvent event) {
		super.onPreviewNativeEvent(event);

		// Handles touch-start events (event type 0x100000).
		if (event.getTypeInt() == 1048576) {
			// Preempt scrollbar events
			if (DOM.getCaptureElement() != null) {
				event.consume();
				return;
			}

			// Don't close if the event originated from inside this popup
			if (!eventTargetsPopup(event.getNativeEvent())) {
				// hide(true) marks the close as automatic. Touches inside the popup never hide it.
				if (this.isAutoHideEnabled()) {
					hide(true);
				}
			}
		}
	}
}
