/*
 * Modal dialog that lets the user choose which grid columns to show and in what order, then
 * reports the choice as a gridConfig XML element. Each call to center rebuilds two backing lists
 * from the grid's columns and the stored configuration: available columns are kept sorted by
 * label, and selected columns keep the user's order. The move and order buttons, and
 * double-clicks, edit those backing lists directly. The search boxes only change which items each
 * list box displays. Save passes the XML built from the selected list to the save handler; restore
 * passes null to the restore handler.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.CheckListBox.CheckListData;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.Style.WhiteSpace;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridConfigPopup extends TitlePopup {

	/**
	 * Grid whose columns are offered; used to list all columns, default hidden names and
	 * per-column custom widths.
	 */
	private IDataGrid targetGrid;
	/**
	 * Source of the stored configuration element read by loadConfiguration each time the popup is
	 * centered.
	 */
	private GridConfig config;
	private CheckBox checkRestrictFields;
	private CheckListBox selectedListBox;
	private CheckListBox availableListBox;
	/**
	 * Backing lists holding the full contents of each side; the list boxes may show filtered
	 * copies, so every move and reorder works on these lists.
	 */
	private List<CheckListData> originalAvailableList;
	private List<CheckListData> originalSelectedList;
	private LabelTextBox txtSelectedColumns;
	private LabelTextBox txtAvailableColumns;

	/**
	 * Both handlers are optional; while one is null its button neither calls anything nor closes
	 * the popup.
	 */
	private AsyncCallback<Element> saveHandler;
	private AsyncCallback<Element> restoreHandler;

	public GridConfigPopup(IDataGrid targetGrid, GridConfig config) {
		this.targetGrid = targetGrid;
		this.config = config;

		setTitle("Sele\u00e7\u00e3o de Colunas");
		// Auto-hide is off, so the popup closes only through the action buttons.
		setAutoHideEnabled(false);
		setGlassEnabled(true);
		setModal(true);

		FlowPanel content = new FlowPanel();
		content.setStyleName("GridConfigPopup");
		content.setWidth("500px");
		content.add(buildCheckRestrictFields());
		content.add(buildColunasDisponiveis());
		content.add(buildMoveButtons());
		content.add(buildColunasSelecionadas());
		content.add(buildOrderButtons());
		content.add(buildActionButtons());

		setWidget(content);
	}

	private Widget buildActionButtons() {
		Button btnRestaurar = new Button("Restaurar padr\u00e3o");
		btnRestaurar.getElement().getStyle().setWhiteSpace(WhiteSpace.NOWRAP);
		btnRestaurar.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (restoreHandler != null) {
					// Restore sends null instead of a built element; the popup hides only after
					// the handler returns.
					restoreHandler.onSuccess(null);
					hide();
				}
			}
		});
		Button btnCancelar = new Button("Cancelar");
		btnCancelar.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		Button btnSalvar = new Button("Salvar");
		btnSalvar.addStyleName("gwt-PrimaryButton");
		btnSalvar.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (saveHandler != null) {
					// The configuration is built at click time, so it reflects the lists as they
					// stand when the user saves.
					saveHandler.onSuccess(buildConfig());
					hide();
				}
			}
		});

		FastClickUtil.enableFastClick(btnRestaurar);
		FastClickUtil.enableFastClick(btnCancelar);
		FastClickUtil.enableFastClick(btnSalvar);

		FlowPanel panel = new FlowPanel();
		panel.setWidth("100%");
		panel.add(btnCancelar);
		panel.add(btnSalvar);
		panel.add(btnRestaurar);

		return panel;
	}

	/**
	 * Builds one field element per column in list order, so the selected list's order becomes the
	 * saved column order. If nothing is selected, the alphabetically sorted available list is
	 * written instead. Each width comes from the grid column with that name, and orderIndex is
	 * always written as "0".
	 */
	private Element buildConfig() {
		Document doc = XMLParser.createDocument();
		Element config = doc.createElement("gridConfig");
		// getValue is unboxed through toString, giving "true" or "false".
		config.setAttribute("restrictBySup", checkRestrictFields.getValue().toString());

		List<CheckListData> fields = originalSelectedList.isEmpty() ? originalAvailableList : originalSelectedList;
		for (CheckListData item : fields) {
			Element field = doc.createElement("field");
			String fieldName = (String) item.getValue();
			String columnWidth = String.valueOf(targetGrid.getColumnByName(fieldName).getCustomWidth());
			field.setAttribute("name", fieldName);
			field.setAttribute("width", columnWidth);
			field.setAttribute("orderIndex", "0");
			config.appendChild(field);
		}
		return config;
	}

	private Widget buildCheckRestrictFields() {
		checkRestrictFields = new CheckBox("Mostrar apenas os campos selecionados para todos os usu\u00e1rios");
		boolean isSupUser = false;
		// The checkbox is shown only when the application instance exists and isSupUser returns
		// true; otherwise it stays hidden, but its value is still loaded and saved.
		if (DefaultSankhyaApplication.get() != null) {
			isSupUser = DefaultSankhyaApplication.get().isSupUser();
		}
		checkRestrictFields.setVisible(isSupUser);
		checkRestrictFields.setStyleName("GridConfigPopup-CheckRestrictFields");
		return checkRestrictFields;
	}

	private Widget buildColunasDisponiveis() {
		HTML lblAvailableColumns = new HTML("<b>Colunas Dispon\u00edveis</b>");

		txtAvailableColumns = new LabelTextBox("Procurar...");
		txtAvailableColumns.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				filterColunasDisponiveis();
			}
		});

		availableListBox = new CheckListBox(false);
		availableListBox.setHeight("250px");
		// Double-click moves the items in the box's selection model, while the arrow buttons move
		// the checked items from getValue.
		availableListBox.setDoubleClickHandler(new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				transferItens(originalAvailableList, originalSelectedList, availableListBox.getSelectionModel().getSelectedSet());
			}
		});

		FlowPanel panel = new FlowPanel();
		panel.setStyleName("GridConfigPopup-PanelColunasDisponiveis");
		panel.add(lblAvailableColumns);
		panel.add(txtAvailableColumns);
		panel.add(availableListBox);
		return panel;
	}

	private Widget buildColunasSelecionadas() {
		HTML lblSelectedColumns = new HTML("<b>Colunas Selecionadas</b>");

		txtSelectedColumns = new LabelTextBox("Procurar...");
		txtSelectedColumns.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				filterColunasSelecionadas();
			}
		});

		selectedListBox = new CheckListBox(false);
		selectedListBox.setHeight("250px");
		selectedListBox.setDoubleClickHandler(new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
				transferItens(originalSelectedList, originalAvailableList, selectedListBox.getSelectionModel().getSelectedSet());
			}
		});

		FlowPanel panel = new FlowPanel();
		panel.setStyleName("GridConfigPopup-PanelColunasSelecionadas");
		panel.add(lblSelectedColumns);
		panel.add(txtSelectedColumns);
		panel.add(selectedListBox);
		return panel;
	}

	/**
	 * Case-insensitive substring match on the item label; for example, "cli" keeps "Cliente" and
	 * "Tipo Cli". Empty text shows the whole backing list. A filtered result is a new list, so
	 * later edits to the backing list do not show until the filter runs again.
	 */
	private void filterColunasDisponiveis() {
		String texto = txtAvailableColumns.getValue();
		if (StringUtils.isEmpty(texto)) {
			availableListBox.setList(originalAvailableList);
		} else {
			ArrayList<CheckListData> filteredList = new ArrayList<>();
			for (CheckListData item : originalAvailableList) {
				if (item.getText().toLowerCase().indexOf(texto.toLowerCase()) > -1) {
					filteredList.add(item);
				}
			}
			availableListBox.setList(filteredList);
		}
		// Refresh runs after either branch so the box redraws with the new list and the available
		// side is re-sorted.
		refreshProviders();
	}

	private void filterColunasSelecionadas() {
		String texto = txtSelectedColumns.getValue();
		if (StringUtils.isEmpty(texto)) {
			selectedListBox.setList(originalSelectedList);
		} else {
			ArrayList<CheckListData> filteredList = new ArrayList<>();
			for (CheckListData item : originalSelectedList) {
				if (item.getText().toLowerCase().indexOf(texto.toLowerCase()) > -1) {
					filteredList.add(item);
				}
			}
			selectedListBox.setList(filteredList);
		}
		refreshProviders();
	}

	private Widget buildMoveButtons() {
		Button btnAddAll = new IconButton(CleanThemeResource.INSTANCE.iconLast());
		btnAddAll.setTitle("Adicionar todos");
		btnAddAll.getElement().getStyle().setPadding(6, Unit.PX);
		btnAddAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				transferItens(originalAvailableList, originalSelectedList);
			}
		});

		Button btnAddField = new IconButton(CleanThemeResource.INSTANCE.iconArrowRight());
		btnAddField.setTitle("Adicionar coluna");
		btnAddField.getElement().getStyle().setPadding(6, Unit.PX);
		btnAddField.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				transferItens(originalAvailableList, originalSelectedList, availableListBox.getValue());
			}
		});

		Button btnRemoveField = new IconButton(CleanThemeResource.INSTANCE.iconArrowLeft());
		btnRemoveField.setTitle("Remover coluna");
		btnRemoveField.getElement().getStyle().setPadding(6, Unit.PX);
		btnRemoveField.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				transferItens(originalSelectedList, originalAvailableList, selectedListBox.getValue());
			}
		});

		Button btnRemoveAll = new IconButton(CleanThemeResource.INSTANCE.iconFirst());
		btnRemoveAll.setTitle("Remover todos");
		btnRemoveAll.getElement().getStyle().setPadding(6, Unit.PX);
		btnRemoveAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				transferItens(originalSelectedList, originalAvailableList);
			}
		});

		FlowPanel panel = new FlowPanel();
		panel.setStyleName("GridConfigPopup-PanelButtons");
		panel.add(btnAddAll);
		panel.add(btnAddField);
		panel.add(btnRemoveField);
		panel.add(btnRemoveAll);
		return panel;
	}
	
	private Widget buildOrderButtons() {
		Button btnUp = new IconButton(CleanThemeResource.INSTANCE.iconArrowUp());
		btnUp.setTitle("Subir Coluna");
		btnUp.getElement().getStyle().setPadding(6, Unit.PX);
		btnUp.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				moveSelectedItemUp();
			}
		});

		Button btnDown = new IconButton(CleanThemeResource.INSTANCE.iconArrowDown());
		btnDown.setTitle("Descer coluna");
		btnDown.getElement().getStyle().setPadding(6, Unit.PX);
		btnDown.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				moveSelectedItemDown();
			}
		});

		Button btnFirst = new IconButton(CleanThemeResource.INSTANCE.iconArrowUpFirst());
		btnFirst.setTitle("Primeira posi\u00e7\u00e3o");
		btnFirst.getElement().getStyle().setPadding(6, Unit.PX);
		btnFirst.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				moveSelectedItemToFirst();
			}
		});

		Button btnLast = new IconButton(CleanThemeResource.INSTANCE.iconArrowDownLast());
		btnLast.setTitle("\u00daltima posi\u00e7\u00e3o");
		btnLast.getElement().getStyle().setPadding(6, Unit.PX);
		btnLast.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				moveSelectedItemToLast();
			}
		});
		
		FlowPanel panel = new FlowPanel();
		panel.setStyleName("GridConfigPopup-PanelButtons");
		panel.add(btnFirst);
		panel.add(btnUp);
		panel.add(btnDown);
		panel.add(btnLast);
		return panel;
	}

	/**
	 * Rebuilds both backing lists from scratch on every call, so edits from a cancelled session
	 * are dropped. If the configuration has a non-empty restrict child, only the columns it names
	 * are offered.
	 */
	private void loadConfiguration() {
		Element configuration = config.getConfiguration();
		checkRestrictFields.setValue(configuration.hasAttribute("restrictBySup")
				&& Boolean.valueOf(configuration.getAttribute("restrictBySup")));

		Collection<IDataGridColumn> gridFields = targetGrid.getAllColumnList();
		if (XMLUtils.hasChild(configuration, "restrict")) {
			Collection<IDataGridColumn> restrictFields = new ArrayList<>();
			NodeList fields = XMLUtils.getFirstChild(configuration, "restrict").getChildNodes();
			for (int i = 0; i < fields.getLength(); i++) {
				Element field = (Element) fields.item(i);
				restrictFields.add(targetGrid.getColumnByName(field.getAttribute("name")));
			}
			if (!restrictFields.isEmpty()) {
				gridFields = restrictFields;
			}
		}

		// The lists are created once and then cleared and refilled on later calls. This keeps the
		// same list instances the list boxes already hold.
		if (originalAvailableList == null) {
			originalAvailableList = new ArrayList<CheckListData>();
			originalSelectedList = new ArrayList<CheckListData>();
		} else {
			originalAvailableList.clear();
			originalSelectedList.clear();
		}
		
		// preenche a lista com todos os valores disponíveis
		for (IDataGridColumn col : gridFields) {
			originalAvailableList.add(new CheckListData(col.getLabelHeader(), col.getDataField(), true));
		}

		// move para a lista de selecionados os campos configurados (ou os visíveis por padrão)
		NodeList configItems = configuration.getElementsByTagName("field");
		// Stored field names are selected in stored order. Names not found among the offered
		// columns are skipped by transferByFieldName.
		if (configItems.getLength() > 0) {
			for (int i = 0; i < configItems.getLength(); i++) {
				Element cfg = (Element) configItems.item(i);
				selectByFieldName(cfg.getAttribute("name"));
			}
		} else {
			// With no stored fields, every offered column not in the default hidden list is
			// selected in grid order. For example, columns A, B, C with hidden [B] give selected
			// [A, C] and available [B]. A null hidden list means nothing is hidden.
			ArrayList<String> columnsHidden = targetGrid.getDefaultHiddenFieldNames();
			if (columnsHidden == null) columnsHidden = new ArrayList<String>();
			if (columnsHidden != null) {
				for (IDataGridColumn column : gridFields) {
					if (!columnsHidden.contains(column.getDataField())) {
						selectByFieldName(column.getDataField());
					}
				}
			}
		}

		availableListBox.setList(originalAvailableList);
		selectedListBox.setList(originalSelectedList);
		refreshProviders();
	}

	/**
	 * Sorts only the available list, by label using String.compareTo, which is case-sensitive, so
	 * uppercase labels sort before lowercase ones. The selected list keeps the user's order. Both
	 * providers are refreshed and flushed so the boxes redraw at once.
	 */
	private void refreshProviders() {
		Collections.sort(originalAvailableList, new Comparator<HasText>() {
			@Override
			public int compare(HasText o1, HasText o2) {
				return o1.getText().compareTo(o2.getText());
			}
		});
		availableListBox.getListDataProvider().refresh();
		availableListBox.getListDataProvider().flush();
		selectedListBox.getListDataProvider().refresh();
		selectedListBox.getListDataProvider().flush();
	}

	private void selectByFieldName(String name) {
		transferByFieldName(name, originalAvailableList, originalSelectedList);
	}
	
	/**
	 * Acts on the first item returned by getValue. When several items are checked, all are
	 * unchecked first, so only the moved item ends up selected. An item at index 0, or one not
	 * found (-1), is not moved.
	 */
	private void moveSelectedItemUp() {
		if (!selectedListBox.getValue().isEmpty()) {
			CheckListData selectedItem = selectedListBox.getValue().iterator().next();
			int selectedIndex = originalSelectedList.indexOf(selectedItem);
			
			if (selectedListBox.getValue().size() > 1) {
				selectedListBox.checkAll(false);
			}
			
			if (selectedIndex > 0) {
				// Swaps with the previous item; for example, [X, Y, Z] with Y checked becomes [Y,
				// X, Z].
				CheckListData previousItem = originalSelectedList.get(selectedIndex - 1);
				originalSelectedList.set(selectedIndex - 1, selectedItem);
				originalSelectedList.set(selectedIndex, previousItem);
				// Resetting the box to the backing list drops any active search filter for this
				// side.
				selectedListBox.setList(originalSelectedList);
				selectedListBox.getSelectionModel().setSelected(selectedItem, true);
			}
		}
	}
	
	/**
	 * Moves the first checked item to the front by removing it and reinserting it at index 0; for
	 * example, [X, Y, Z] with Z checked becomes [Z, X, Y]. The size check skips lists with one
	 * item.
	 */
	private void moveSelectedItemToFirst() {
		if (!selectedListBox.getValue().isEmpty() && originalSelectedList.size() > 1) {
			CheckListData selectedItem = selectedListBox.getValue().iterator().next();
			int index = originalSelectedList.indexOf(selectedItem);
			originalSelectedList.add(0, originalSelectedList.remove(index));
			selectedListBox.setList(originalSelectedList);
			selectedListBox.getSelectionModel().setSelected(selectedItem, true);;
		}
	}
	
	private void moveSelectedItemToLast() {
		if (!selectedListBox.getValue().isEmpty() && originalSelectedList.size() > 1) {
			CheckListData selectedItem = selectedListBox.getValue().iterator().next();
			int index = originalSelectedList.indexOf(selectedItem);
			// The single-argument add appends, so [X, Y, Z] with X checked becomes [Y, Z, X].
			originalSelectedList.add(originalSelectedList.remove(index));
			selectedListBox.setList(originalSelectedList);
			selectedListBox.getSelectionModel().setSelected(selectedItem, true);;
		}
	}
	
	/**
	 * Mirrors moveSelectedItemUp: the upper bound check leaves the last item in place, and the
	 * lower bound check skips an item not found in the backing list.
	 */
	private void moveSelectedItemDown() {
		if (!selectedListBox.getValue().isEmpty()) {
			CheckListData selectedItem = selectedListBox.getValue().iterator().next();
			int selectedIndex = originalSelectedList.indexOf(selectedItem);
			
			if (selectedListBox.getValue().size() > 1) {
				selectedListBox.checkAll(false);
			}
			
			if (selectedIndex >= 0 && selectedIndex + 1 < originalSelectedList.size()) {
				CheckListData nextItem = originalSelectedList.get(selectedIndex + 1);
				originalSelectedList.set(selectedIndex + 1, selectedItem);
				originalSelectedList.set(selectedIndex, nextItem);
				selectedListBox.setList(originalSelectedList);
				selectedListBox.getSelectionModel().setSelected(selectedItem, true);
			}
		}
	}

	/**
	 * Passing null as the selection means every item in orig is moved.
	 */
	private void transferItens(List<CheckListData> orig, List<CheckListData> dest) {
		transferItens(orig, dest, null);
	}

	private void transferItens(List<CheckListData> orig, List<CheckListData> dest, Collection<CheckListData> selectedItens) {
		// Both boxes are unchecked first so no stale checks remain on moved items.
		availableListBox.checkAll(false);
		selectedListBox.checkAll(false);
		if (selectedItens == null) {
			// The loop never increments i because each pass removes the head of orig. It ends when
			// orig is empty, and items are appended to dest in their original order.
			for (int i = 0; i < orig.size();) {
				dest.add(orig.remove(0));
			}
		} else {
			CheckListData lastItem = null;
			// Each selected item present in orig is moved to the end of dest; items already moved
			// or filtered out of orig (index -1) are skipped.
			for (CheckListData item : selectedItens) {
				int index = orig.indexOf(item);
				if (index > -1) {
					lastItem = orig.remove(index);
					dest.add(lastItem);
				}
			}
			// When exactly one item was selected and moved, it is re-selected in the destination
			// box, so repeated clicks can move it onward.
			if (selectedItens.size() == 1 && lastItem != null) {
				// List.equals compares contents, so this branch is taken when orig is the
				// available backing list, whose moved item now belongs to the selected box.
				if (orig.equals(originalAvailableList)) {
					selectedListBox.getSelectionModel().setSelected(lastItem, true);
				} else {
					availableListBox.getSelectionModel().setSelected(lastItem, true);
				}
			}
		}
		// Re-applies both search filters so each box shows the updated backing list under its
		// current search text.
		filterColunasDisponiveis();
		filterColunasSelecionadas();
		refreshProviders();
	}

	/**
	 * Linear search for the first item whose value equals name. When found, the item is appended
	 * to dest and removed from orig; an unknown name changes nothing.
	 */
	private void transferByFieldName(String name, List<CheckListData> orig, List<CheckListData> dest) {
		CheckListData item = null;
		int index = -1;
		for (int i = 0; i < orig.size(); i++) {
			CheckListData origItem = orig.get(i);
			if (((String) origItem.getValue()).equals(name)) {
				item = origItem;
				index = i;
				break;
			}
		}
		if (index > -1) {
			dest.add(item);
			orig.remove(index);
		}
	}

	/**
	 * The lists are filled only here, so the popup must be opened through center for its lists to
	 * reflect the current configuration.
	 */
	@Override
	public void center() {
		loadConfiguration();
		super.center();
	}

	public void setSaveHandler(AsyncCallback<Element> handler) {
		this.saveHandler = handler;
	}

	public void setRestoreHandler(AsyncCallback<Element> handler) {
		this.restoreHandler = handler;
	}
}
