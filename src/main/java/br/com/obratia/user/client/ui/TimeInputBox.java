/*
 * A time-of-day field made of a text box holding HH:mm:ss text and a clickable panel beside it.
 * Clicking the panel fills the box with the current time from the page's getServerTime function
 * and then runs an optional OnClickClicked callback. When the user edits the box, six digits typed
 * with any separators are rewritten as HH:mm:ss. Text that still fails the pattern or range check
 * is cleared, and a tip is shown by the button. getValue builds a Date for today from the parsed
 * parts, and setValue and setTimeAsString write the text directly, so the box text is the only
 * state.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;

import java.util.Date;

public class TimeInputBox extends HorizontalPanel implements HasValue<Date> {
	private static final String DATE_INPUT_BOX_BTN_SELECT_TIME = "DateInputBox-btnSelectTime";
	private static final DateTimeFormat HHmmss = DateTimeFormat.getFormat("HH:mm:ss");
	private TextBox timeStringBox = new TextBox();
	private SimplePanel btnSelectTime = new SimplePanel();
	private OnClickClicked onClickAction;

	public TimeInputBox() {
		super();
		timeStringBox.setWidth("65px");
		timeStringBox.getElement().getStyle().setProperty("marginLeft", "6px");
		timeStringBox.getElement().getStyle().setProperty("marginRigth", "2px");
		btnSelectTime.setStyleName(DATE_INPUT_BOX_BTN_SELECT_TIME);
		btnSelectTime.addDomHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Overwrites whatever was typed before the callback runs, so the callback can read
				// the new time.
				timeStringBox.setText(getFormattedTime());
				if (onClickAction != null) {
					onClickAction.doStuff();
				}
			}
		}, ClickEvent.getType());
		timeStringBox.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				// An empty box is left alone, so clearing the field is never reported as invalid.
				if (!StringUtils.isEmpty(timeStringBox.getText())) {
					reformatHour();
					if (!isValidHour()) {
						MessageUtils.showTip("A hora digitada \u00e9 inv\u00e1lida", btnSelectTime);
						// Clearing after the tip makes getValue return null rather than a partly
						// parsed time.
						timeStringBox.setText("");
					}
				}

			}

		});
		add(timeStringBox);
		add(btnSelectTime);

	}

	public void setOnClickClicked(OnClickClicked onClickAction) {
		this.onClickAction = onClickAction;
	}

	public interface OnClickClicked {
		void doStuff();
	}

	protected void reformatHour() {
		String text = timeStringBox.getText();
		// Strips every run of non-digits, so "09.30.15" becomes "093015" and then "09:30:15". Text
		// that does not come to exactly six digits is left as typed, and isValidHour then rejects
		// it unless it already matches.
		text = text.replaceAll("\\D+", "");
		if (text.length() == 6) {
			timeStringBox.setText(text.substring(0, 2) + ":" + text.substring(2, 4) + ":" + text.substring(4, 6));
		}
	}

	/**
	 * Each part below 10 gets a leading zero, so 9:5:7 becomes "09:05:07", the layout isValidHour
	 * expects.
	 */
	private static native String getFormattedTime() /*-{
		var result = $wnd.getServerTime(true);
		return (result.getHours() < 10 ? '0' + result.getHours() : result.getHours()) + ':'
				+ (result.getMinutes() < 10 ? '0' + result.getMinutes() : result.getMinutes()) + ':'
				+ (result.getSeconds() < 10 ? '0' + result.getSeconds() : result.getSeconds());
	}-*/;

	/**
	 * Text that does not split into exactly three parts counts as "00". All three getters share
	 * this rule, so "12:30" yields 0 for hours, minutes and seconds.
	 */
	public int getSeconds() {
		String seconds = "00";
		String[] values = this.timeStringBox.getText().split(":");
		if (values.length == 3) {
			seconds = values[2];
		}
		return new Integer(seconds);
	}

	public int getMinutes() {
		String minutes = "00";
		String[] values = this.timeStringBox.getText().split(":");
		if (values.length == 3) {
			minutes = values[1];
		}
		return new Integer(minutes);
	}

	public int getHours() {
		String hours = "00";
		String[] values = this.timeStringBox.getText().split(":");
		if (values.length == 3) {
			hours = values[0];
		}
		return new Integer(hours);
	}

	private boolean isValidHour() {
		boolean isValid = true;
		// The pattern check runs first, so the getters below only ever parse two-digit numbers.
		// "24:00:00" passes the pattern but fails the hour range.
		if (!timeStringBox.getText().matches("\\d{2}:\\d{2}:\\d{2}")) {
			return false;
		}

		if (getHours() > 23) {
			isValid = false;
		}

		if (getMinutes() > 59) {
			isValid = false;
		}

		if (getSeconds() > 59) {
			isValid = false;
		}

		return isValid;

	}

	@Override
	public Date getValue() {
		Date date = null;
		// The date part is the moment of the call; only the time of day comes from the box.
		if (!"".equals(timeStringBox.getText())) {
			date = new Date();
			date.setHours(getHours());
			date.setMinutes(getMinutes());
			date.setSeconds(getSeconds());
		}

		return date;

	}

	@Override
	public void setValue(Date value) {
		// Uses the same HH:mm:ss layout the getters parse, so a value written here reads back as
		// the same time of day.
		timeStringBox.setText(value == null ? "" : HHmmss.format(value));
	}

	@Override
	public void setValue(Date value, boolean fireEvents) {
		setValue(value);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Date> handler) {
		return null;
	}

	public String getTimeAsString() {
		return timeStringBox.getText().trim();
	}

	public void setTimeAsString(String time) {
		timeStringBox.setText(time);
	}

	public void clearField() {
		timeStringBox.setText("");
	}

}
