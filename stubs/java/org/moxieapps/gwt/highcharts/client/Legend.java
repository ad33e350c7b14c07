// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "legend". */
public class Legend extends Configurable<Legend> {

	public enum Align {
		LEFT, CENTER, RIGHT;
	}

	public enum VerticalAlign {
		TOP, MIDDLE, BOTTOM;
	}

	public enum Layout {
		HORIZONTAL, VERTICAL;
	}

	public Legend setAlign(Align align) {
		return setOption("align", align);
	}

	public Legend setVerticalAlign(VerticalAlign verticalAlign) {
		return setOption("verticalAlign", verticalAlign);
	}

	public Legend setLayout(Layout layout) {
		return setOption("layout", layout);
	}

	public Legend setY(Number y) {
		return setOption("y", y);
	}

	public Legend setBorderWidth(Number width) {
		return setOption("borderWidth", width);
	}

	public Legend setBackgroundColor(String color) {
		return setOption("backgroundColor", color);
	}

	public Legend setShadow(boolean shadow) {
		return setOption("shadow", shadow);
	}

	/**
	 * This stub writes "itemStyle"; the library's setStyle writes "style" and has a separate
	 * setItemStyle.
	 */
	public Legend setStyle(Style style) {
		return setOption("itemStyle", style);
	}
}
