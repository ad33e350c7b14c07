package br.com.obratia.user.client.ui;

/** Intervalo de números inteiros: o {@link DecimalIntervalBox} sem casas decimais. */
public class IntegerIntervalBox extends DecimalIntervalBox {

	public IntegerIntervalBox() {
		super(0);
	}
}
