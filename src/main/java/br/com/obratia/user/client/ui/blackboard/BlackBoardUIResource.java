/*
 * GWT ClientBundle holding the board stylesheet and a background image; BlackBoard injects the
 * stylesheet through the shared INSTANCE. NotStrict lets the stylesheet's class names go
 * unchecked.
 */
package br.com.obratia.user.client.ui.blackboard;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface BlackBoardUIResource extends ClientBundle {

	/**
	 * Created once through deferred binding and shared by every caller.
	 */
	public static final BlackBoardUIResource INSTANCE = GWT.create(BlackBoardUIResource.class);

	// ########################################### CSS ####################################################

	@Source("BlackBoard.css")
	@CssResource.NotStrict
	public CssResource css();


	// ########################################## IMAGENS ##################################################

	@Source("wood-bg.jpg")
	public ImageResource woodBg();

}
