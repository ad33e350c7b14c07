/*
 * Builds an OK/Cancel dialog on top of the titled popup. The UiBinder layout fills the title
 * popup's content area, and the caller's widget goes into the layout's inner slot. Both button
 * clicks and the close notification go to one optional PopupHandler. That handler decides what OK
 * does, and without a handler OK simply hides the popup. Any close that reaches the parent's hide,
 * including the hide after Cancel, reaches onClose through the close handler installed in the
 * constructor.
 */
package br.com.obratia.user.client.ui.popup;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class SanPopup extends TitlePopup {

	interface SanPopupUiBinder extends UiBinder<Widget, SanPopup> {
	}

	private static SanPopupUiBinder uiBinder = GWT.create(SanPopupUiBinder.class);
	private PopupHandler popupHandler;
	/**
	 * When true, Cancel only notifies the handler and leaves the popup open.
	 */
	private boolean escapeCloseOnCancel = false;

	public interface PopupHandler {
		void onOk(SanPopup sanPopup);

		void onCancel(SanPopup sanPopup);

		void onClose(SanPopup sanPopup);
	}
	
	@UiHandler("btnOk")
	void btnOkClickHandler(ClickEvent e) {
		executeOkHandler();
	}

	@UiHandler("btnCancelar")
	void btnCancelarClickHandler(ClickEvent e) {
		executeCancelarHandler();
	}

	@UiField SimplePanel contentPopup;
	@UiField Button btnOk;
	@UiField Button btnCancelar;
	@UiField FlowPanel leftBottomBar;
	@UiField VerticalPanel bottomBar;

	/**
	 * The binder must run first so that the UiField buttons and panels exist before any setter
	 * touches them.
	 */
	public SanPopup() {
		setContent(uiBinder.createAndBindUi(this));
		setCloseHandler(new CloseHandler() {
			 
			@Override
			public void onClose() {
				fireCloseHandler();
			}
		});
	}
	
	private void fireCloseHandler() {
		if(popupHandler != null){
			popupHandler.onClose(this);
		}
	}

	/**
	 * With a handler set, the popup stays open, so the handler must call hide itself to close it.
	 */
	public void executeOkHandler() {
		if (popupHandler != null) {
			popupHandler.onOk(this);
		} else {
			hide();
		}
	}

	/**
	 * The handler runs before the hide, and hide notifies the close handler, so a default Cancel
	 * fires onCancel and then onClose.
	 */
	public void executeCancelarHandler() {
		if (popupHandler != null) {
			popupHandler.onCancel(this);
		} 
		if (!escapeCloseOnCancel) {
			hide();
		}
	}

	public void setBtnOkLabel(String label) {
		btnOk.setText(label);
	}

	public void setBtnOkEnabled(boolean enabled) {
		btnOk.setEnabled(enabled);
	}

	public void setBtnOkVisible(boolean visible) {
		btnOk.setVisible(visible);
	}

	public void setBtnCancelarLabel(String label) {
		btnCancelar.setText(label);
	}

	public void setBtnCancelarEnabled(boolean enabled) {
		btnCancelar.setEnabled(enabled);
	}

	public void setBtnCancelarVisible(boolean visible) {
		btnCancelar.setVisible(visible);
	}

	/**
	 * Takes the widget from the given content and places it in the inner slot, so w must not be
	 * null.
	 */
	public void setContentPopup(ContentPopup w) {
		this.contentPopup.setWidget(w.getContent());
	}

	public ContentPopup getContentPopup(){
		return (ContentPopup) this.contentPopup.getWidget();
	}
	
	public void setPopupHandler(PopupHandler popupHandler) {
		this.popupHandler = popupHandler;
	}
	
	public void addWidgetToLeftBottom(Widget widget){
		this.leftBottomBar.add(widget);
	}
	
	public void setBottomBarVisible(boolean value){
		this.bottomBar.setVisible(value);
	}

	public boolean isEscapeCloseOnCancel() {
		return escapeCloseOnCancel;
	}

	public void setEscapeCloseOnCancel(boolean escapeCloseOnCancel) {
		this.escapeCloseOnCancel = escapeCloseOnCancel;
	}
	
	public void setBtnOkWidth(String width){
		this.btnOk.setWidth(width);
	}
	
	public void setBtnCancelWidth(String width){
		this.btnCancelar.setWidth(width);
	}

}
