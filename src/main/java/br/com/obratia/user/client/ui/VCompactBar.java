/*
 * A side bar that stays collapsed to a narrow holder width with its content hidden, and widens to
 * a content width when the user hovers, clicks or, on mobile, swipes over it. Every child-list
 * call is redirected to an inner content panel, so the bar's own element holds only that panel. A
 * page-wide mouse-down preview closes the bar when a press lands inside the watched area but
 * outside the bar. The watched area is the first parent if one is set, and otherwise the bar's
 * current parent. Width setters take effect on the next attach, show or hide.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * <pre>
 * <code>
 * .VCompactBar {
 * 	position: absolute;
 * 	left: 0px;
 * 	z-index: 1000;
 * 	transition: all ease-out .5s;
 * 	background-color: white;
 * 	padding-left: 5px;
 * 	padding-top: 5px;
 * 	height: 100%
 * }
 * 
 * .VCompactBar.opened {
 * 	box-shadow: 15px 0px 10px rgba(0, 0, 0, 0.7);
 * }
 * </code>
 * </pre>
 * 
 * De um append no parent ao invés de fazer como usar o
 * {@link #Composite#initWidget(com.google.gwt.user.client.ui.Widget)}
 * 
 */
public class VCompactBar extends FlowPanel {

	/**
	 * Inner panel that receives every added child. Its visibility is the open or closed state that
	 * show and hide test.
	 */
	private FlowPanel vConteudo;
	private String widthConteudo = "200px";
	private String widthHolder = "15px";
	private Widget firstParent;

	public VCompactBar() {
		this(false);
	}

	public VCompactBar(boolean openOnClick) {
		super();
		vConteudo = new FlowPanel();
		vConteudo.setWidth("100%");
		vConteudo.setHeight("100%");
		vConteudo.setVisible(false);
		// super.add is needed because this class's add forwards to vConteudo.
		super.add(vConteudo);

		addStyleName("VCompactBar");

		// Touch devices have no hover, so a touch move opens the bar. Desktops open on mouse over,
		// or on mouse up when openOnClick is true.
		if (UserAgentUtils.isMobile()) {
			addDomHandler(new TouchMoveHandler() {

				@Override
				public void onTouchMove(TouchMoveEvent event) {
					show();
				}
			}, TouchMoveEvent.getType());
		} else if (!openOnClick) {
			addDomHandler(new MouseOverHandler() {

				@Override
				public void onMouseOver(MouseOverEvent event) {
					show();
				}
			}, MouseOverEvent.getType());
		} else {
			addDomHandler(new MouseUpHandler() {

				@Override
				public void onMouseUp(MouseUpEvent event) {
					show();
				}
			}, MouseUpEvent.getType());
		}

		// Registered once per bar and never removed, this sees every mouse down in the page before
		// dispatch, not only those on the bar.
		Event.addNativePreviewHandler(new Event.NativePreviewHandler() {

			@Override
			public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
				if (event.getTypeInt() == Event.ONMOUSEDOWN) {
					if (!eventTargetsBar(event.getNativeEvent())) {
						hide();
					}
				}
			}
		});

		addAttachHandler(new com.google.gwt.event.logical.shared.AttachEvent.Handler() {

			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// Runs on both attach and detach and resets the bar to the holder width; the
				// content's visibility is left as it was.
				setWidth(widthHolder);
			}
		});
	}

	public void setWidthConteudo(String width) {
		this.widthConteudo = width;
	}

	public void setWidthHolder(String width) {
		this.widthHolder = width;
	}

	/**
	 * 
	 * @param event
	 * @return false, caso o evento esteja dentro do parent mas fora da barra lateral
	 */
	private boolean eventTargetsBar(NativeEvent event) {
		// A target that is not an element returns false, so such a press hides the bar. With a
		// first parent set, only presses inside that parent but outside the bar return false.
		EventTarget target = event.getEventTarget();
		if (Element.is(target)) {
			if (firstParent != null) {
				return this.getElement().isOrHasChild(Element.as(target))
						|| !firstParent.getElement().isOrHasChild(Element.as(target));
			}
			// Without a first parent, the current parent bounds the area. A detached bar treats
			// every element press as its own and so never hides on one.
			return this.getElement().isOrHasChild(Element.as(target))
					|| getParent() == null
					|| !getParent().getElement().isOrHasChild(Element.as(target));
		}
		return false;
	}

	public void hide() {
		// The visibility checks here and in show turn repeated calls into no-ops, so the style and
		// width are not applied twice.
		if (vConteudo.isVisible()) {
			vConteudo.setVisible(false);
			removeStyleDependentName("opened");
			setWidth(widthHolder);
		}
	}

	public void show() {
		if (!vConteudo.isVisible()) {
			addStyleDependentName("opened");
			setWidth(widthConteudo);
			vConteudo.setVisible(true);
		}
	}

	@Override
	public Widget getWidget(int index) {
		return vConteudo.getWidget(index);
	}

	@Override
	public int getWidgetCount() {
		return vConteudo.getWidgetCount();
	}

	@Override
	public int getWidgetIndex(Widget child) {
		return vConteudo.getWidgetIndex(child);
	}

	@Override
	public boolean remove(int index) {
		return vConteudo.remove(index);
	}

	@Override
	public void add(Widget w) {
		vConteudo.add(w);
	}

	@Override
	public void insert(Widget w, int beforeIndex) {
		vConteudo.insert(w, beforeIndex);
	}

	@Override
	public boolean remove(Widget w) {
		// Falls back to the outer panel so that a widget held directly by the bar, such as
		// vConteudo, can still be removed.
		return vConteudo.remove(w) || super.remove(w);
	}

	public void setFirstParent(Widget firstParent) {
		this.firstParent = firstParent;
	}

}
