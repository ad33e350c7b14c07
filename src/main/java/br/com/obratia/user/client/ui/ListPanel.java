/*
 * Flow panel filled from a list by asking the renderer for one widget per value, each tagged with
 * the ListPanel-item style.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * Lista que desenha cada item com um {@link CellRenderer}.
 */
public class ListPanel<T> extends FlowPanel {

	public interface CellRenderer<T> {
		Widget render(T value);
	}

	private CellRenderer<T> renderer;

	public ListPanel(CellRenderer<T> renderer) {
		this.renderer = renderer;
		setStyleName("ListPanel");
	}

	public void setDataProvider(List<T> dataProvider) {
		// Each call replaces all earlier items; the list must not be null, since it is iterated
		// directly.
		clear();
		for (T value : dataProvider) {
			Widget item = renderer.render(value);
			item.addStyleName("ListPanel-item");
			add(item);
		}
	}

}
