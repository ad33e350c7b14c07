/*
 * Provides a date field built from a GWT DateBox that uses dd/MM/yyyy, plus a button that opens
 * its picker. On mobile browsers that support input type=date, a transparent native date input
 * covers the field so that taps open the native picker. Its yyyy-MM-dd text and the DateBox value
 * are mirrored both ways through value-change handlers. On blur, the typed text is parsed again
 * through DateUtils and set back. The value, enabled state and clearing are always applied to both
 * inputs.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DateBox;

import java.util.Date;

public class DateInputBox extends FlowPanel implements HasValue<Date>,
		BlurHandler, HasDatePicker {

	/**
	 * This is the format shown and typed in the DateBox.
	 */
	private static final DateBox.DefaultFormat ddMMyyyy = new DateBox.DefaultFormat(
			DateTimeFormat.getFormat("dd/MM/yyyy"));
	/**
	 * This is the text format that the native date input reads and writes.
	 */
	private static final DateTimeFormat yyyyMMdd = DateTimeFormat
			.getFormat("yyyy-MM-dd");

	private TextBox dummyDateBox; // usado para versões mobile keypad
	private DateBox db = new DateBox(new DatePickerWithYearSelector(), null,
			ddMMyyyy);

	public DateInputBox() {

		db.setWidth("100%");
		db.addDomHandler(this, BlurEvent.getType());

		db.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				// Mirroring happens only when the native overlay exists.
				if (dummyDateBox != null) {
					Date newDateValue = event.getValue();

					String newValue = null;

					// Empty text is treated as null, so an empty overlay and a cleared date
					// compare as equal.
					String oldValue = StringUtils.getEmptyAsNull(dummyDateBox
							.getText());

					if (newDateValue != null) {
						newValue = yyyyMMdd.format(newDateValue);
					}

					// The overlay text is written only when it differs. Example: a new null date
					// with old text present clears the overlay, while an unchanged date leaves it
					// alone.
					if (((newValue != null) && !newValue.equals(oldValue))
							|| ((newValue == null) && (oldValue != null))) {
						dummyDateBox.setText(newValue);
					}
				}
			}
		});

		SimplePanel btnSelectData = new SimplePanel();
		btnSelectData.setStyleName("DateInputBox-btnSelectDate");

		btnSelectData.addDomHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				db.showDatePicker();
			}
		}, ClickEvent.getType());

		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.setWidth("100%");
		hPanel.add(db);
		hPanel.setCellWidth(db, "100%");
		hPanel.add(btnSelectData);
		hPanel.setCellVerticalAlignment(btnSelectData,
				HasVerticalAlignment.ALIGN_MIDDLE);

		add(hPanel);

		// The overlay is created only when the browser is mobile and also supports the date input
		// type.
		if (UserAgentUtils.isMobile() && hasSupportHtml5Date()) {
			// Relative positioning lets the absolutely positioned overlay stretch over this panel
			// through the top, left, right and bottom values of 0.
			getElement().getStyle().setProperty("position", "relative");

			dummyDateBox = new TextBox();
			dummyDateBox.setWidth("100%");
			dummyDateBox.getElement().setAttribute("type", "date");
			dummyDateBox.getElement().getStyle()
					.setProperty("position", "absolute");
			dummyDateBox.getElement().getStyle().setProperty("top", "0");
			dummyDateBox.getElement().getStyle().setProperty("left", "0");
			dummyDateBox.getElement().getStyle().setProperty("right", "0");
			dummyDateBox.getElement().getStyle().setProperty("bottom", "0");
			// Zero opacity hides the overlay while it still receives taps.
			dummyDateBox.getElement().getStyle().setProperty("opacity", "0");

			dummyDateBox.addValueChangeHandler(new ValueChangeHandler<String>() {
				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
					String strDate = event.getValue();

					if (!StringUtils.isEmpty(strDate)) {
						Date date = DateTimeFormat.getFormat("yyyy-MM-dd")
								.parse(strDate);
						// Firing events lets handlers added through addValueChangeHandler see
						// native-picker changes. The DateBox handler above then finds the text
						// unchanged and skips rewriting it.
						db.setValue(date, true);
					} else {
						db.setValue(null, true);
					}
				}
			});

			add(dummyDateBox);
		}
	}

	/**
	 * Browsers without date support fall back to type "text", so any other type counts as support.
	 */
	private native boolean hasSupportHtml5Date() /*-{
													var input = $doc.createElement("input");
													input.setAttribute("type", "date");

													return(input.type !== "text");
													}-*/;

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Date> handler) {
		// A null handler registers nothing and returns null.
		if (handler != null) {
			return db.addValueChangeHandler(handler);
		}

		return null;
	}

	@Override
	public Date getValue() {
		return db.getValue();
	}

	@Override
	public void setValue(Date value) {
		db.setValue(value);

		if (dummyDateBox != null) {
			dummyDateBox.setText(value != null ? yyyyMMdd.format(value) : "");
		}
	}

	@Override
	public void setValue(Date value, boolean fireEvents) {
		db.setValue(value, fireEvents);

		if (dummyDateBox != null) {
			dummyDateBox.setText(value != null ? yyyyMMdd.format(value) : "");
		}
	}

	@Override
	public void onBlur(BlurEvent event) { // Usado para tratar a String para
											// formatar para dd/MM/yyyy.
		setValue(DateUtils.strToDate(db.getTextBox().getValue()));
	}

	@Override
	public void hideDatePicker() {
		db.hideDatePicker();
	}

	/*
	 * Metodo publico que retorna a data formatada como String independente do
	 * getValue().
	 */
	public String getDateAsString() {
		// Returns the raw typed text, trimmed, even when it does not parse as a date.
		return db.getTextBox().getValue().trim();
	}

	public void clearField() {
		if (dummyDateBox != null) {
			dummyDateBox.setText("");
		}
		// The DateBox is cleared without firing change events.
		db.setValue(null);
	}

	public void setEnabled(boolean enabled) {
		db.setEnabled(enabled);

		if (dummyDateBox != null) {
			dummyDateBox.setEnabled(enabled);
		}
	}

}
