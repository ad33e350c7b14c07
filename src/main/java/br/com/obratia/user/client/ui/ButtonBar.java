/*
 * Lays buttons out in one unwrapped inline row and styles them as a joined group. Each added
 * child's title is moved into a ToolTipManager tooltip, and invalidate then tags the visible
 * children as first, middle or last.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.popup.ToolTipManager;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ButtonBar extends FlowPanel {

	private static String firstButtonStyleName = "ButtonBar-firstButton";

	private static String middleButtonStyleName = "ButtonBar-middleButton";

	private static String lastButtonStyleName = "ButtonBar-lastButton";

	public ButtonBar() {
		getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
		getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
	}

	@Override
	protected void add(Widget child, Element container) {

		if (child.getTitle() != null) {
			ToolTipManager.addToolTip(child.getTitle(), child);
			// Clearing the title keeps the browser's own tooltip from showing alongside the
			// managed one.
			child.setTitle(null);
		}

		super.add(child, container);

		invalidate();
	}

	/**
	 * Only add calls this, so callers must call it again after changing a child's visibility;
	 * hidden children keep whatever classes they already had.
	 */
	public void invalidate() {

		List<Widget> visibleWidget = new ArrayList<Widget>();
		for (Widget w : getChildren()) {
			if (w.isVisible()) {
				visibleWidget.add(w);
			}
		}

		for (int i = 0; i < visibleWidget.size(); i++) {
			Widget w = visibleWidget.get(i);
			w.removeStyleName(firstButtonStyleName);
			w.removeStyleName(lastButtonStyleName);
			w.removeStyleName(middleButtonStyleName);

			// A lone visible widget ends up with none of the three classes; three visible widgets
			// get first, middle and last in order.
			if (visibleWidget.size() == 1) {
				break;
			}

			if (i == 0) {
				w.addStyleName(firstButtonStyleName);
			} else if (i == visibleWidget.size() - 1) {
				w.addStyleName(lastButtonStyleName);
			} else {
				w.addStyleName(middleButtonStyleName);
			}
		}
	}

}
