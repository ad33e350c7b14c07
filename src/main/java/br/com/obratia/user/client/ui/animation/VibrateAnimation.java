package br.com.obratia.user.client.ui.animation;

/**
 * Animacão para fazer o widget vibrar
 * 
 */
public class VibrateAnimation extends CssAnimation {

	
	public VibrateAnimation() {
		// Two frames of 1 px over 6 passes. left has effect only on positioned elements.
		super(5);
		addTransition(new Transition("left", "-1px"));
		addTransition(new Transition("left", "0px"));
	}
	
}
