package br.com.obratia.user.client.ui.suggest;

import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * Sugestão de um {@link SuggestBox}: guarda o dado de origem, o texto que vai para a caixa (label) e a chave.
 */
public abstract class ItemSuggestion<T> implements SuggestOracle.Suggestion {

	protected T data;

	public ItemSuggestion(T data) {
		this.data = data;
	}

	/**
	 * The box text after a choice and the value that getReplacementString returns.
	 */
	public abstract String getLabel();

	public abstract String getKey();

	@Override
	public String getReplacementString() {
		return getLabel();
	}

}
