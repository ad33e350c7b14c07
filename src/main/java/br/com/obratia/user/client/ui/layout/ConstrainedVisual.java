/*
 * Adds preferred-size and baseline queries, each dimension computed given the other.
 */
package br.com.obratia.user.client.ui.layout;

@SuppressWarnings("hiding")
public interface ConstrainedVisual extends Visual {

	int getPreferredWidth(int height);

	int getPreferredHeight(int width);

	Dimensions getPreferredSize();

	int getBaseline(int width, int height);
}
