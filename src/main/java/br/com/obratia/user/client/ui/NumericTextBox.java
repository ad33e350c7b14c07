/*
 * Text box for numbers that blocks keys outside an allowed set. When built with a positive
 * precision, it shows values through a grouped decimal NumberFormat. Text shown to the user is
 * formatted, while getValue and setValue exchange a plain string with a dot as the decimal
 * separator, converting in each direction. Blur reformats typed text, and pastes are checked after
 * they land and undone if they aren't numeric.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.StringUtils;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;

public class NumericTextBox extends LabelTextBox implements KeyDownHandler{
	
	private int precision;
	private NumberFormat numberFormat;
	/**
	 * Text held just before a paste, restored if the pasted result fails the numeric check.
	 */
	private String lastValue;
	
	
	public NumericTextBox() {
		this(0);
	}
	
	public NumericTextBox(int precision) {
		this.precision = precision;
		
		// With precision zero no format is built, and onBlur, getValue and setValue all skip
		// formatting in that case.
		if (precision > 0) {
			this.numberFormat = NumberFormat.getFormat(StringUtils.stringZero("#,##0.", precision));	
		}
		
		addKeyDownHandler(this);

		DOM.setStyleAttribute(getElement(), "textAlign", "right");
	}

	@Override
	public void onBlur(BlurEvent event) {
		if (precision > 0) {
			try {
				// Parsing and then formatting normalizes what was typed; text the format cannot
				// parse clears the box.
				setText(numberFormat.format(numberFormat.parse(super.getText())));
			} catch (Exception e) {
				setText(null);
			}
		}

		super.onBlur(event);
	}
	
	@Override
	public void onKeyDown(final KeyDownEvent event) {
		// Keys in this list keep their default action and skip the checks below; the separator
		// keys are allowed only when precision is positive.
		if (event.getNativeKeyCode() == 46 
			|| event.getNativeKeyCode() == 8 
			|| event.getNativeKeyCode() == 9 
			|| event.getNativeKeyCode() == 27 
			|| event.getNativeKeyCode() == 13 
			|| (event.isControlKeyDown() && (event.getNativeKeyCode() == 65
											|| event.getNativeKeyCode() == 67 
											|| event.getNativeKeyCode() == 88 
											|| event.getNativeKeyCode()==90))
			|| (event.getNativeKeyCode() >= 35 && event.getNativeKeyCode() <= 39)
			|| (precision > 0 && (event.getNativeKeyCode() == 190 || event.getNativeKeyCode() == 188 || event.getNativeKeyCode() == 110 || event.getNativeKeyCode() == 0)) // Ponto decimal
			) {
			return;
		}
		
		// Restaura o valor anterior se o texto colado nao for numerico
		if ((event.isControlKeyDown() && event.getNativeKeyCode() == 86)) {
			lastValue = this.getValue();
			final Timer t = new Timer() {
			    @Override
			    public void run() {
			        if (!NumericTextBox.this.getValue().matches(precision > 0 ? "[0-9]*(\\.[0-9]*)?" : "[0-9]*")) {
			        	NumericTextBox.this.setValue(lastValue);
			        }
			    }
			};
			// A one millisecond delay lets the paste land in the box before the check reads it.
			t.schedule(1);
		} else if ((event.isShiftKeyDown()) || (event.getNativeKeyCode() < 48 || event.getNativeKeyCode() > 57) && (event.getNativeKeyCode() < 96 || event.getNativeKeyCode() > 105)) {
			event.preventDefault();
		}
	}

	@Override
	public String getValue() {
		if (precision > 0 && StringUtils.getEmptyAsNull(super.getText()) != null) {
			// Assuming the format writes dots for grouping and a comma for decimals, this strips
			// the dots and turns the comma into a dot, so 1.234,50 is returned as 1234.50.
			String value = numberFormat.format(numberFormat.parse(super.getText()));
			value = value.replace(".", "");
			value = value.replace(",", ".");
			return value;
		} else {
			return super.getText();
		}
	}
	
	@Override
	public void setValue(String value) {
		if (StringUtils.getEmptyAsNull(value) == null) {
			super.setText("");
		} else {
			if (precision > 0) {
				// Expects a dot decimal string such as the one getValue returns, parsed with
				// Double.valueOf and then formatted for display.
				value = numberFormat.format(Double.valueOf(value));	
			}
			super.setText(value);
		}
	}
}
