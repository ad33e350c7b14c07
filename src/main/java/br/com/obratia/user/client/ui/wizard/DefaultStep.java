/*
 * Base wizard step on a SimplePanel that is always visible, lets the wizard go next or cancel but
 * never finish, and does nothing when it is shown or left.
 */
package br.com.obratia.user.client.ui.wizard;

import com.google.gwt.user.client.ui.SimplePanel;

public class DefaultStep extends SimplePanel implements IStep {

	/**
	 * Stays null until setWizard is called, so subclasses can rely on it only after that.
	 */
	protected IWizard wizard;

	@Override
	public boolean canNext() {
		return true;
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean canCancel() {
		return true;
	}

	@Override
	public void showStep() {
		// nothing
	}

	@Override
	public void exitStep() {
		// nothing
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void setWizard(IWizard wizard) {
		this.wizard = wizard;
	}

}
