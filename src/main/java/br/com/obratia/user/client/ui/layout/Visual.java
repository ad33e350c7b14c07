/*
 * Layout hints a component accepts (string sizes, spans, weight) and its baseline query.
 */
package br.com.obratia.user.client.ui.layout;

@SuppressWarnings("hiding")
public interface Visual {

	int getBaseline();

	void setPreferredWidth(String width);

	void setPreferredHeight(String height);

	void setColumnSpan(int columnSpan);

	void setRowSpan(int rowSpan);

	void setWeight(int weight);
}
