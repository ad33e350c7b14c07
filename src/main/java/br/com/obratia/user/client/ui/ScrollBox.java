/*
 * Wraps content in a horizontally scrolling panel that scrolls by animation on the mouse wheel in
 * desktop browsers. With edge shadows enabled on desktop, the native overflow is hidden and two
 * indicator panels show whether more content lies to the left or right. Optionally, hovering near
 * an edge then scrolls continuously. Timers and a shared running flag coordinate the edge
 * scrolling, and an inner animation gathers wheel steps into one smooth movement.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class ScrollBox extends AbsolutePanel {

	private ScrollPanel scroller;
	private ScrollAnimation scrollAnimation;
	private SimplePanel rightShowMore;
	private SimplePanel leftShowMore;
	private Timer moveRight, moveLeft;
	private boolean scrollRunning;
	
	private boolean displayShadowShowMore;	

	public ScrollBox() {
		this(true, true);
	}
	
	public ScrollBox(boolean displayShadowShowMore) {
		this(displayShadowShowMore, true);
	}

	/**
	 * The scroller must exist before setWidth is called, because setWidth is overridden to size
	 * the scroller. setHeight is not overridden (the override is named setheight), so the 100%
	 * height applies to the outer panel.
	 */
	public ScrollBox(boolean displayShadowShowMore, boolean enableGestureEvents) {
		this.displayShadowShowMore = displayShadowShowMore;
		
		scroller = new ScrollPanel();
		scroller.addStyleName("ScrollBox-scroller");
		setWidth("100%");
		setHeight("100%");
		add(scroller);

		if (!UserAgentUtils.isMobile() && displayShadowShowMore) {
			rightShowMore = new SimplePanel();
			rightShowMore.addStyleName("ScrollBox-rightShowMore");
			rightShowMore.setVisible(false);
			add(rightShowMore);

			leftShowMore = new SimplePanel();
			leftShowMore.addStyleName("ScrollBox-leftShowMore");
			leftShowMore.setVisible(false);
			add(leftShowMore);
			// With the native overflow hidden, the view moves only through scroll position changes
			// such as the wheel animation and edge hovering.
			scroller.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
			
			if(enableGestureEvents) {
				createGestureEvents();
			}

			scroller.addScrollHandler(new ScrollHandler() {
				public void onScroll(ScrollEvent event) {
					displayShowMoreShadow();
				}
			});
		}

		if (!UserAgentUtils.isMobile()) {
			scrollAnimation = new ScrollAnimation(scroller);

			// Each wheel notch scrolls 10 px over 500 ms, rightward for a positive vertical delta
			// and leftward otherwise, so vertical wheel motion drives horizontal scrolling.
			scroller.addDomHandler(new MouseWheelHandler() {

				public void onMouseWheel(MouseWheelEvent event) {
					if (event.getDeltaY() > 0) {
						scrollAnimation.scrollLeft(10, 500);
					} else {
						scrollAnimation.scrollLeft(-10, 500);
					}
				}
			}, MouseWheelEvent.getType());
		}
	}
	
	public void addStyleShadowShowMore(String style) {
		if(leftShowMore != null && rightShowMore != null) {
			leftShowMore.addStyleName(style);
			rightShowMore.addStyleName(style);
		}
	}

	public void setWidth(String width) {
		scroller.setWidth(width);
	}

	public void setheight(String height) {
		scroller.setHeight(height);
	}

	public void setWidget(Widget w) {
		scroller.setWidget(w);
	}

	private void createGestureEvents() {

		// Each tick moves 2 px, and run every 5 ms this gives continuous scrolling. The overridden
		// cancel also clears scrollRunning so the next edge hover can start a timer again.
		moveRight = new Timer() {
			public void run() {
				scroller.setHorizontalScrollPosition(scroller.getHorizontalScrollPosition() + 2);
			}

			@Override
			public void cancel() {
				super.cancel();
				scrollRunning = false;
			}
		};

		moveLeft = new Timer() {
			public void run() {
				scroller.setHorizontalScrollPosition(scroller.getHorizontalScrollPosition() - 2);
			}

			@Override
			public void cancel() {
				super.cancel();
				scrollRunning = false;
			}
		};

		addDomHandler(new MouseMoveHandler() {

			@SuppressWarnings("deprecation")
			public void onMouseMove(MouseMoveEvent event) {
				// Within 20 px of the right or left edge one repeating timer starts, guarded by
				// scrollRunning so repeated move events do not reschedule it. Anywhere else both
				// timers stop. For a 400 px wide box, x = 385 scrolls right and x = 10 scrolls
				// left.
				int x = event.getRelativeX(getElement());

				if (getOffsetWidth() - x < 20) {
					if (!scrollRunning) {
						scrollRunning = true;
						moveRight.scheduleRepeating(5);
					}
				} else if (x < 20) {
					if (!scrollRunning) {
						scrollRunning = true;
						moveLeft.scheduleRepeating(5);
					}
				} else {
					moveRight.cancel();
					moveLeft.cancel();
				}
			}
		}, MouseMoveEvent.getType());

		addDomHandler(new MouseOutHandler() {

			public void onMouseOut(MouseOutEvent event) {
				scrollRunning = false;

				moveRight.cancel();
				moveLeft.cancel();
			}
		}, MouseOutEvent.getType());
	}

	/**
	 * Shows a shadow only on a side with hidden content. With maximum 300, position 0 shows only
	 * the right shadow, 150 shows both and 300 shows only the left; with no overflow both are
	 * hidden. It does nothing on mobile or with shadows off, where the panels are not created.
	 */
	public void displayShowMoreShadow() {		
		
		if (!UserAgentUtils.isMobile() && displayShadowShowMore) {

			int hMaxScroll = scroller.getMaximumHorizontalScrollPosition();
			int hScroll = scroller.getHorizontalScrollPosition();

			if (hMaxScroll > 0) {

				if (hScroll < hMaxScroll) {
					rightShowMore.setVisible(true);
				} else {
					rightShowMore.setVisible(false);
				}

				if (hScroll > 0) {
					leftShowMore.setVisible(true);
				} else {
					leftShowMore.setVisible(false);
				}

			} else {
				leftShowMore.setVisible(false);
				rightShowMore.setVisible(false);
			}
		}
	}

	public void scrollLeft(int scroll) {
		scrollAnimation.scrollLeft(scroll, 500);
	}

	/**
	 * Calls made while an animation runs add to the distance of that animation instead of starting
	 * a new one, and start stays at the position where the animation began.
	 */
	public class ScrollAnimation extends Animation {

		private ScrollPanel panel;

		private int scroll;

		private int start;

		private boolean running;

		public ScrollAnimation(ScrollPanel panel) {
			this.panel = panel;
		}

		public void scrollLeft(int scroll, int milliseconds) {
			this.scroll += scroll;
			if (!running) {
				start = panel.getHorizontalScrollPosition();
				run(milliseconds);
				running = true;
			}
		}

		@Override
		protected void onUpdate(double progress) {
			// The position is start plus the given fraction of the accumulated distance, e.g.
			// start 100 and scroll 20 give 110 at progress 0.5.
			panel.setHorizontalScrollPosition(start + (int) (progress * scroll));
		}

		/**
		 * Lands exactly on the target and resets the distance, e.g. start 100 with two wheel steps
		 * of 10 ends at 120.
		 */
		@Override
		protected void onComplete() {
			super.onComplete();
			panel.setHorizontalScrollPosition(start + scroll);
			running = false;
			scroll = 0;
		}

	}
}
