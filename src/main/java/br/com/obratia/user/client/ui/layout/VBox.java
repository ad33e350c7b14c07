/*
 * A Box fixed to vertical orientation through the Box constructor.
 */
package br.com.obratia.user.client.ui.layout;

public class VBox extends Box {

	public VBox() {
		super(Orientation.VERTICAL);
	}
}
