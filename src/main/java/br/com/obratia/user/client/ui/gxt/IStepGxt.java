package br.com.obratia.user.client.ui.gxt;

/**
 * Passo de assistente nos containers GXT (ver {@link DefaultStepGxt}).
 */
public interface IStepGxt {

	boolean canNext();

	boolean canFinish();

	boolean canCancel();

	void showStep();

	void exitStep();

	boolean isVisible();
}
