/*
 * Renders a table cell value as text formatted by a one-letter type code, and passes clicks and
 * double-clicks on the cell to optional handlers. render picks a formatter by type and can pass
 * the text through a CellValueFormatter. When setFontSize was called, render wraps the output in a
 * font-size div. getConsumedEvents registers both mouse events so that onBrowserEvent receives
 * them.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GenericCell<T> extends AbstractCell<T> {

	private String type;
	private DoubleClickHandler doubleClickHandler;
	private ClickHandler clickHandler;
	private String fieldName;

	/**
	 * type is the format code read by render; id is handed to the CellValueFormatter as the column
	 * id.
	 */
	public GenericCell(String type, String id) {
		fieldName = id;
		this.type = type;
	}

	/**
	 * O tamanho da fonte assumido nas celulas serah fixo para todas as
	 * colunas
	 * 
	 * @param fontSize
	 *            fonte com unidade. Ex.: 12px | 0.8em etc.
	 */
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	private String fontSize;

	@Override
	public void render(Cell.Context context, T object, SafeHtmlBuilder sb) {
		// A null value renders nothing at all, not even the font-size wrapper.
		if (object == null) {
			return;
		}

		if (fontSize != null) {
			// This opening div is closed by the matching check at the end of render.
			sb.appendHtmlConstant("<div style='font-size: " + fontSize + ";'>");
		}

		// type is searched for inside "C-F-I", so the currency, float and integer codes let the
		// formatter see the raw object text instead of the locally formatted number.
		if (cellValueFormatter != null && "C-F-I".indexOf(type) > -1) {
			sb.append(SafeHtmlUtils.fromString(cellValueFormatter.format(fieldName, object.toString())));
		} else {
			String strValue = null;
			// Each branch casts object to the class its code expects, so an object of another
			// class throws ClassCastException.
			if ("C".equals(type)) {
				strValue = NumberUtils.getCurrencyFormat((Double) object);
			} else if ("F".equals(type)) {
				strValue = NumberUtils.getFloatFormat((Double) object);
			} else if ("I".equals(type)) {
				strValue = NumberUtils.getIntegerFormat((Double) object);
			} else if ("D".indexOf(type) > -1) {
				strValue = DateUtils.getDateFormat((Date) object);
			} else if ("T-H".indexOf(type) > -1) {
				strValue = DateUtils.getDateTimeFormat((Date) object);
			} else {
				strValue = object.toString();
			}

			if (cellValueFormatter != null) {
				String formtedValue = cellValueFormatter.format(fieldName, strValue);
				// Escaped brackets from the formatter are turned back into < and >. fromString
				// then escapes them once, so the cell shows literal brackets instead of entity
				// text.
				if (!StringUtils.isEmpty(formtedValue)) {
					formtedValue = formtedValue.replace("&lt;", "<");
					formtedValue = formtedValue.replace("&gt;", ">");
				}
				sb.append(SafeHtmlUtils.fromString(formtedValue));
			} else {
				sb.append(SafeHtmlUtils.fromString(strValue));
			}

		}

		if (fontSize != null) {
			sb.appendHtmlConstant("</div>");
		}
	}

	@Override
	public void onBrowserEvent(Cell.Context context, Element parent, T object, NativeEvent event, ValueUpdater<T> valueUpdater) {
		// Handlers receive a null event, so they cannot inspect the DOM event.
		super.onBrowserEvent(context, parent, object, event, valueUpdater);

		String eventType = event.getType();
		if ("dblclick".equals(eventType) && doubleClickHandler != null) {
			doubleClickHandler.onDoubleClick(null);
		} else if ("click".equals(eventType) && clickHandler != null) {
			clickHandler.onClick(null);
		}
	}

	@Override
	public Set<String> getConsumedEvents() {
		Set<String> consumedEvents = super.getConsumedEvents();
		// A new set is created when the parent reports none, so both events are always added.
		if (consumedEvents == null) {
			consumedEvents = new HashSet<String>();
		}
		consumedEvents.add("dblclick");
		consumedEvents.add("click");
		return consumedEvents;
	}

	public void setDoubleClickHandler(DoubleClickHandler doubleClickHandler) {
		this.doubleClickHandler = doubleClickHandler;
	}

	public void setClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	public interface CellValueFormatter {
		public String format(String columnId, String formatedValue);
	}

	private CellValueFormatter cellValueFormatter;

	public void setCellValueFormatter(CellValueFormatter cellValueFormatter) {
		this.cellValueFormatter = cellValueFormatter;

	}

}
