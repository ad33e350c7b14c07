package br.com.obratia.user.client.ui.popup;

import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Behaves like a {@link SimplePopup}, but it has a top bar that can be used to
 * show a title for it. It also has a X button that can be clicked to close
 * itself without invoking OK or Cancel.
 */
public class TitlePopup extends SimplePopup {

	/**
	 * Used by {@link TitlePopup} in order to warn when the popup has been
	 * hidden.
	 */
	public static interface CloseHandler {
		/**
		 * Called after the popup is hidden, either when the <code>hide()</code>
		 * method is called or when the X icon is clicked.
		 */
		void onClose();
	}

	private SimplePanel btnClose;
	private Image icon;
	private Label title;
	private CloseHandler closeHandler;
	protected SimplePanel content;

	/**
	 * Constructs a new dialog box with modal behaviour disabled.
	 */
	public TitlePopup() {
		this(false);
	}

	/**
	 * Constructs a new dialog box, specifying if it should have modal behaviour
	 * or not.
	 * 
	 * @param modal
	 *            Whether the dialog will have modal behaviour or not.
	 */
	public TitlePopup(final boolean modal) {
		super();

		setGlassEnabled(true); // Always enable the glass because it's a dialog.
		setModal(modal);

		final VerticalPanel vpanel = new VerticalPanel();
		vpanel.setWidth("100%");
		vpanel.setStyleName("TitlePopup");
		vpanel.getElement().getStyle().setPadding(10, Style.Unit.PX);

		// Starts with the title and close-button
		final HorizontalPanel header = new HorizontalPanel();
		header.setWidth("100%");
		header.setStyleName("TitlePopup-topBar");
		header.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		icon = new Image();
		// The icon stays hidden until setIcon is called. After that it stays displayed, and later
		// calls only swap the image.
		icon.getElement().getStyle().setDisplay(Style.Display.NONE);
		header.add(icon);

		title = new Label();
		title.setStyleName("TitlePopup-title");
		header.add(title);

		btnClose = new SimplePanel();
		btnClose.setTitle("Fechar");
		btnClose.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				TitlePopup.this.hide();
			}
		}, ClickEvent.getType());

		FastClickUtil.enableFastClick(btnClose);

		header.add(btnClose);
		// Mobile gets a larger close target in a 16px cell, other platforms an 8px cell.
		if (UserAgentUtils.isMobile()) {
			btnClose.setStyleName("BigCloseIcon");
			header.setCellWidth(btnClose, "16px");
			header.setCellHeight(btnClose, "16px");
		} else {
			btnClose.setStyleName("SmallCloseIcon");
			header.setCellWidth(btnClose, "8px");
			header.setCellHeight(btnClose, "8px");
		}

		// Adds the title panel to the top of the popup
		vpanel.add(header);
		vpanel.setCellHeight(header, "30px");

		// Finishes the construction by adding the empty panel that will be used
		// by the inheritor.
		content = new SimplePanel();
		// content must already be inside vpanel here, because the setWidget below recognises
		// vpanel by being content's parent.
		vpanel.add(content);

		// Finally, sets the real content panel as the widget for this popup.
		setWidget(vpanel);
	}

	public Label getTitlePanel() {
		return title;
	}

	@Override
	public void escapeKeyHide() {

		// Finishes the dialog if there is any close button, which shows that
		// the popup is dismissable.
		if (this.btnClose.isVisible()) {
			super.escapeKeyHide();
		}
	}

	/**
	 * Sets whether this dialog box will have a close button at the top or not.
	 * 
	 * @param show
	 *            Whether this dialog box will have a close button at the top or
	 *            not.
	 */
	public void setShowCloseButton(final boolean show) {
		btnClose.setVisible(show);
	}

	@Override
	public void setWidth(final String width) {
		super.setWidth(width);

		// "auto" lets content size to its widget. Any other width makes content fill the popup.
		if ("auto".equalsIgnoreCase(width)) {
			content.setWidth("auto");

		} else {
			content.setWidth("100%");
		}
	}

	@Override
	public void setHeight(final String height) {
		super.setHeight(height);

		if ("auto".equalsIgnoreCase(height)) {
			content.setHeight("auto");
			// content's parent is the vertical panel, which must follow the same rule or a fixed
			// height would not reach content.
			content.getParent().setHeight("auto");

		} else {
			content.setHeight("100%");
			content.getParent().setHeight("100%");
		}
	}

	/**
	 * Hides a visible {@link TitlePopup}.
	 * 
	 * @param autoClosed
	 *            Whether the popup was closed as the consequence of a click on
	 *            some place at the screen.
	 * @param escapeOnCancel
	 *            Whether to skip notifying the close handler.
	 */
	public void hide(final boolean autoClosed, final boolean escapeOnCancel) {
		// Auto-hide, the X button and ESC all go through hide(boolean), so each notifies the close
		// handler. It also fires when the popup was not showing.
		super.hide(autoClosed);

		if (!escapeOnCancel && (closeHandler != null)) {
			closeHandler.onClose();
		}
	}

	@Override
	public void hide(final boolean autoClosed) {
		this.hide(autoClosed, false);
	}

	@Override
	public void setWidget(final IsWidget w) {
		// Only the first widget, the focus panel, goes to the popup itself. Later ones replace
		// content.
		final Widget container = getWidget();
		if (container == null) {
			super.setWidget(w);

		} else {
			content.setWidget(w);
		}
	}

	@Override
	public void add(final Widget w) {
		// content holds a single widget. Adding while one is set throws, as SimplePanel does.
		content.add(w);
	}

	/**
	 * Sets the handler to be used upon closing.
	 * 
	 * @param closeHandler
	 *            The close handler to be used.
	 */
	public void setCloseHandler(final CloseHandler closeHandler) {
		this.closeHandler = closeHandler;
	}

	/**
	 * Sets the title of the popup.
	 * 
	 * @param value
	 *            The new title.
	 */
	@Override
	public void setTitle(final String value) {
		title.setText(value);
	}

	/**
	 * Sets the icon of the popup
	 * 
	 * <p>
	 * If it is not set, no icon is shown.
	 * </p>
	 * 
	 * @param image
	 *            The new icon.
	 */
	public void setIcon(final ImageResource image) {
		icon.setResource(image);
		icon.getElement().getStyle().setDisplay(Style.Display.BLOCK);
	}

	/**
	 * Sets the content widget.
	 * 
	 * @param w
	 *            The widget that will replace any pre-existing content.
	 */
	public void setContent(final Widget w) {
		content.setWidget(w);
	}

	/**
	 * Widgets other than the inner container are placed in the content panel.
	 */
	@Override
	public void setWidget(final Widget w) {

		// content is null while SimplePopup's constructor runs, so the focus panel reaches super.
		// The vertical panel also reaches super because it is content's parent. Every other widget
		// replaces content.
		if ((content != null) && !content.getParent().equals(w)) {
			setContent(w);

		} else {
			super.setWidget(w);
		}
	}
}
