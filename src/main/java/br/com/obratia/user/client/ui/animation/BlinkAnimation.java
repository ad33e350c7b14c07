package br.com.obratia.user.client.ui.animation;

import com.google.gwt.user.client.ui.Widget;

/**
 * Animação para fazer com que o elemento apareça ou some.
 * 
 */
public class BlinkAnimation extends CssAnimation {
	
	
	/**
	 * Cria uma animação que ficará fazendo um elemento aparecer e sumir.
	 */
	public BlinkAnimation() {
		// With 4 frames at 100 ms over 4 passes, one play lasts about 1.6 s.
		super(3);
		addTransition(new Transition("opacity", "1.0"));
		// The same opacity in the older IE filter syntax.
		addTransition(new Transition("filter", "alpha(opacity=1.0)"));
		
		addTransition(new Transition("opacity", "0.7"));
		addTransition(new Transition("filter", "alpha(opacity=0.7)"));
		
		setStopListener(new StopListener(){
			
			@Override
			public void afterStop(CssAnimation animation, Widget target) {
				// Clears the inline values left by the final frame so the stylesheet opacity
				// applies again.
				target.getElement().getStyle().clearProperty("opacity");
				target.getElement().getStyle().clearProperty("filter");
			}
		});
	}
}
