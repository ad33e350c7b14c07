/*
 * Shows a sanitized HTML tooltip next to a target widget, using the same delayed show and
 * positioning steps as the bubble popup. The id given to setId goes onto the popup element. The
 * same id is used to find the element whose aria-describedby points at it. The tooltip is shown
 * only if that element is still attached under the document body when the timer fires.
 */
package br.com.obratia.user.client.ui.popup;

import br.com.obratia.user.util.StringUtils;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tooltip baseado na {@link TipPopup}, com id no elemento do popup.
 */
public class ToolTip {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	/**
	 * Auto-hide is on, and animation is turned off below, so the tooltip appears at once.
	 */
	private PopupPanel popup = new PopupPanel(true);
	private String id;
	private String text;
	private Widget oldTarget;
	private Widget target;

	private Timer showTimer;

	public ToolTip() {
		popup.removeStyleName("gwt-PopupPanel");
		popup.getElement().getStyle().setZIndex(1000002);
		popup.setAnimationEnabled(false);
		showTimer = new Timer() {
			@Override
			public void run() {
				// Checking when the timer fires skips targets that were removed from the page
				// during the delay.
				if (targetExists()) {
					doShow();
				}
			}
		};
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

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

	public void show(int delay) {
		showTimer.cancel();
		showTimer.schedule(delay);
	}

	private void doShow() {
		if (target != oldTarget) {
			hide();
		}

		popup.clear();

		// The id is set or removed on every show, so the popup element always reflects the current
		// setId value.
		buildId();

		final AbsolutePanel panel = new AbsolutePanel();
		SafeHtmlBuilder sb = new SafeHtmlBuilder();
		sb.append(SafeHtmlUtils.fromTrustedString("<div>"));
		// Only the text passes through the sanitizer, and the fixed div wrapper around it is added
		// as trusted markup.
		sb.append(SimpleHtmlSanitizer.sanitizeHtml(text));
		sb.append(SafeHtmlUtils.fromTrustedString("</div>"));
		final HTML body = new HTML(sb.toSafeHtml().asString());
		body.addStyleName("Tooltip-body");
		panel.add(body);

		final SimplePanel arrow = new SimplePanel();
		arrow.setStyleName("Tooltip-downArrow");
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
				// Flips the tooltip below the target when it would start above the page top, and
				// switches the arrow to point up.
				if ((target.getAbsoluteTop() - offsetHeight) < 0) {
					position = BOTTOM;
					arrow.setStyleName("Tooltip-upArrow");
				}
				// Uses the same centring as the bubble popup: target left 200, width 60 and a
				// tooltip 100 wide give 200 + 30 - 50 = 180.
				popupLeft = target.getAbsoluteLeft() + ((target.getOffsetWidth() / 2) - (offsetWidth / 2));
				popupTop = target.getAbsoluteTop();
				arrowLeft = target.getAbsoluteLeft() + ((target.getOffsetWidth() / 2) - ((arrow.getOffsetWidth() / 2) + 1));
				arrowTop = 1;
				bodyLeft = 0;
				bodyTop = 0;

				// Keeps at least 5px from the left edge, and on right overflow leaves a 10px gap
				// from the window's right edge.
				if (popupLeft < 5) {
					popupLeft = 5;
				} else if ((popupLeft + offsetWidth) > Window.getClientWidth()) {
					popupLeft = Window.getClientWidth() - (offsetWidth + 10);
					arrowLeft = arrowLeft - popupLeft;
				} else {
					arrowLeft = arrowLeft - popupLeft;
				}

				if (position == TOP) {
					popupTop = popupTop - offsetHeight;
					arrowTop = body.getOffsetHeight() - 1;
				} else {
					popupTop = popupTop + target.getOffsetHeight();
					bodyTop = arrow.getOffsetHeight();
				}

				panel.setWidth((body.getOffsetWidth() + 4) + "px");
				panel.setHeight((body.getOffsetHeight() + arrow.getOffsetHeight()) + "px");
				panel.setWidgetPosition(arrow, arrowLeft, arrowTop);
				panel.setWidgetPosition(body, bodyLeft, bodyTop);

				popup.setPopupPosition(popupLeft, popupTop);
			}
		});
	}

	public void hide() {
		showTimer.cancel();
		popup.hide();
	}

	/**
	 * When StringUtils.isEmpty reports the id as empty, the attribute is removed instead of being
	 * set.
	 */
	private void buildId() {
		if (!StringUtils.isEmpty(id)) {
			popup.getElement().setId(id);
		} else {
			popup.getElement().removeAttribute("id");
		}
	}

	private boolean targetExists() {
		return targetExistsInDOM(id);
	}

	/**
	 * Starts from the first element whose aria-describedby equals the id and walks up until it
	 * reaches the body or runs out of parents. Reaching the body means the element is attached,
	 * while no match or a detached subtree yields false.
	 */
	private native boolean targetExistsInDOM(String targetId)
	/*-{
		var parent1 = $doc.querySelector('[aria-describedby="' + targetId + '"]');
		var parent0 = $doc.body;
		while ((parent1 != null) && (parent1 != parent0)) {
			parent1 = parent1.parentNode;
		}
		return (parent1 == parent0) ? true : false;
	}-*/;
}
