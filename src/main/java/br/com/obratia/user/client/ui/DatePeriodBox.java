/*
 * Pairs two DateInputBox fields as a start and end range, separated by the label "a". A value
 * change in either field runs verificaPeriodo. When both dates are set and the start is later than
 * the end, it shows a tip and moves the end to the start. The value is a two-element array of
 * start and end, and either element may be null.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.MessageUtils;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Date;

public class DatePeriodBox extends Composite implements HasValue<Date[]>,
		HasDatePicker {

	private DateInputBox dbIni, dbFim;

	public DatePeriodBox() {

		HorizontalPanel hPanel = new HorizontalPanel();

		dbIni = new DateInputBox();
		dbFim = new DateInputBox();

		ValueChangeHandler<Date> changeHandler = new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				verificaPeriodo();
			}
		};

		dbIni.addValueChangeHandler(changeHandler);
		dbFim.addValueChangeHandler(changeHandler);

		Label lblA = new Label("a");
		lblA.getElement().getStyle().setProperty("margin", "0px 5px");

		hPanel.add(dbIni);
		hPanel.add(lblA);
		hPanel.add(dbFim);
		hPanel.setCellVerticalAlignment(lblA,
				HasVerticalAlignment.ALIGN_MIDDLE);

		initWidget(hPanel);
	}

	/**
	 * dbFim.setValue(Date) does not fire events, so the correction does not run this check again.
	 */
	private void verificaPeriodo() {
		if ((dbIni.getValue() != null) && (dbFim.getValue() != null)) {
			if (dbIni.getValue().getTime() > dbFim.getValue().getTime()) {
				MessageUtils
						.showTip(
								"A data inicial n\u00e3o pode ser maior que a data final!",
								this);
				dbFim.setValue(dbIni.getValue());
			}
		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Date[]> handler) {
		return null;
	}

	@Override
	public Date[] getValue() {
		return new Date[] { dbIni.getValue(), dbFim.getValue() };
	}

	/**
	 * value needs at least two elements, with the start at index 0. These sets fire no events, so
	 * the range check does not run.
	 */
	@Override
	public void setValue(Date[] value) {
		dbIni.setValue(value[0]);
		dbFim.setValue(value[1]);
	}

	@Override
	public void setValue(Date[] value, boolean fireEvents) {
		// With fireEvents true, each set runs verificaPeriodo and the start is set first. A new
		// start later than the old end therefore pulls the end forward, shows the tip, and is then
		// overwritten by value[1].
		dbIni.setValue(value[0], fireEvents);
		dbFim.setValue(value[1], fireEvents);
	}

	@Override
	public void hideDatePicker() {
		dbIni.hideDatePicker();
		dbFim.hideDatePicker();
	}

}
