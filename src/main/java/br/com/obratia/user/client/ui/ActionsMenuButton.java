/*
 * Renders a button whose face shows the selected entry of a list of ActionMenuItem objects, and
 * whose click opens a popup menu of the visible entries. Selection is held as selectedIndex into
 * dataProvider, with -1 meaning none. Every change goes through setSelectedIndex, which redraws
 * the face via updateDisplay and, when asked, notifies the ChangeHandler. Picking a menu entry
 * selects it with notification and closes the popup. On non-mobile agents, highlighting an entry
 * shows its help text in a side panel.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.xml.client.Element;

import java.util.ArrayList;
import java.util.List;

public class ActionsMenuButton extends Button implements HasValue<Element> {

	public static interface ChangeHandler {
		void onChange(ActionMenuItem item);
	}

	public static class ActionMenuItem {

		private String label;

		private Element source;

		private String helpDetail;

		private ImageResource icon;

		/**
		 * Hidden items stay in the list and keep their index; they are only skipped when the menu
		 * is built.
		 */
		private boolean visible = true;

		/**
		 * Overwritten from the button's own setting each time the menu opens, so setting it per
		 * item has no lasting effect.
		 */
		private boolean showIconOnMenu;

		public ActionMenuItem(String label, Element source) {
			this.label = label;
			this.source = source;
		}

		public String getHelpDetail() {
			return helpDetail;
		}

		public ImageResource getIcon() {
			return icon;
		}

		public boolean isShowIconOnMenu() {
			return showIconOnMenu;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setSource(Element source) {
			this.source = source;
		}

		public Element getSource() {
			return source;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public void setHelpDetail(String help) {
			this.helpDetail = help;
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

	}

	public static class ActionMenu extends MenuItem {

		private ActionMenuItem itemData;

		private OverOptionHandler overHandler;

		public ActionMenu(ActionMenuItem data, Command cmd) {
			// The flag also tells MenuItem to treat the text as HTML, which the icon markup from
			// buildIconLabel needs.
			super(buildIconLabel(data), data.showIconOnMenu, cmd);
			this.itemData = data;
		}

		private static String buildIconLabel(ActionMenuItem data) {

			if (data.showIconOnMenu && data.icon != null) {
				Image iconImg = new Image(data.icon);
				iconImg.getElement().getStyle().setFloat(Style.Float.LEFT);
				iconImg.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
				FlowPanel panel = new FlowPanel();
				panel.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);

				HTML text = new HTML(data.label);
				panel.add(iconImg);
				panel.add(text);
				// The panel is never attached; its markup string is used as the item's HTML text.
				return panel.toString();
			}
			return data.label;
		}

		public void setOverOptionHandler(OverOptionHandler handler) {
			this.overHandler = handler;
		}

		@Override
		protected void setSelectionStyle(boolean selected) {
			// MenuBar calls this when an entry is highlighted by mouse or keyboard; a selected
			// entry with a handler then reports its data so the help panel follows the highlight.
			super.setSelectionStyle(selected);
			if (selected && overHandler != null) {
				overHandler.onOver(this.itemData);
			}
		}
	}

	private List<ActionMenuItem> dataProvider;

	private SimplePopup popup;

	private HTML htmlInfo;

	/**
	 * Index into dataProvider, counting hidden items; -1 when nothing is selected.
	 */
	private int selectedIndex = -1;

	private ChangeHandler changeHandler;

	private String defaultText;

	private ImageResource defaultIcon;

	private boolean updateTextOnSelection = true;

	private boolean autoSelectOnOpen = true;

	private boolean showItemIconOnMenu;

	private String customClassName = new String();

	/**
	 * Zero means the popup gets the default of 1000 when it is created.
	 */
	private int popupZIndex = 0;

	private static interface OverOptionHandler {
		void onOver(ActionMenuItem item);
	}

	public ActionsMenuButton() {
		super();
		getElement().getStyle().setTextAlign(Style.TextAlign.RIGHT);
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onClickHandler();
			}
		});

		FastClickUtil.enableFastClick(this);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Element> handler) {
		// Stores no handler and returns null; selection changes are reported only through
		// setChangeHandler.
		return null;
	}

	@Override
	public Element getValue() {
		// Requires a selected item, since getSelectedItem returns null otherwise.
		return getSelectedItem().getSource();
	}

	@Override
	public void setValue(Element value) {
		setValue(value, false);
	}

	@Override
	public void setValue(Element value, boolean fireEvents) {
		// fireEvents is not used; an Element matching no item leaves the selection as it was.
		setSelectedByValue(value);
	}

	public void setCustomPopupClassName(String value) {
		customClassName = value;
	}

	public void setEnableAutoSelectOnOpen(boolean value) {
		autoSelectOnOpen = value;
	}

	public void setEnableUpdateTextOnSelection(boolean value) {
		updateTextOnSelection = value;
		updateDisplay();
	}

	public void setDefaultIcon(ImageResource icon) {
		this.defaultIcon = icon;
	}

	@Override
	public void setText(String text) {
		// Stores fallback text instead of setting the button text directly, because updateDisplay
		// rebuilds the whole face as HTML.
		defaultText = text;
		updateDisplay();
	}

	public void setChangeHandler(ChangeHandler handler) {
		this.changeHandler = handler;
	}

	private void onClickHandler() {

		// A click while the popup is open closes it, so the button acts as a toggle.
		if (popup != null && popup.isShowing()) {
			popup.hide();
			return;
		}

		if (dataProvider != null && !dataProvider.isEmpty()) {

			// The popup is built once, so setZIndex and setCustomPopupClassName only take effect
			// if called before the first open.
			if (popup == null) {
				popup = new SimplePopup();
				popup.addStyleName("LightShadow");

				// Clicks on the button itself do not auto-hide the popup, leaving the toggle above
				// to decide.
				popup.addAutoHidePartner(getElement());
				popup.setFocusPopupOnShow(false);
				popup.getElement().getStyle().setZIndex(popupZIndex == 0 ? 1000 : popupZIndex);
				if (!StringUtils.isEmpty(customClassName)) {
					popup.addStyleName(customClassName);
				}
			}
			// The menu and help panel are rebuilt on every open, so item changes since the last
			// open show up.
			final MenuBar menu = new MenuBar(true);

			HorizontalPanel hpanel = new HorizontalPanel();
			hpanel.add(menu);

			htmlInfo = new HTML();
			htmlInfo.setWidth("250px");
			htmlInfo.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);
			htmlInfo.addStyleName("border-left");
			htmlInfo.setVisible(false);
			hpanel.add(htmlInfo);

			// position in dataProvider, to match selectedIndex
			int index = 0;

			// index advances for hidden items too, so it stays equal to positions in dataProvider;
			// with items [A hidden, B, C] and selectedIndex 2, C is highlighted when index reaches
			// 2.
			for (final ActionMenuItem itemData : dataProvider) {
				if (!itemData.isVisible()) {
					index++;
					continue;
				}
				itemData.setShowIconOnMenu(showItemIconOnMenu);
				ActionMenu menuItem = new ActionMenu(itemData, new Command() {

					@Override
					public void execute() {
						// Selecting through the menu always notifies the ChangeHandler.
						setSelectedItem(itemData, true);
						popup.hide();
					}
				});
				if (!UserAgentUtils.isMobile()) {
					menuItem.setOverOptionHandler(new OverOptionHandler() {
						@Override
						public void onOver(ActionMenuItem item) {

							// Label and help are inserted as raw HTML; an item without help hides
							// the side panel.
							if (item.helpDetail != null) {
								StringBuilder buf = new StringBuilder();
								buf.append("<div><b>").append(item.label).append("</b></div>");
								buf.append(
										"<div style='padding-top: 5px; font-size: 12px; color: #777;'><i>")
										.append(item.helpDetail).append("</i></div>");

								htmlInfo.setHTML(buf.toString());
								htmlInfo.setVisible(true);
							} else {
								htmlInfo.setVisible(false);
							}
						}
					});
				}
				menu.addItem(menuItem);

				if (this.autoSelectOnOpen && selectedIndex == index) {
					menu.selectItem(menuItem);
				}

				index++;
			}
			popup.setWidget(hpanel);
			popup.showRelativeTo(this);

			// Focusing the menu lets it take key events at once, starting from the entry
			// highlighted above.
			if (autoSelectOnOpen) {
				menu.getElement().focus();
			}

		}
	}

	public void addItem(String label, Element source) {
		addItem(new ActionMenuItem(label, source));
	}

	public void addItem(String label, Element source, String help) {
		ActionMenuItem item = new ActionMenuItem(label, source);
		item.setHelpDetail(help);
		addItem(item);
	}

	public void addItem(String label, Element source, ImageResource icon) {
		addItem(label, source, null, icon);
	}

	public void addItem(String label, Element source, String help, ImageResource icon) {
		ActionMenuItem item = new ActionMenuItem(label, source);
		item.setHelpDetail(help);
		item.setIcon(icon);
		addItem(item);
	}

	/**
	 * The first item added while nothing is selected becomes selected, without notifying.
	 */
	public void addItem(ActionMenuItem item) {

		if (dataProvider == null) {
			dataProvider = new ArrayList<ActionMenuItem>();
		}

		dataProvider.add(item);

		if (selectedIndex == -1) {
			setSelectedIndex(0);
		}

	}

	public ActionMenuItem getSelectedItem() {
		if (selectedIndex > -1 && dataProvider != null) {
			return dataProvider.get(selectedIndex);
		}
		return null;
	}

	public void setSelectedItem(ActionMenuItem item) {
		setSelectedItem(item, false);
	}

	public void setSelectedItem(ActionMenuItem item, boolean fireChange) {
		// indexOf uses equals and returns -1 for an unknown item, which clears the selection.
		setSelectedIndex(dataProvider.indexOf(item), fireChange);
	}

	public void setSelectedIndex(int index) {
		setSelectedIndex(index, false);
	}

	public void setSelectedIndex(int index, boolean fireChange) {
		// No range check is done; the face is redrawn before the handler is called, so the handler
		// sees the new face.
		selectedIndex = index;
		updateDisplay();

		if (fireChange && this.changeHandler != null) {
			changeHandler.onChange(dataProvider.get(index));
		}
	}

	public void setItems(List<ActionMenuItem> dataProvider) {
		// Keeps the given list itself, so later edits to it show in the next opened menu. A
		// non-empty list selects its first item; an empty or null list clears the selection.
		this.dataProvider = dataProvider;

		if (dataProvider != null && !dataProvider.isEmpty()) {
			setSelectedIndex(0);
		} else {
			setSelectedIndex(-1);
		}
	}

	public ActionMenuItem getItem(Element value) {
		for (ActionMenuItem item : dataProvider) {
			// value must be non-null; the first item whose source equals it is returned, or null
			// if none does.
			if (value.equals(item.source)) {
				return item;
			}
		}
		return null;
	}

	private void updateDisplay() {
		FlowPanel flwPanel = new FlowPanel();

		ActionMenuItem itemSelected = selectedIndex > -1 ? dataProvider.get(selectedIndex) : null;

		// The tooltip is only set here, so it keeps the last selected label when the selection is
		// cleared.
		if (itemSelected != null && this.updateTextOnSelection) {
			setTitle(itemSelected.label);
		}

		String strLabel = null;
		if (this.updateTextOnSelection && itemSelected != null) {
			strLabel = itemSelected.label;
		} else {
			// Falls back to defaultText, or to a single space when none is set.
			strLabel = this.defaultText != null ? this.defaultText : " ";
		}

		Label label = new Label();
		label.addStyleName("inline-block");
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		label.setText(strLabel);
		flwPanel.add(label);

		Image icon = null;

		// A default icon takes priority over the selected item's own icon.
		if (defaultIcon != null) {
			icon = new Image(defaultIcon);
		} else if (itemSelected != null && itemSelected.icon != null) {
			icon = new Image(itemSelected.icon);
		}

		if (icon != null) {
			SimplePanel panelIcon = new SimplePanel();
			panelIcon.getElement().getStyle().setPosition(Style.Position.RELATIVE);
			panelIcon.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
			panelIcon.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
			panelIcon.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
			panelIcon.getElement().getStyle().setFloat(Style.Float.LEFT);
			panelIcon.setWidget(icon);
			// Inserted at position 0 so the icon sits left of the label.
			flwPanel.insert(panelIcon, 0);
		}

		SimplePanel dropdown = new SimplePanel();
		dropdown.addStyleName("dropdown");
		flwPanel.add(dropdown);
		// The button face is replaced by the panel's markup; the widgets themselves are discarded.
		setHTML(flwPanel.getElement().getString());
	}

	public void setSelectedByValue(Element value) {
		int index = 0;

		for (ActionMenuItem item : dataProvider) {
			// Only the first match is selected, without notifying; no match changes nothing.
			if (item.source != null && item.source.equals(value)) {
				setSelectedIndex(index);
				break;
			}
			index++;
		}
	}

	public void setShowItemIconOnMenu(boolean showItemIconOnMenu) {
		this.showItemIconOnMenu = showItemIconOnMenu;
	}

	public boolean showIconOnMenu() {
		return showItemIconOnMenu;
	}

	public void setZIndex(int zIndex) {
		popupZIndex = zIndex;
	}

}
