/*
 * Declares one validation method that is passed an IWizard.NextAction.
 */
package br.com.obratia.user.client.ui.wizard;

public interface HasNextValidation {
	public void validate(IWizard.NextAction nextAction);
}
