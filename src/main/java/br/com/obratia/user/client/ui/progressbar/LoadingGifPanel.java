/*
 * Shows one animated loading image inside a panel styled "logo-panel", choosing between two
 * bundled GIFs by application profile, after injecting the bundle's stylesheet.
 */
package br.com.obratia.user.client.ui.progressbar;

import br.com.obratia.user.util.ApplicationProfileUtils;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;

public class LoadingGifPanel extends Composite  {

  private SimplePanel gifPanel;

  public LoadingGifPanel() {
    
    LoadingGifResource.INSTANCE.externalCss().ensureInjected();
    
    SimplePanel panel = new SimplePanel();
    initWidget(panel);
    
    setStyleName("logo-panel");
    
    gifPanel = new SimplePanel();
    
    Image gif;

    // The profile check selects the first bundled image; every other profile gets the second.
    if (ApplicationProfileUtils.isSankhyaW()) {
      gif = new Image(LoadingGifResource.INSTANCE.loadingGifSankhya());
    } else {
      gif = new Image(LoadingGifResource.INSTANCE.loadingGifJiva());
    }
    
    gifPanel.add(gif);
    
    panel.setWidget(gifPanel);

  }

}
