/*
 * Builds a demo with a Slider and a RangeSlider, both 200px wide, each under a caption. Each gets
 * its own anonymous SliderHandler in which only onStop does work, showing the current value or
 * values in a browser alert.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.events.SliderEvent;
import br.com.obratia.user.client.events.SliderHandler;
import br.com.obratia.user.client.ui.RangeSlider;
import br.com.obratia.user.client.ui.Slider;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link Slider}.
 * 
 */
public class ShowcaseSlider extends Composite {
	public ShowcaseSlider() {
		// Constructed with 0, 10 and 5; its handler reads a single value from event.vals[0] when
		// sliding stops.
		Slider slider = new Slider(0, 10, 5);
		slider.setWidth("200px");
		slider.addHandler(new SliderHandler() {
			@Override
			public void onStart(SliderEvent event) {
			}

			@Override
			public void onStop(SliderEvent event) {
				Window.alert("Slider stop at: " + event.vals[0]);
			}

			@Override
			public boolean onSlide(SliderEvent event) {
				// Returns true on every slide event with no check on the value; onStart and
				// onChange are left empty.
				return true;
			}

			@Override
			public void onChange(SliderEvent event) {
			}
		});

		// Constructed with 0, 100, 10 and 90; its onStop reads two entries, vals[0] and vals[1],
		// which the alert labels min and max.
		RangeSlider rangeSlider = new RangeSlider(0, 100, 10, 90);
		rangeSlider.setWidth("200px");
		rangeSlider.addHandler(new SliderHandler() {
			@Override
			public void onStart(SliderEvent event) {
			}

			@Override
			public void onStop(SliderEvent event) {
				Window.alert("Slider stop at: min["+event.vals[0]+"] max["+event.vals[1]+"]");
			}

			@Override
			public boolean onSlide(SliderEvent event) {
				return true;
			}

			@Override
			public void onChange(SliderEvent event) {
			}
		});

		VerticalPanel vPanel2 = new VerticalPanel();
		vPanel2.setSpacing(10);
		vPanel2.add(new HTML("Slider"));
		vPanel2.add(slider);
		vPanel2.add(new HTML("Range Slider"));
		vPanel2.add(rangeSlider);

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente Slider.</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseSlider"));
		vPanel.add(vPanel2);

		super.initWidget(vPanel);
	}
}
