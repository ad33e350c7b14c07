package br.com.obratia.user.client.ui.wizard;

/**
 * Passo de um {@link IWizard}: o assistente pergunta ao passo se pode avançar,
 * concluir ou cancelar, e avisa quando o passo é exibido ou deixado.
 */
public interface IStep {

	boolean canNext();

	boolean canFinish();

	boolean canCancel();

	void showStep();

	void exitStep();

	boolean isVisible();

	/**
	 * Receives the wizard that conducts this step.
	 */
	void setWizard(IWizard wizard);
}
