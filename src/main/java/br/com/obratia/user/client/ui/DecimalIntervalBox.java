/*
 * Edits a numeric range as two text boxes, start and end, with an "a" label between them.
 * Precision is 2 unless a subclass passes another value. After either box changes, one shared
 * handler checks the pair: when both are non-empty and start is greater than end, it shows a tip
 * and copies start into end. The value is a two-element string array holding the raw texts, start
 * first.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.math.BigDecimal;

public class DecimalIntervalBox extends Composite implements HasValue<String[]> {

	private NumericTextBox numIni;
	private NumericTextBox numFim;

	public DecimalIntervalBox() {
		this(2);
	}

	/**
	 * The precision is passed unchanged to both NumericTextBox instances.
	 */
	protected DecimalIntervalBox(int precision) {
		HorizontalPanel hPanel = new HorizontalPanel();
		numIni = new NumericTextBox(precision);
		numFim = new NumericTextBox(precision);
		numIni.setWidth("100%");
		numFim.setWidth("100%");
		// One handler instance serves both boxes, so the check runs whichever side was edited.
		ChangeHandler changeHandler = new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				verificarPeriodo();
			}
		};		
		numIni.addChangeHandler(changeHandler);
		numFim.addChangeHandler(changeHandler);

		Label lblA = new Label("a");
		lblA.getElement().getStyle().setProperty("margin", "0px 5px");
		hPanel.add(numIni);
		hPanel.add(lblA);
		hPanel.add(numFim);
		hPanel.setCellVerticalAlignment(lblA, HasVerticalAlignment.ALIGN_MIDDLE);

		initWidget(hPanel);
	}
	
	private  void verificarPeriodo() {
		if (StringUtils.getEmptyAsNull(this.numIni.getValue()) != null && StringUtils.getEmptyAsNull(this.numFim.getValue()) != null) {
			BigDecimal valorIni = new BigDecimal(numIni.getValue());
			BigDecimal valorFim = new BigDecimal(numFim.getValue());
			
			// BigDecimal.compareTo returns 1 only when start is greater. For example, start 10.5
			// and end 3 sets end to "10.5". Equal values such as 2.0 and 2.00 are left as they
			// are.
			if(valorIni.compareTo(valorFim) == 1) {
				MessageUtils.showTip("Valor inicial n\u00e3o pode ser maior que o valor final!",this);
				this.numFim.setValue(this.numIni.getValue());
			}
		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String[]> handler) {
		return null;
	}

	@Override
	public String[] getValue() {
		return new String[] { numIni.getValue(), numFim.getValue() };
	}

	@Override
	public void setValue(String[] value) {
		// A null array becomes two nulls, which go through getNullAsEmpty like any null element.
		// An array with fewer than two elements throws ArrayIndexOutOfBoundsException.
		if (value == null) {
			value = new String[2];
		}

		numIni.setValue(StringUtils.getNullAsEmpty(value[0]));
		numFim.setValue(StringUtils.getNullAsEmpty(value[1]));
	}

	@Override
	public void setValue(String[] value, boolean fireEvents) {
		// fireEvents has no effect here; the call just delegates to setValue.
		this.setValue(value);
	}
}
