/*
 * Declares the arrow images, a close icon and a stylesheet, which GWT bundles at compile time;
 * ItemMenuCell reads the two arrows through INSTANCE to show a node as open or closed.
 */
package br.com.obratia.user.client.ui.treegrid;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

/**
 * Images and styles used by the tree grid.
 */
public interface TreeGridBundle extends ClientBundle {

  static final TreeGridBundle INSTANCE = GWT.create(TreeGridBundle.class);

  @Source("arrowBottom16.png")
  ImageResource arrowBottom16();

  @Source("arrowRight16.png")
  ImageResource arrowRight16();

  @Source("btn-tree-close.png")
  ImageResource iconTreeClose();

  /**
   * NotStrict lets the stylesheet compile even though this plain CssResource declares no accessor
   * for its class names.
   */
  @Source("TreeTheme.css")
  @CssResource.NotStrict
  CssResource css();

}
