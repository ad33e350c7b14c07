package br.com.obratia.user.client.ui.wizard;

/**
 * Assistente que conduz os passos ({@link IStep}); é entregue aos passos por quem usa a biblioteca.
 */
public interface IWizard {

	/**
	 * Ação de avançar que o assistente entrega a um passo com {@link HasNextValidation}: o passo a executa
	 * quando sua validação terminar com sucesso.
	 */
	public interface NextAction {
		/**
		 * Called by the step itself, and only after its validation succeeds.
		 */
		void execute();
	}
}
