/*
 * Shows a bubble with an arrow next to a target widget after a short delay. show schedules a
 * timer, and the timer rebuilds the panel from scratch each time it fires. GWT's position callback
 * then measures the popup before placing the body, the arrow and the popup itself. The bubble ends
 * up centred above the target, or below it when it would start above the page top.
 */
package br.com.obratia.user.client.ui.popup;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class TipPopup {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	/**
	 * The true flag makes the panel hide itself on clicks outside it.
	 */
	private PopupPanel popup = new PopupPanel(true);

	private Widget widget;
	private Widget oldTarget;
	private Widget target;

	private Timer showTimer;

	public TipPopup() {
		popup.removeStyleName("gwt-PopupPanel");
		popup.getElement().getStyle().setZIndex(10);
		popup.setAnimationEnabled(true);
		showTimer = new Timer() {
			@Override
			public void run() {
				doShow();
			}
		};
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
	}

	/**
	 * The previous target is remembered so doShow can tell when the bubble has moved to another
	 * widget.
	 */
	public void setTarget(Widget target) {
		oldTarget = this.target;
		this.target = target;
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void show() {
		show(1);
	}

	/**
	 * Cancelling first makes repeated calls restart the wait, so only the last call within the
	 * delay shows the bubble.
	 */
	public void show(int delay) {
		showTimer.cancel();
		showTimer.schedule(delay);
	}

	private void doShow() {
		// Switching targets hides the bubble shown for the old one before it is rebuilt.
		if (target != oldTarget) {
			hide();
		}

		popup.clear();

		final AbsolutePanel panel = new AbsolutePanel();
		final SimplePanel body = new SimplePanel(widget);
		body.addStyleName("TipPopup-body");
		panel.add(body);
		
		final SimplePanel arrow = new SimplePanel();
		arrow.setStyleName("TipPopup-downArrow");
		panel.add(arrow);
		popup.add(panel);

		popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			public void setPosition(int offsetWidth, int offsetHeight) {
				int popupLeft;
				int popupTop;
				int arrowLeft;
				int arrowTop;
				int bodyLeft;
				int bodyTop;

				int position = TOP;
				// Example: a target at top 30 with a 50px popup gives -20, so the bubble goes
				// below the target with an up arrow.
				if ((target.getAbsoluteTop() - offsetHeight) < 0) {
					position = BOTTOM;
					arrow.setStyleName("TipPopup-upArrow");
				}
				// Centres the popup on the target. With target left 100, target width 40 and popup
				// width 120, the popup gets 100 + 20 - 60 = 60. A 10px arrow gets 100 + 20 - 6 =
				// 114 before it is made relative to the popup.
				popupLeft = target.getAbsoluteLeft() + ((target.getOffsetWidth() / 2) - (offsetWidth / 2));
				popupTop = target.getAbsoluteTop();
				arrowLeft = target.getAbsoluteLeft() + ((target.getOffsetWidth() / 2) - ((arrow.getOffsetWidth() / 2) + 1));
				arrowTop = 1;
				bodyLeft = 0;
				bodyTop = 0;

				if (popupLeft < 5) {
					popupLeft = 5;
				} else if ((popupLeft + offsetWidth) > Window.getClientWidth()) {
					popupLeft = Window.getClientWidth() - (offsetWidth + 10);
					arrowLeft = arrowLeft - popupLeft;
				} else {
					arrowLeft = arrowLeft - popupLeft;
				}

				// Above the target, the arrow sits 1px up into the body's bottom edge. Below the
				// target, the body is pushed down by the arrow's height.
				if (position == TOP) {
					popupTop = popupTop - offsetHeight;
					arrowTop = body.getOffsetHeight() - 1;
				} else {
					popupTop = popupTop + target.getOffsetHeight();
					bodyTop = arrow.getOffsetHeight();
				}

				// The panel is sized to hold the body and arrow stacked, because absolutely placed
				// children do not stretch it.
				panel.setWidth((body.getOffsetWidth() + 4) + "px");
				panel.setHeight((body.getOffsetHeight() + arrow.getOffsetHeight()) + "px");
				panel.setWidgetPosition(arrow, arrowLeft, arrowTop);
				panel.setWidgetPosition(body, bodyLeft, bodyTop);
				
				popup.setPopupPosition(popupLeft, popupTop);
			}
		});
	}

	/**
	 * Cancelling the timer stops a pending show from reopening the bubble after it was hidden.
	 */
	public void hide() {
		showTimer.cancel();
		popup.hide();
	}
}
