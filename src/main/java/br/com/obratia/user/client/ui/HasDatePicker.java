package br.com.obratia.user.client.ui;

/**
 * Campo de data que abre um seletor de datas.
 */
public interface HasDatePicker {

	/**
	 * Closes this field's date picker.
	 */
	void hideDatePicker();

}
