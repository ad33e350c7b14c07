/*
 * Receives a finished swipe as one of the four direction constants.
 */
package br.com.obratia.user.client.ui;

public interface SwipeHandler {
	int LEFT = 1;
	int UP = 2;
	int RIGHT = 3;
	int DOWN = 4;

	void onSwipe(final int direction);
}
