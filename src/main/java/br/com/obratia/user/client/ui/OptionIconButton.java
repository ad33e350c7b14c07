/*
 * A button that opens a popup row of icon buttons, one for each item added, and passes the clicked
 * item to one change handler. Items pile up through addItem. Each click on the button either hides
 * the open popup, or creates it on first use and refills it with new icon buttons built from the
 * current items. The button face is static HTML built from an optional default icon, an empty
 * label and a dropdown marker.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Float;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.TextAlign;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.Style.VerticalAlign;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.List;

public class OptionIconButton extends Button implements HasValue<String> {
	/**
	 * Zero means no z-index was set. In that case the popup gets 1000002 when it is created.
	 */
	private int popupZIndex = 0;
	private List<OptionIconItem> dataProvider;
	private SimplePopup popup;
	private ChangeHandlerIcon changeHandler;
	private ImageResource defaultIcon;
	/**
	 * When true, the popup's min width is set to the button's client width at the moment the popup
	 * is created.
	 */
	private boolean enableMinWidth = false;
	private String customClassName = new String();

	public OptionIconButton() {
		getElement().getStyle().setTextAlign(TextAlign.RIGHT);

		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onClickHandler();

			}
		});

		FastClickUtil.enableFastClick(this);
		updateDisplay();
	}


	/**
	 * Widgets are put in a throwaway FlowPanel only to turn them into markup. setHTML copies that
	 * string into the button, so the widgets are never attached and carry no handlers. This runs
	 * in the constructor and again whenever the default icon changes.
	 */
	private void updateDisplay() {
		FlowPanel flwPanel = new FlowPanel();

		Label label = new Label();
		label.addStyleName("inline-block");
		label.getElement().getStyle().setFloat(Float.LEFT);
		flwPanel.add(label);

		Image icon = null;
		if (defaultIcon != null) {
			icon = new Image(defaultIcon);
		}
		if (icon != null) {
			SimplePanel panelIcon = new SimplePanel();
			panelIcon.getElement().getStyle().setPosition(Position.RELATIVE);
			panelIcon.getElement().getStyle().setDisplay(Display.INLINE_BLOCK);
			panelIcon.getElement().getStyle().setVerticalAlign(VerticalAlign.MIDDLE);
			panelIcon.getElement().getStyle().setMarginRight(3, Unit.PX);
			panelIcon.getElement().getStyle().setFloat(Float.LEFT);
			panelIcon.setWidget(icon);
			// Inserting at index 0 puts the icon ahead of the label, so with both floated left the
			// icon shows first.
			flwPanel.insert(panelIcon, 0);
		}

		SimplePanel dropdown = new SimplePanel();
		dropdown.addStyleName("dropdown");
		flwPanel.add(dropdown);

		setHTML(flwPanel.getElement().getString());
	}

	/**
	 * Like setCustomPopupClassName and enableMinWidth, this only has an effect if called before
	 * the first click, because these settings are applied once, when the popup is created.
	 */
	public void setZIndex(int zIndex) {
		this.popupZIndex = zIndex;
	}

	public void setCustomPopupClassName(String value) {
		this.customClassName = value;
	}

	public void setDefaultIcon(ImageResource icon) {
		this.defaultIcon = icon;
		updateDisplay();
	}
	
	public void enableMinWidth(boolean enable) {
		this.enableMinWidth = enable;
	}

	public void setChangeHandler(ChangeHandlerIcon handler) {
		this.changeHandler = handler;
	}

	/**
	 * Works as a toggle: a click while the popup is showing just hides it. Nothing opens when no
	 * items have been added.
	 */
	private void onClickHandler() {
		if (popup != null && popup.isShowing()) {
			popup.hide();
			return;
		}
		if (dataProvider != null && !dataProvider.isEmpty()) {
			// The popup is built once and reused. Only its content is rebuilt on each opening.
			if (popup == null) {
				popup = new SimplePopup();
				popup.addStyleName("LightShadow");
				// As an auto-hide partner, clicks on the button do not auto-hide the popup. They
				// reach the toggle above instead, rather than closing the popup and reopening it.
				popup.addAutoHidePartner(getElement());
				popup.setFocusPopupOnShow(false);

				popup.getElement().getStyle().setZIndex(popupZIndex == 0 ? 1000002 : popupZIndex);
				if(StringUtils.getEmptyAsNull(customClassName) != null) {
					popup.addStyleName(customClassName);
				}
				if(enableMinWidth) {
					// Measured only at creation. For example, a button 120px wide gives a minWidth
					// of 120px for every later opening.
					popup.getElement().getStyle().setPropertyPx("minWidth", getElement().getClientWidth());
				}
			}
			HorizontalPanel hpanel = new HorizontalPanel();
			// New IconButtons are made on each opening, so items added after an earlier opening
			// show up too. Each item's iconButton is replaced by the one now on screen.
			for (final OptionIconItem itemData : dataProvider) {
				final IconButton i = new IconButton(itemData.icon);
				i.setTitle(itemData.toolTip);
				i.getElement().getStyle().setPosition(Position.RELATIVE);
				i.getElement().getStyle().setDisplay(Display.INLINE_BLOCK);
				i.getElement().getStyle().setVerticalAlign(VerticalAlign.MIDDLE);
				i.getElement().getStyle().setMarginRight(3, Unit.PX);
				i.getElement().getStyle().setMarginLeft(3, Unit.PX);
				i.getElement().getStyle().setFloat(Float.LEFT);
				i.setEnabled(itemData.isEnabled());
				i.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						changeHandler.onChange(itemData);
					}
				});
				// Kept so that setEnabled(enabled, index) can update the button now in the popup,
				// not just the item's flag.
				itemData.iconButton = i;
				hpanel.add(i);
				hpanel.setStyleName("panelButtonsZoom");
				
			}
			popup.setWidget(hpanel);
			popup.showRelativeTo(this);

		}
	}

	public void addItem(String value, ImageResource icon, String toolTip) {
		OptionIconItem item = new OptionIconItem(value, toolTip);
		item.setIcon(icon);
		addItem(item);
	}

	/**
	 * Items keep insertion order. That is the order of the buttons in the popup and the index used
	 * by setEnabled(boolean, int).
	 */
	public void addItem(OptionIconItem item) {
		if (dataProvider == null) {
			dataProvider = new ArrayList<OptionIconItem>();
		}
		dataProvider.add(item);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return null;
	}


	public static interface ChangeHandlerIcon {
		public void onChange(OptionIconItem item);
	}

	/**
	 * One popup entry. When building buttons the popup reads its icon, its tooltip (exposed here
	 * as the label) and its enabled flag.
	 */
	public static class OptionIconItem {
		private String value;
		private String toolTip;
		private ImageResource icon;
		private boolean visible = true;
		private boolean showIconOnMenu;
		private IconButton iconButton;
		private boolean isEnabled = true;

		public OptionIconItem(String value, String toolTip) {
			super();
			this.value = value;
			this.toolTip = toolTip;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setLabel(String label) {
			this.toolTip = label;
		}

		public String getLabel() {
			return toolTip;
		}

		public ImageResource getIcon() {
			return icon;
		}

		public void setIcon(ImageResource icon) {
			this.icon = icon;
		}

		public void setShowIconOnMenu(boolean showIconOnMenu) {
			this.showIconOnMenu = showIconOnMenu;
		}

		public boolean showIconOnMenu() {
			return showIconOnMenu;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
	}

	@Override
	public String getValue() {
		return null;
	}


	@Override
	public void setValue(String value) {

	}


	@Override
	public void setValue(String value, boolean fireEvents) {

	}


	/**
	 * The index is the position in insertion order and must exist. The flag is stored on the item
	 * so the next popup build uses it. If the popup has already been built, the live button is
	 * updated at once.
	 */
	public void setEnabled(boolean enabled, int index) {
		dataProvider.get(index).setEnabled(enabled);
		if(dataProvider.get(index).iconButton != null) {
			dataProvider.get(index).iconButton.setEnabled(enabled);
		}
		
	}
}
