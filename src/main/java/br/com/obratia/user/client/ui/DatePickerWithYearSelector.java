package br.com.obratia.user.client.ui;

import com.google.gwt.user.datepicker.client.DatePicker;

/**
 * Seletor de datas que permite escolher o mês e o ano numa lista, além das setas.
 */
public class DatePickerWithYearSelector extends DatePicker {

	public DatePickerWithYearSelector() {
		setYearAndMonthDropdownVisible(true);
		// Number of years the year dropdown offers; the dropdown exists only because of the line
		// above.
		setVisibleYearCount(101);
	}

}
