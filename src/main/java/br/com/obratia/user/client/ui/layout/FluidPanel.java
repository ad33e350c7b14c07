package br.com.obratia.user.client.ui.layout;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

/**
 * Painel de filhos dimensionados em porcentagem que fluem lado a lado e quebram a linha quando a largura acaba.
 */
public class FluidPanel extends FlowPanel implements RequiresResize, ProvidesResize {

	public FluidPanel() {
		setStyleName("FluidPanel");
		// Hidden overflow makes the panel enclose its floated children, so its height grows with
		// them.
		getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
		getElement().getStyle().setProperty("boxSizing", "border-box");
	}

	@Override
	public void add(Widget w) {
		super.add(w);
		w.getElement().getStyle().setFloat(Style.Float.LEFT);
		// Border-box keeps padding inside the percentage width, so two 50% children still fit on
		// one row.
		w.getElement().getStyle().setProperty("boxSizing", "border-box");
	}

	@Override
	public void onResize() {
		for (Widget child : getChildren()) {
			if (child instanceof RequiresResize) {
				((RequiresResize) child).onResize();
			}
		}
	}

}
