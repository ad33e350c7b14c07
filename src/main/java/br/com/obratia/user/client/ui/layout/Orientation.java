/*
 * The two layout axes, passed to Box by HBox and VBox.
 */
package br.com.obratia.user.client.ui.layout;

public enum Orientation {
	HORIZONTAL, VERTICAL;
}
