/*
 * Gives a scrollable panel default wizard-step behaviour: it allows moving next and cancelling but
 * not finishing, reports itself visible, does nothing on show or exit, and keeps the wizard it is
 * given in a protected field for subclasses.
 */
package br.com.obratia.user.client.ui.gxt;

import br.com.obratia.user.client.ui.wizard.IStep;
import br.com.obratia.user.client.ui.wizard.IWizard;

import com.google.gwt.user.client.ui.ScrollPanel;

/**
 * Basic implementation of an {@link IStep}.
 * 
 * 
 */

@Deprecated
public class DefaultScrollStepGxt extends ScrollPanel implements IStep
{
  protected IWizard wizard;

  @Override
  public boolean canNext()
  {
    return true;
  }

  @Override
  public boolean canFinish()
  {
    return false;
  }

  @Override
  public boolean canCancel()
  {
    return true;
  }

  @Override
  public void showStep()
  {
  }

  @Override
  public void exitStep()
  {
  }

  @Override
  public boolean isVisible()
  {
    return true;
  }

  @Override
  public void setWizard(IWizard wizard)
  {
    this.wizard = wizard;
  }
}
