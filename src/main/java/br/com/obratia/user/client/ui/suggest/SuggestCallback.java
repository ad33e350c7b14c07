package br.com.obratia.user.client.ui.suggest;

import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * Busca as sugestões de um {@link SuggestBox}. O SuggestBox chama onSuggestionsReady com a consulta digitada (e
 * resposta nula); a implementação obtém as sugestões e as entrega ao defaultCallback, que as mostra.
 */
public abstract class SuggestCallback implements SuggestOracle.Callback {

	/**
	 * Set by the SuggestBox constructor; the implementation delivers results through it.
	 */
	protected SuggestOracle.Callback defaultCallback;

}
