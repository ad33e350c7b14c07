/*
 * A Box fixed to horizontal orientation through the Box constructor.
 */
package br.com.obratia.user.client.ui.layout;

public class HBox extends Box {

	public HBox() {
		super(Orientation.HORIZONTAL);
	}
}
