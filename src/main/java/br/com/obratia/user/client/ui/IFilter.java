package br.com.obratia.user.client.ui;

/**
 * Critério de um {@link FilteredListDataProvider}: diz se um item fica na lista.
 */
public interface IFilter<T> {

	/**
	 * true keeps the item in the list; false leaves it out.
	 */
	boolean isValid(T value);

}
