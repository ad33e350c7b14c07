/*
 * Turns quick single-finger touch gestures on the panel into swipe directions for a SwipeHandler.
 * Touch start records the start point and opens a 300 ms window, and touch move tracks the latest
 * point. Touch end measures distance and angle and reports a direction only when both the distance
 * and time limits are met. Cancel, and any touch with more than one finger, reset the tracked
 * state.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AbsolutePanel;

public class SwipePanel extends AbsolutePanel implements TouchStartHandler, TouchMoveHandler, TouchEndHandler, TouchCancelHandler {
	private int fingerCount;
	private int startX;
	private int startY;
	private int currentX;
	private int currentY;
	private long swipeLenght;
	private long swipeAngle;
	private int swipeDirection;
	private SwipeHandler swipeHandler;
	
	private Timer timeToSwipe;
	private boolean canSwipe;
	/**
	 * Setting this to false makes start, move and end ignore touches, while cancel still resets
	 * the state.
	 */
	private boolean swipe = true;
	
	public SwipePanel() {
		super();
		addDomHandler(this, TouchStartEvent.getType());
		addDomHandler(this, TouchMoveEvent.getType());
		addDomHandler(this, TouchEndEvent.getType());
		addDomHandler(this, TouchCancelEvent.getType());
		timeToSwipe = new Timer() {
			@Override
			public void run() {
				canSwipe = false;
			}
		};
	}
	
	public void setEnableSwipe(final boolean swipe) {
		this.swipe = swipe;
	}
	
	@Override
	public void onTouchStart(TouchStartEvent event) {
		if (swipe) {
			fingerCount = event.getTouches().length();
			if (fingerCount == 1) {
				canSwipe = true;
				// When the timer fires it clears canSwipe, so a gesture that ends more than 300 ms
				// after it starts is not reported.
				timeToSwipe.schedule(300);
				startX = ((Touch) event.getTouches().get(0)).getPageX();
				startY = ((Touch) event.getTouches().get(0)).getPageY();
			}
			else {
				onTouchCancel(null);
			}
		}
	}

	@Override
	public void onTouchMove(TouchMoveEvent event) {
		if (swipe) {
			if (event.getTouches().length() == 1) {
				// Blocking the default action stops the page from scrolling while one finger
				// drags.
				event.preventDefault();
				currentX = ((Touch) event.getTouches().get(0)).getPageX();
				currentY = ((Touch) event.getTouches().get(0)).getPageY();
			}
			else {
				onTouchCancel(null);
			}
		}
	}
	
	@Override
	public void onTouchEnd(TouchEndEvent event) {
		if (swipe) {
			// currentX stays 0 until a move is seen, so a tap without movement reports nothing.
			if (fingerCount == 1 && currentX != 0) {
				swipeLenght = Math.round(Math.sqrt(Math.pow(currentX - startX, 2) + Math.pow(currentY - startY, 2)));
				// The threshold is a fifth of the panel width by integer division: on a 400 px
				// panel, a move from (200,100) to (100,120) is about 102 px, which is above 80.
				if (swipeLenght >= (getOffsetWidth() / 5) && canSwipe) {
					event.preventDefault();
					calculateAngle();
					determineSwipeDirection();
					if (swipeHandler != null) {
						swipeHandler.onSwipe(swipeDirection);
					}
				}
			}
			onTouchCancel(null);
		}
	}
	
	@Override
	public void onTouchCancel(TouchCancelEvent event) {
		fingerCount = 0;
		startX = 0;
		startY = 0;
		currentX = 0;
		currentY = 0;
		swipeLenght = 0;
		swipeAngle = 0;
		swipeDirection = 0;
	}
	
	private void calculateAngle() {
		// x is positive when the finger moves left and y is positive when it moves down, so a
		// leftward swipe gives 0°, down gives 90°, right gives 180°, and up gives -90°, which
		// becomes 270°.
		int x = startX - currentX;
		int y = currentY - startY;
		double r = Math.atan2(y, x);
		swipeAngle = Math.round(r * 180 / Math.PI);
		if (swipeAngle < 0) {
			swipeAngle = 360 - Math.abs(swipeAngle);
		}
	}

	private void determineSwipeDirection() {
		if (swipeAngle >= 0 && swipeAngle <= 45) {
			swipeDirection = SwipeHandler.LEFT;
		} else if (swipeAngle >= 315 && swipeAngle <= 360) {
			swipeDirection = SwipeHandler.LEFT;
		} else if (swipeAngle >= 135 && swipeAngle <= 225) {
			swipeDirection = SwipeHandler.RIGHT;
		} else if (swipeAngle > 45 && swipeAngle < 135) {
			swipeDirection = SwipeHandler.DOWN;
		} else {
			swipeDirection = SwipeHandler.UP;
		}
	}
	
	public void setSwipeHandler(SwipeHandler swipeHandler) {
		this.swipeHandler = swipeHandler;
	}
}
