/*
 * Combines a date box and a time box, side by side, into one widget whose value is a Date.
 * getValue takes the day from the date box and sets its hours, minutes and seconds from the time
 * box. It returns null when the date box text is empty. setValue passes the same Date to both
 * boxes, and a click on the time box's second child fills both with the current moment.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.Date;

public class DateTimeInputBox extends Composite implements HasValue<Date>, HasDatePicker {

	private DateInputBox dbDate;
	private TimeInputBox dbTime;

	public DateTimeInputBox() {
		HorizontalPanel hPanel = new HorizontalPanel();

		dbDate = new DateInputBox();
		dbTime = new TimeInputBox();
		
		// The handler listens on child widget index 1 of the time box. Each box gets its own new
		// Date, so the two values can differ by a few milliseconds.
		dbTime.getWidget(1).addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dbDate.setValue(new Date());
				dbTime.setValue(new Date());
			}
		}, ClickEvent.getType());

		hPanel.add(dbDate);

		hPanel.add(dbTime);

		hPanel.setCellWidth(dbDate, "50%");
		hPanel.setCellWidth(dbTime, "50%");
		
		initWidget(hPanel);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Date> handler) {
		return null;
	}

	@Override
	public Date getValue() {
		Date date = null;

		// Empty date text gives null, whatever the time box holds.
		if (!"".equals(dbDate.getDateAsString())) {
			date = new Date();
			// The setters below act on a fresh Date, not on the object the date box returned, so
			// that object is left unchanged.
			date.setTime(dbDate.getValue().getTime());
			date.setHours(dbTime.getHours());
			date.setMinutes(dbTime.getMinutes());
			date.setSeconds(dbTime.getSeconds());
		}
		return date;
	}

	@Override
	public void setValue(Date value) {
		dbDate.setValue(value);
		dbTime.setValue(value);
	}

	@Override
	public void setValue(Date value, boolean fireEvents) {
		dbDate.setValue(value, fireEvents);
		dbTime.setValue(value, fireEvents);
	}

	@Override
	public void hideDatePicker() {
		dbDate.hideDatePicker();
	}
}
