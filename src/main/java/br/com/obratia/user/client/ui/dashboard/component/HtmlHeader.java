/*
 * A cell-table column header whose cell writes the title string through appendHtmlConstant, so the
 * title is inserted as HTML without escaping.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Header;

public class HtmlHeader extends Header<String> {
	private String title;
	public HtmlHeader(String title) {
	   super(new HeaderCell());
	   this.title = title;
	}
	
	@Override
	public String getValue() {
	  return title;
	}
	
	public static class HeaderCell extends AbstractCell<String> {
		public HeaderCell() {
			// Registers the cell for mousemove events.
			super("mousemove");
		}
		@Override
		public void render(Cell.Context context, String value, SafeHtmlBuilder sb) {
			sb.appendHtmlConstant(value);
		}
	}
}
