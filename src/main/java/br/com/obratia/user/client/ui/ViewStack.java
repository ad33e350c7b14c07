/*
 * Shows one child at a time from a panel of stacked views. Children that are not current are
 * hidden by turning their visibility off or, in absolute-position mode, by placing them absolutely
 * 10000 pixels to the left. setSelected either swaps the views at once or hands both to
 * ShowHideAnimation, which slides them across the parent's width in a direction set by their index
 * order. Finish handlers are kept both here and on the animation: the immediate swap calls them at
 * once, and the animation calls them 100 milliseconds after it completes. Each setSelected call
 * that changes the view ends by passing resize down to children that need it.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.animation.SimpleAnimation;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ViewStack extends SwipePanel implements RequiresResize, ProvidesResize {

	public interface AnimationFinishHandler {
		void onAnimationFinish();
	}

	private boolean animated = true;
	/**
	 * The view on screen. add makes the first added child current, and remove clears it when that
	 * child is removed.
	 */
	private Widget current;
	private ShowHideAnimation showHideAnimation;
	private boolean useAbsolutePosition;
	private List<AnimationFinishHandler> animationFinishHandlers;

	public ViewStack() {
		this(false);
	}

	public ViewStack(boolean useAbsolutePosition) {
		super();
		this.useAbsolutePosition = useAbsolutePosition;
		// The animation copies the position mode when it is built, which is why
		// setUseAbsolutePosition builds a new one.
		showHideAnimation = new ShowHideAnimation(useAbsolutePosition);
		animationFinishHandlers = new ArrayList<>();
	}

	public void setUseAbsolutePosition(boolean useAbsolutePosition) {
		this.useAbsolutePosition = useAbsolutePosition;
		showHideAnimation = new ShowHideAnimation(useAbsolutePosition);
		// Keep the handlers registered so far on the new animation.
		for (AnimationFinishHandler handler : animationFinishHandlers) {
			showHideAnimation.addAnimationFinishHandler(handler);
		}
	}

	public void setAnimationEnabled(boolean enabled) {
		animated = enabled;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void addAnimationFinishHandler(AnimationFinishHandler handler) {
		// Also kept here so the immediate swap can call them and a rebuilt animation can be given
		// them again.
		animationFinishHandlers.add(handler);
		showHideAnimation.addAnimationFinishHandler(handler);
	}

	@Override
	public void insert(Widget w, int beforeIndex) {
		// Parks the inserted child off screen or hidden; insert never makes it current, even in an
		// empty stack.
		if (useAbsolutePosition) {
			w.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
			w.getElement().getStyle().setLeft(10000, Style.Unit.PX);
		} else {
			w.setVisible(false);
		}
		super.insert(w, beforeIndex);
	}

	public void setSelected(int index) {
		Widget widget = getWidget(index);

		if (current != null) {
			// Selecting the current view again returns early, and no handler is called.
			if (current.equals(widget)) {
				return;
			}

			if (isAnimated()) {
				startShowAnimations(index);
			} else {
				// Absolute mode swaps views by left offset only. The default mode hides the old
				// view, clears any absolute position an earlier slide left on the new one, and
				// shows it in normal flow.
				if (useAbsolutePosition) {
					current.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
					current.getElement().getStyle().setLeft(10000, Style.Unit.PX);
					widget.getElement().getStyle().setLeft(0, Style.Unit.PX);
				} else {
					current.setVisible(false);
					widget.getElement().getStyle().clearPosition();
					widget.getElement().getStyle().setLeft(0, Style.Unit.PX);
					widget.setVisible(true);
				}
				for (AnimationFinishHandler handler : animationFinishHandlers) {
					handler.onAnimationFinish();
				}
			}
		} else {
			// No current view, for example after it was removed: the chosen view is placed at
			// offset 0 and shown, with no animation and no finish handlers.
			widget.getElement().getStyle().setLeft(0, Style.Unit.PX);
			if (!useAbsolutePosition) {
				widget.getElement().getStyle().clearPosition();
				widget.setVisible(true);
			}
		}
		current = widget;
		current.getElement().getStyle().clearDisplay();
		onResize();
	}

	/**
	 * Start show animation.
	 */
	private void startShowAnimations(int index) {
		Widget widget = getWidget(index);
		int currentIndex = this.getWidgetIndex(current);
		int showDirection = 0;
		// A higher index slides in from the right. Going from index 0 to 2 uses
		// RIGHT_TO_LEFT_DIRECTION, and going back uses LEFT_TO_RIGHT_DIRECTION.
		if (currentIndex < index) {
			showDirection = ShowHideAnimation.RIGHT_TO_LEFT_DIRECTION;
		} else {
			showDirection = ShowHideAnimation.LEFT_TO_RIGHT_DIRECTION;
		}

		// Finishes a slide still in progress so its views reach their end places before new ones
		// are set. The running flag makes this do nothing when no slide is active.
		showHideAnimation.onComplete();
		showHideAnimation.setWidgetToShow(widget);
		showHideAnimation.setWidgetToHide(current);
		showHideAnimation.setShowDirection(showDirection);
		if (animated) {
			showHideAnimation.run(500);
		} else {
			showHideAnimation.run(0);
		}
	}

	public void setSelected(Widget w) {
		int index = getWidgetIndex(w);
		if (index == -1) {
			// Selecting by widget requires a child of this stack; an index out of range is left to
			// getWidget.
			throw new IllegalStateException("Widget to select isn't a child of ViewStack.");
		}
		setSelected(index);
	}

	public Widget getSelected() {
		return current;
	}

	@Override
	public void add(Widget w) {
		// The first child added becomes current at once, at offset 0 in absolute mode, without
		// setSelected or any finish handler.
		if (current == null) {
			this.current = w;
			if (useAbsolutePosition) {
				w.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
				w.getElement().getStyle().setLeft(0, Style.Unit.PX);
			}
		} else {
			if (useAbsolutePosition) {
				w.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
				w.getElement().getStyle().setLeft(10000, Style.Unit.PX);
			} else {
				w.setVisible(false);
			}
		}
		super.add(w);
	}

	@Override
	public boolean remove(Widget w) {
		if (current != null && current.equals(w)) {
			current = null;
		}
		return super.remove(w);
	}

	private static class ShowHideAnimation extends SimpleAnimation {

		/**
		 * Sign of the slide. The incoming view starts at minus or plus the distance, depending on
		 * this value.
		 */
		public static int LEFT_TO_RIGHT_DIRECTION = 1;
		public static int RIGHT_TO_LEFT_DIRECTION = -1;

		private boolean useAbsolutePosition;
		private int distance;
		private int showDirection;
		private Widget widgetToShow;
		private Widget widgetToHide;
		private int widgetOffsetLeftToShow;
		private int widgetOffsetLeftToHide;
		private boolean running;
		private List<AnimationFinishHandler> handlers;

		public ShowHideAnimation(boolean useAbsolutePosition) {
			handlers = new ArrayList<>();
			this.useAbsolutePosition = useAbsolutePosition;
		}

		public void addAnimationFinishHandler(AnimationFinishHandler handler) {
			handlers.add(handler);
		}

		/**
		 * Set the widget being shown.
		 * 
		 * @param widget
		 *            The widget to show.
		 */
		public void setWidgetToShow(Widget widget) {
			widgetToShow = widget;
		}

		/**
		 * Set the widget being hidden.
		 * 
		 * @param widget
		 *            The widget to hide.
		 */
		public void setWidgetToHide(Widget widget) {
			widgetToHide = widget;
		}

		/**
		 * Set the show direction.
		 * 
		 * @param direction
		 *            The show direction.
		 */
		public void setShowDirection(int direction) {
			showDirection = direction;
		}

		@Override
		protected void onStart() {
			running = true;
			// The slide distance is the width of the outgoing view's parent, read once per run. A
			// parent 400 pixels wide starts the incoming view at -400 or +400.
			distance = widgetToHide.getParent().getOffsetWidth();

			// Setup contents before start.
			if (showDirection == LEFT_TO_RIGHT_DIRECTION) {
				widgetOffsetLeftToShow = distance * -1;
				widgetToShow.getElement().getStyle().setLeft(distance * -1, Style.Unit.PX);
			} else {
				widgetOffsetLeftToShow = distance;
				widgetToShow.getElement().getStyle().setLeft(distance, Style.Unit.PX);
			}

			widgetToShow.getElement().getStyle().clearDisplay();
			widgetToHide.getElement().getStyle().clearDisplay();

			widgetOffsetLeftToHide = 0;
			// In the default mode both views become absolute and visible for the slide, so they
			// can overlap while their offsets change.
			if (!useAbsolutePosition) {
				widgetToShow.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
				widgetToHide.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);

				widgetToShow.setVisible(true);
				widgetToHide.setVisible(true);
			}

			super.onStart();
		}

		@Override
		protected void onUpdate(double progress) {
			// Both views move by the same amount. With distance 400, RIGHT_TO_LEFT and progress
			// 0.5, the shown view goes from 400 to 200 and the hidden one from 0 to -200, so they
			// stay side by side.
			showWidget(progress);
			hideWidget(progress);
		}

		private void showWidget(double progress) {
			int newLeft = 0;
			if (showDirection == LEFT_TO_RIGHT_DIRECTION) {
				newLeft = widgetOffsetLeftToShow + (int) (progress * distance);
			} else {
				newLeft = widgetOffsetLeftToShow - (int) (progress * distance);
			}

			widgetToShow.getElement().getStyle().setLeft(newLeft, Style.Unit.PX);
		}

		private void hideWidget(double progress) {
			int newLeft = 0;
			if (showDirection == LEFT_TO_RIGHT_DIRECTION) {
				newLeft = widgetOffsetLeftToHide + (int) (progress * distance);
			} else {
				newLeft = widgetOffsetLeftToHide - (int) (progress * distance);
			}

			widgetToHide.getElement().getStyle().setLeft(newLeft, Style.Unit.PX);
		}

		@Override
		protected void onComplete() {
			// Also called before the first animation is set up, when there is nothing to finish.
			if (widgetToShow == null || !running) {
				return;
			}
			running = false;
			super.onComplete();
			// Sets both views to their final places whatever progress the last update reached. In
			// absolute mode the old view is parked at -10000 pixels.
			if (useAbsolutePosition) {
				widgetToShow.getElement().getStyle().setLeft(0, Style.Unit.PX);
				widgetToHide.getElement().getStyle().setLeft(-10000, Style.Unit.PX);
			} else {
				widgetToShow.getElement().getStyle().setLeft(0, Style.Unit.PX);
				widgetToShow.setVisible(true);
				widgetToHide.setVisible(false);
			}
			Timer t = new Timer() {

				@Override
				public void run() {
					for (AnimationFinishHandler handler : handlers) {
						handler.onAnimationFinish();
					}

				}
			};
			// Handlers run 100 milliseconds after completion, not during it, and only those
			// registered on this animation instance.
			t.schedule(100);
		}
	}

	@Override
	public void onResize() {
		// Only direct children that implement RequiresResize are told, hidden ones included.
		for (Widget child : getChildren()) {
			if (child instanceof RequiresResize) {
				((RequiresResize) child).onResize();
			}
		}
	}
}
