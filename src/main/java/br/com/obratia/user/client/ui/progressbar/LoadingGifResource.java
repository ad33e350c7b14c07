/*
 * Declares the client bundle for the loading panel: one external stylesheet marked NotStrict and
 * two GIF images. INSTANCE is created once through GWT.create and shared by all users.
 */
package br.com.obratia.user.client.ui.progressbar;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface LoadingGifResource extends ClientBundle {
  LoadingGifResource INSTANCE = GWT.create(LoadingGifResource.class);

  @Source("LoadingGifThemeExternal.css")
  @CssResource.NotStrict
  CssResource externalCss();
  
  @Source("loading-sankhya.gif")
  ImageResource loadingGifSankhya();
  
  @Source("loading-jiva.gif")
  ImageResource loadingGifJiva();
  
}
