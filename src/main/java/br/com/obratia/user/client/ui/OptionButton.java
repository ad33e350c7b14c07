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

import java.util.ArrayList;
import java.util.List;

/**
 * Botão que abre um menu de opções em popup e exibe a opção selecionada.
 *
 */
public class OptionButton extends Button implements HasValue<String>{
	private List<OptionItem> dataProvider;
	/**
	 * Index into dataProvider. -1 means nothing is selected.
	 */
	private int selectedIndex = -1;
	private SimplePopup popup;
	private HTML htmlInfo;
	private ChangeHandler changeHandler;
	private String defaultText;
	private ImageResource defaultIcon;
	private boolean updateTextOnSelection = true;
	private boolean autoSelectOnOpen = true;
	/**
	 * 0 means the default of 1000002 is used when the popup is created.
	 */
	private int popupZIndex = 0;
	private boolean enableMinWidth = false;
	private boolean showItemIconOnMenu;
	private String customClassName = new String();
	
	public OptionButton() {
		super();

		getElement().getStyle().setTextAlign(Style.TextAlign.RIGHT);
		
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				onClickHandler();
			}
		});
		
		FastClickUtil.enableFastClick(this);
	}
	
	/**
	 * Permite personalizar o z-index do pop up do componente. Default: 1000002.
	 */
	public void setZIndex(int zIndex) {
		// Read only when the popup is first built, so calls made after the first open have no
		// effect. The same applies to setCustomPopupClassName and enableMinWidth.
		this.popupZIndex = zIndex;
	}
	
	/**
	 * Define classe personalizada no popup (menu)
	 * @param value classe a ser adicionada
	 */
	public void setCustomPopupClassName(String value) {
		this.customClassName = value;
	}
	
	/**
	 * Define se ao abrir sera selecionado o item atual no menu (default: true)
	 */
	public void setEnableAutoSelectOnOpen(boolean value) {
		this.autoSelectOnOpen = value;
	}
		
	/**
	 * Define se devera atualizar o texto do botão com a label do item selecionado no menu. (default: true)
	 */
	public void setEnableUpdateTextOnSelection(boolean value) {
		this.updateTextOnSelection = value;
		updateDisplay();
	}
	
	/**
	 * Define icone padrao no botão.
	 * @param icon imagem do icone
	 */
	public void setDefaultIcon(ImageResource icon) {
		// Does not refresh the button. The icon appears on the next updateDisplay call.
		this.defaultIcon = icon;
	}
	
	/**
	 * Define o texto a ser exibido no botão (label)
	 */
	@Override
	public void setText(String text) {
		this.defaultText = text;
		// Replaces the normal Button text. The value is kept as defaultText and shown only when
		// there is no selection or updateTextOnSelection is false.
		updateDisplay();
	}
	
	/**
	 * Define se o popup do menu devera respeitar o width do botão (default: false)
	 * @param enable true or false
	 */
	public void enableMinWidth(boolean enable) {
		this.enableMinWidth = enable;
	}
	
	/**
	 * Define change handler
	 * @param handler callback
	 */
	public void setChangeHandler(final ChangeHandler handler) {
		this.changeHandler = handler;
	}

	/**
	 * Adiciona dados de forma unica e simples, apenas label e valor.
	 * @param label texto que sera exibido
	 * @param value valor usado programaticamente
	 */
	public void addItem(String label, String value) {
		addItem(new OptionItem(label, value));
	}
	
	/**
	 * Adiciona item com label, valor e detalhe (apenas web)
	 * @param label texto apresentado ao usuario
	 * @param value valor a ser utilizado programaticamente
	 * @param help codigo HTML com detalhes curtos abordando uma explicacao da opcao, ou apenas um tip, padrao web, nao mobile
	 */
	public void addItem(String label, String value, String help) {
		OptionItem item = new OptionItem(label, value);
		item.setHelpDetail(help);
		addItem(item);
	}
	
	/**
	 * Adiciona item de menu com icone
	 * @param label texto apresentado ao usuario
	 * @param value valor a ser utilizado programaticamente
	 * @param icon icone
	 */
	public void addItem(String label, String value, ImageResource icon) {
		addItem(label, value, null, icon);
	}
	
	/**
	 * Adiciona item de menu com label, valor, detalhe e icone.
	 * @param label texto apresentado ao usuario
	 * @param value valor a ser utilizado programaticamente
	 * @param help codigo HTML com detalhes curtos abordando uma explicacao da opcao, ou apenas um tip, padrao web, nao mobile
	 * @param icon imagem para icone do item de menu
	 */
	public void addItem(String label, String value, String help, ImageResource icon) {
		OptionItem item = new OptionItem(label, value);
		item.setHelpDetail(help);
		item.setIcon(icon);
		addItem(item);
	}
	
	/**
	 * Adiciona dados ao componente
	 * @param item dados do componente
	 */
	public void addItem(final OptionItem item) {
		if (dataProvider == null) {
			dataProvider = new ArrayList<>();
		}
		
		dataProvider.add(item);
		
		// Define como padrao o primeiro item adicionado
		if (selectedIndex == -1) {
			setSelectedIndex(0);
		}
	}
	
	/**
	 * Obtem o item selecionado pelo usuario
	 * @return item selecionado no menu
	 */
	public OptionItem getSelectedItem() {
		if (selectedIndex > -1 && dataProvider != null) {
			return dataProvider.get(selectedIndex);
		}
		return null;
	}
	
	/**
	 * Define o item selecionado
	 * @param item componente a ser selecionado
	 */
	public void setSelectedItem(final OptionItem item) {
		setSelectedItem(item, false);
	}
	
	/**
	 * Define o item selecionado ou nao
	 * @param item componente a ser selecionado
	 * @param fireChange true se deve executar o change handler
	 */
	public void setSelectedItem(final OptionItem item, boolean fireChange) {
		// An item not in the list gives index -1, which clears the selection. With fireChange
		// true, that index makes dataProvider.get throw.
		setSelectedIndex(dataProvider.indexOf(item), fireChange);
	}
	
	/**
	 * Seta o item selecionado pelo indice
	 * @param index de 0 a N, referente a lista de itens
	 */
	public void setSelectedIndex(int index) {
		setSelectedIndex(index, false);
	}
	
	/**
	 * Seta o item atual pelo indice
	 * @param index de 0 a N, referente a lista de itens
	 * @param fireChange true se devera executar o change handler no componente
	 */
	public void setSelectedIndex(int index, boolean fireChange) {
		// There is no bounds check. updateDisplay calls dataProvider.get for any index above -1,
		// so the index must be below the list size.
		this.selectedIndex = index;
		
		updateDisplay();
		
		if (fireChange && changeHandler != null) {
			changeHandler.onChange(dataProvider.get(selectedIndex));
		}
	}
	
	/**
	 * Seta os dados apresentados ao usuario
	 * @param dataProvider itens de menu
	 */
	public void setItems(final List<OptionItem> dataProvider) {
		// The list is kept by reference, not copied, so outside changes to it show up in the menu
		// on the next open.
		this.dataProvider = dataProvider;
		
		// seta como padrao o primeiro indice da lista de dados
		if (dataProvider != null && !dataProvider.isEmpty()) {
			setSelectedIndex(0);
		} else {
			setSelectedIndex(-1);
		}
	}
	
	/**
	 * Obtem dados do item
	 * @param value valor utilizado para obter dados essenciais definido no construtor do data OptionItem
	 * @return dados completos do item
	 */
	public OptionItem getItem(final String value) {
		// Throws if no items were ever set, or if value is null.
		for (final OptionItem item : dataProvider) {
			if (value.equals(item.value)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Obtem itens
	 * @return itens
	 */
	public List<OptionItem> getItens() {
		return this.dataProvider;
	}
	
	/**
	 * Monta o conteudo visual do botão (label, icone e seta do menu).
	 */
	private void updateDisplay() {
		final FlowPanel flwPanel = new FlowPanel();
		
		// The title is only updated, never cleared, so a previous title stays when nothing is
		// selected.
		final OptionItem itemSelected = selectedIndex > -1 ? dataProvider.get(selectedIndex) : null;
		if (itemSelected != null && this.updateTextOnSelection) {
			setTitle(itemSelected.label);
		}
		
		String strLabel = null;
		if (this.updateTextOnSelection && itemSelected != null) {
			strLabel = itemSelected.label;
		} else {
			strLabel = this.defaultText != null ? this.defaultText : " ";
		}
		
		final Label label = new Label();
		label.addStyleName("inline-block");
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		label.setText(strLabel);
		flwPanel.add(label);
		
		Image icon = null;
		// defaultIcon takes precedence over the selected item's icon.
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
			
			// Inserted at position 0 so the icon comes before the label.
			flwPanel.insert(panelIcon, 0);
		}
		
		final SimplePanel dropdown = new SimplePanel();
		dropdown.addStyleName("dropdown");
		flwPanel.add(dropdown);
		
		// The widgets are built only to produce markup. Button content is replaced by this HTML
		// string, so the widget objects themselves are discarded.
		setHTML(flwPanel.getElement().getString());
	}
	
	/**
	 * Metodo onclick do botão no formulario para abrir o popup de seleção.
	 */
	private void onClickHandler() {
		// Each click toggles the popup.
		if (popup != null && popup.isShowing()) {
			popup.hide();
		} else {
			if (dataProvider == null || dataProvider.isEmpty()) {
				return;
			}
			
			if (popup == null) {
				popup = new SimplePopup();
				popup.addStyleName("LightShadow");
				// Clicks on the button do not auto-hide the popup. Without this, the auto-hide and
				// the click handler would both act on the same click.
				popup.addAutoHidePartner(getElement());
				popup.setFocusPopupOnShow(false);
				popup.getElement().getStyle().setZIndex(popupZIndex ==  0 ? 1000002 : popupZIndex);
				if (StringUtils.getEmptyAsNull(this.customClassName) != null) {
					popup.addStyleName(this.customClassName);
				}
				if (enableMinWidth) {
					popup.getElement().getStyle().setPropertyPx("minWidth", getElement().getClientWidth());
				}
			}
			
			// The menu is rebuilt on every open, so it reflects the current items and their
			// visibility.
			final MenuBar menu = new MenuBar(true);
			
			final HorizontalPanel hpanel = new HorizontalPanel();
			hpanel.add(menu);
			
			htmlInfo = new HTML();
			htmlInfo.setWidth("250px");
			htmlInfo.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);
			htmlInfo.addStyleName("border-left");
			htmlInfo.setVisible(false);
			hpanel.add(htmlInfo);
			
			int index = 0;
			for (final OptionItem itemData : dataProvider) {
				if (!itemData.isVisible()) {
					continue;
				}

				// Must be set before building the OptionMenu, because its constructor reads this
				// flag.
				itemData.setShowIconOnMenu(showItemIconOnMenu);
				OptionMenu menuItem = new OptionMenu(itemData, new Command() {
					@Override
					public void execute() {
						// Hides the popup, then selects with fireChange true, so changeHandler
						// runs for user picks only.
						popup.hide();
						setSelectedItem(itemData, true);
					}
				});
				
				if (!UserAgentUtils.isMobile()) {
					menuItem.setOverOptionHandler(new OverOptionHandler() {
						@Override
						public void onOver(OptionItem item) {
							if (item.helpDetail != null) {
								StringBuilder buf = new StringBuilder();
								// label and helpDetail are inserted as raw HTML.
								buf.append("<div><b>").append(item.label).append("</b></div>");
								buf.append("<div style='padding-top: 5px; font-size: 12px; color: #777;'><i>").append(item.helpDetail).append("</i></div>");
								htmlInfo.setHTML(buf.toString());
								htmlInfo.setVisible(true);
							} else {
								htmlInfo.setVisible(false);
							}
						}
					});
				}
				
				menu.addItem(menuItem);
				
				// Seleciona item atual
				if (autoSelectOnOpen && selectedIndex == index) {
					menu.selectItem(menuItem);
				}
				
				index++;
			}
			
			popup.setWidget(hpanel);
			popup.showRelativeTo(this);
			
			if (autoSelectOnOpen) {
				menu.getElement().focus();				
			}
		}
	}
	
	/**
	 * DTO para dados do OptionButton
	 */
	public static class OptionItem{
		private String value;
		private String label;
		private String helpDetail;
		private ImageResource icon;
		private boolean visible = true;
		private boolean showIconOnMenu;
		
		public OptionItem(String label, String value) {
			super();
			this.label = label;
			this.value = value;
		}

		/**
		 * Se o menu deve ou nao ser visivel, true por padrao.
		 * @return true or false valor interpretado booleano
		 */
		public boolean isVisible() {
			return visible;
		}

		/**
		 * Define se o menu devera ser exibido ou nao.
		 * @param visible true se visivel, false caso contrario
		 */
		public void setVisible(final boolean visible) {
			this.visible = visible;
		}

		/**
		 * Define o valor
		 * @param value valor do item
		 */
		public void setValue(String value) {
			this.value = value;
		}
		
		/**
		 * Obtem o valor
		 * @return valor do item
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Define a Label a ser exibido
		 * @param label texto do botão
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * Obtem o label do item
		 * @return texto representando label do item
		 */
		public String getLabel() {
			return label;
		}
		
		/**
		 * Obtem icone
		 */
		public ImageResource getIcon() {
			return this.icon;
		}
		
		/**
		 * Define texto explicativo sobre a funcao
		 * @param help HTML com explicacao detalhada da funcao do botao
		 */
		public void setHelpDetail(final String help) {
			this.helpDetail = help;
		}
		
		/**
		 * Define icone do item
		 * @param icon imagem a ser definida do item
		 */
		public void setIcon(final ImageResource icon) {
			this.icon = icon;
		}
		
		public void setShowIconOnMenu(boolean showIconOnMenu) {
			this.showIconOnMenu = showIconOnMenu;
		}
		
		public boolean showIconOnMenu() {
			return showIconOnMenu;
		}
	}
	
	/**
	 * Item de menu da lista de opções.
	 *
	 */
	public static class OptionMenu extends MenuItem{
		private OptionItem itemData;
		private OverOptionHandler overHandler;

		public OptionMenu(final OptionItem data, final Command cmd) {
			// The label is treated as HTML only when showIconOnMenu is true. That is the case
			// where buildIconLabel may return markup.
			super(buildIconLabel(data), data.showIconOnMenu, cmd);
			this.itemData = data;
		}
		
		private static String buildIconLabel(final OptionItem data) {
			if (data.showIconOnMenu && data.icon != null) {
				Image iconImg = new Image(data.icon);
				iconImg.getElement().getStyle().setFloat(Style.Float.LEFT);
				iconImg.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
				
				FlowPanel panel = new FlowPanel();
				panel.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
				
				HTML text = new HTML(data.label);
				
				panel.add(iconImg);
				panel.add(text);
				
				// toString on a widget yields its element's markup, which MenuItem then renders as
				// HTML.
				return panel.toString();
			} else {
				return data.label;
			}
		}
		
		public void setOverOptionHandler(final OverOptionHandler handler) {
			this.overHandler = handler;
		}

		@Override
		protected void setSelectionStyle(boolean selected) {
			super.setSelectionStyle(selected);
			
			// Runs whenever the item becomes selected by hover or keyboard, and updates the help
			// panel beside the menu.
			if (selected && overHandler != null) {
				overHandler.onOver(itemData);
			}
		}
	}

	private static interface OverOptionHandler {
		void onOver(OptionItem item);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<String> handler) {
		// Eventos de mudanca de valor nao sao suportados
		return null;
	}

	@Override
	public String getValue() {
		OptionItem item = getSelectedItem();
		return item != null ? item.value : null;
	}

	@Override
	public void setValue(String value) {
		setValue(value, false);
	}

	@Override
	public void setValue(String value, boolean fireEvents) {
		// fireEvents is ignored. This path never calls changeHandler.
		setSelectedByValue(value);
	}
	
	/**
	 * The first item with an equal value wins. With no match, or a null value, the selection is
	 * left unchanged. Throws if no items were ever set.
	 */
	public void setSelectedByValue(String value) {
		int index = 0;
		for (OptionItem item : dataProvider) {
			if (item.value != null && item.value.equals(value)) {
				setSelectedIndex(index);
				break;
			}
			index++;
		}
	}

	public static interface ChangeHandler{
		void onChange(final OptionItem item);
	}

	public void setShowItemIconOnMenu(boolean showItemIconOnMenu) {
		this.showItemIconOnMenu = showItemIconOnMenu;
	}
	
	/**
	 * Returns the button's own flag, which is copied onto each item when the menu opens.
	 */
	public boolean showIconOnMenu() {
		return this.showItemIconOnMenu;
	}
	
	
}
