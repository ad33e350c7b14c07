package br.com.obratia.user.client.ui;

/**
 * {@link Slider} de duas alças: o valor mínimo e o máximo de uma faixa.
 */
public class RangeSlider extends Slider {

	public RangeSlider(double minimum, double maximum, double low, double high) {
		super(minimum, maximum, new double[] { low, high });
	}

	public void setValues(double low, double high) {
		// Values are replaced and repositioned without notifying any SliderHandler.
		values = new double[] { low, high };
		updatePositions();
	}

}
