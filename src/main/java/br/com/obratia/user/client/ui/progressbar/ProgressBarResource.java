/*
 * Bundles the progress bar's external stylesheet, marked NotStrict, behind a single INSTANCE that
 * ProgressBar injects before building its panels.
 */
package br.com.obratia.user.client.ui.progressbar;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface ProgressBarResource extends ClientBundle {
  ProgressBarResource INSTANCE = GWT.create(ProgressBarResource.class);

  @Source("ProgressBarThemeExternal.css")
  @CssResource.NotStrict
  CssResource externalCss();
}
