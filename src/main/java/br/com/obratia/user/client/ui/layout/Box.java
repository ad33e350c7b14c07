package br.com.obratia.user.client.ui.layout;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

/**
 * Caixa que enfileira os filhos na horizontal ({@link HBox}) ou na vertical ({@link VBox}). Um filho adicionado com
 * flex maior que zero divide o espaço que sobra, na proporção do seu flex; os demais ficam com o tamanho natural, e
 * encolhem se não couberem todos (um filho de altura 100% deixa lugar aos irmãos).
 * Com fill, os filhos ocupam toda a outra dimensão da caixa.
 */
public class Box extends ComplexPanel implements RequiresResize, ProvidesResize, HasFillChangeHandlers {

	/**
	 * Fixed at construction; it picks both the style name and the flex direction.
	 */
	private final Orientation orientation;
	private boolean fill;

	public Box(Orientation orientation) {
		this.orientation = orientation;
		setElement(new FlowPanel().getElement());
		setStyleName(orientation == Orientation.HORIZONTAL ? "HBox" : "VBox");
		Style style = getElement().getStyle();
		style.setProperty("display", "flex");
		style.setProperty("flexDirection", orientation == Orientation.HORIZONTAL ? "row" : "column");
		style.setProperty("alignItems", "flex-start");
		style.setOverflow(Style.Overflow.HIDDEN);
	}

	@Override
	public void add(Widget w) {
		add(w, 0);
	}

	public void add(Widget w, int flex) {
		add(w, getElement());
		Style style = w.getElement().getStyle();
		// A positive flex uses a zero basis, so the free space splits by ratio. For example, flex
		// 1 and 2 in 300px give 100px and 200px. A flex of zero or less keeps the natural size,
		// which may still shrink.
		style.setProperty("flex", flex > 0 ? flex + " 1 0px" : "0 1 auto");
		// Without a zero minimum along the main axis, a flex child will not shrink below its
		// content size.
		style.setProperty(orientation == Orientation.HORIZONTAL ? "minWidth" : "minHeight", "0px");
		style.setProperty("boxSizing", "border-box");
		// A detached box is laid out from onLoad instead.
		if (isAttached()) {
			invalidate();
		}
	}

	public void setFill(boolean fill) {
		boolean old = this.fill;
		this.fill = fill;
		getElement().getStyle().setProperty("alignItems", fill ? "stretch" : "flex-start");
		// The style is always applied, but the event fires only when the value actually changes.
		if (old != fill) {
			fireEvent(new PropertyChangeEvent());
		}
	}

	@Override
	public HandlerRegistration addPropertyChangeHandler(PropertyChangeHandler handler) {
		return addHandler(handler, PropertyChangeEvent.TYPE);
	}

	/**
	 * Refaz o layout depois que o navegador aplicar as mudanças pendentes.
	 */
	public void invalidate() {
		// Deferred so that children measure only after the browser has applied the new flex
		// styles.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				onResize();
			}
		});
	}

	@Override
	public void onResize() {
		for (Widget child : getChildren()) {
			if (child instanceof RequiresResize) {
				((RequiresResize) child).onResize();
			}
		}
	}

	@Override
	protected void onLoad() {
		invalidate();
	}

}
