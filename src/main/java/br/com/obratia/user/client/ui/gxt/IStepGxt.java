package br.com.obratia.user.client.ui.gxt;

import br.com.obratia.user.client.ui.wizard.IStep;

/**
 * Passo de assistente nos containers GXT (ver {@link DefaultStepGxt}).
 */
public interface IStepGxt extends IStep {
}
