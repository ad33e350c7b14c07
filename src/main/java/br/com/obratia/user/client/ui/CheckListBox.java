/*
 * A GWT widget that shows CheckListData rows in a CellList, optionally with a checkbox in front of
 * each row's text, and exposes the rows currently selected as its HasValue value. The rows live in
 * a ListDataProvider and the selection lives in a MultiSelectionModel. Each render reads the
 * checkbox state and the row's selected flag from that model. Callers load rows with setList,
 * which connects the provider to the list and seeds the selection from each row's flag. setValue
 * then matches incoming items to the loaded rows by their value string, and a double-click on a
 * row's text runs an optional callback.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.theme.clean.gwt.CellListResource;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckListBox extends Composite implements
		HasValue<Collection<CheckListBox.CheckListData>> {

	/**
	 * Created without a key provider, so rows act as their own keys and CheckListData.equals and
	 * hashCode decide identity: two rows with the same non-null value count as one selection
	 * entry.
	 */
	private MultiSelectionModel<CheckListData> selectionModel = new MultiSelectionModel<CheckListData>();
	private ListDataProvider<CheckListData> dataProvider = new ListDataProvider<CheckListData>();
	private CellList<CheckListData> cellList;

	/**
	 * Stays null until setDoubleClickHandler is called, and while null a double-click does
	 * nothing.
	 */
	private AsyncCallback<Void> dblClickHandler;

	public CheckListBox() {
		this(true);
	}

	public CheckListBox(boolean showCheck) {

		List<HasCell<CheckListData, ?>> hasCells = new ArrayList<HasCell<CheckListData, ?>>();

		if (showCheck) {
			hasCells.add(new HasCell<CheckListData, Boolean>() {

				// Passing true and false makes the checkbox redraw from the selection model
				// without changing its own value on click, so a click only takes effect through
				// the selection manager set up below.
				private CheckboxCell cell = new CheckboxCell(true, false);

				@Override
				public Cell<Boolean> getCell() {
					return cell;
				}

				@Override
				public FieldUpdater<CheckListData, Boolean> getFieldUpdater() {
					// Without a field updater, the checked state is only ever derived from the
					// selection model.
					return null;
				}

				@Override
				public Boolean getValue(CheckListData object) {
					return selectionModel.isSelected(object);
				}
			});
		}

		hasCells.add(new HasCell<CheckListData, CheckListData>() {

			private TextCell cell = new TextCell();

			@Override
			public Cell<CheckListData> getCell() {
				return cell;
			}

			@Override
			public FieldUpdater<CheckListData, CheckListData> getFieldUpdater() {
				return null;
			}

			@Override
			public CheckListData getValue(CheckListData object) {
				// Rendering writes the model's state back into the row, so isSelected on a row
				// reflects the last render rather than a live value.
				object.setSelected(selectionModel.isSelected(object));
				return object;
			}

			class TextCell extends AbstractCell<CheckListData> {
				/**
				 * Listing dblclick as consumed is what makes the CellList forward double-clicks to
				 * onBrowserEvent below.
				 */
				HashSet<String> consumedEvents = new HashSet<String>(
						Arrays.asList("dblclick"));

				TextCell() {
					super();
				}

				@Override
				public Set<String> getConsumedEvents() {
					return consumedEvents;
				}

				@Override
				public void onBrowserEvent(Context context, Element parent,
						CheckListData value, NativeEvent event,
						ValueUpdater<CheckListData> valueUpdater) {
					super.onBrowserEvent(context, parent, value, event,
							valueUpdater);

					if ("dblclick".equals(event.getType())) {

						if (dblClickHandler != null) {
							// The callback receives null and no indication of which row was
							// double-clicked.
							dblClickHandler.onSuccess(null);
						}
					}
				}

				@Override
				public void render(Context context, CheckListData value,
						SafeHtmlBuilder sb) {
					sb.appendEscaped(value.getText());
				}
			}

		});

		CompositeCell<CheckListData> compositeCell = new CompositeCell<CheckListData>(
				hasCells) {

			@Override
			public void render(Context context, CheckListData value,
					SafeHtmlBuilder sb) {
				// Every row is a one-row table, and getContainerElement relies on this exact
				// nesting.
				sb.appendHtmlConstant("<table style='width: 100%; height: 25px;'><tbody><tr>");
				super.render(context, value, sb);
				sb.appendHtmlConstant("</tr></tbody></table>");
			}

			@Override
			protected Element getContainerElement(Element parent) {
				// Walks table, then tbody, then tr, so CompositeCell can find each child cell's td
				// to route events to it; changing the wrapper markup in render requires changing
				// this path.
				return parent.getFirstChildElement().getFirstChildElement()
						.getFirstChildElement();
			}

			@Override
			protected <X> void render(Context context, CheckListData value,
					SafeHtmlBuilder sb, HasCell<CheckListData, X> hasCell) {
				Cell<X> cell = hasCell.getCell();

				// The checkbox column gets a narrow, centred td, and the text column takes the
				// remaining width.
				if (cell instanceof CheckboxCell) {
					sb.appendHtmlConstant("<td align='center' style='width: 35px; padding-left: 5px; vertical-align: middle;'>");
				} else {
					sb.appendHtmlConstant("<td style='width: 100%; padding-left: 10px; vertical-align: middle;'>");
				}

				cell.render(context, hasCell.getValue(value), sb);
				sb.appendHtmlConstant("</td>");
			}
		};

		cellList = new CellList<CheckListData>(compositeCell,
				GWT.<CellListResource> create(CellListResource.class));

		cellList.getElement().getStyle()
				.setProperty("border", "1px solid #CCC");
		// Scrolls inside the list's own border when the widget is sized smaller than its rows.
		cellList.getElement().getStyle().setOverflow(Style.Overflow.AUTO);

		// Esta propriedade DISABLED é para desativar o Marcar/Desmarcar linhas
		// com a utilização da barra de espaços.
		// Preciso para poder selecionar outros elementos HTML dentro do
		// CellList.
		cellList.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

		// On mobile, or when checkboxes are shown, a click anywhere on a row toggles that row
		// alone; otherwise the model is attached without a custom event manager.
		if (UserAgentUtils.isMobile() || showCheck) {

			DefaultSelectionEventManager.EventTranslator<CheckListData> eventTranslator = new DefaultSelectionEventManager.EventTranslator<CheckListData>() {

				@Override
				public boolean clearCurrentSelection(
						CellPreviewEvent<CheckListData> event) {
					// Returning false keeps the earlier selections when another row is clicked.
					return false;
				}

				@Override
				public DefaultSelectionEventManager.SelectAction translateSelectionEvent(
						CellPreviewEvent<CheckListData> event) {
					return DefaultSelectionEventManager.SelectAction.TOGGLE;
				}

			};

			final DefaultSelectionEventManager<CheckListData> selectionManager = DefaultSelectionEventManager
					.createCustomManager(eventTranslator);

			cellList.setSelectionModel(selectionModel, selectionManager);

		} else {
			cellList.setSelectionModel(selectionModel);
		}

		initWidget(cellList);
	}

	public ListDataProvider<CheckListData> getListDataProvider() {
		return this.dataProvider;
	}

	/**
	 * Only affects rows currently in the provider, and passing false deselects them.
	 */
	public void checkAll(boolean check) {
		for (CheckListData object : dataProvider.getList()) {
			selectionModel.setSelected(object, check);
		}
	}

	public void setList(List<CheckListData> valueList) {
		// Setting the page size to the row count renders every row on a single page; for example,
		// 12 rows give a page size of 12.
		cellList.setPageSize(valueList.size());
		cellList.setRowCount(valueList.size());
		// Refilling the provider's own list, instead of replacing it, keeps the list instance the
		// provider tracks, and refresh then pushes the change to the display.
		dataProvider.getList().clear();
		dataProvider.getList().addAll(valueList);

		dataProvider.refresh(); // Atualiza o dataProvider para notificar o
								// cellList;
		if (!dataProvider.getDataDisplays().contains(cellList)) {
			dataProvider.addDataDisplay(cellList); // && o dataprovider deve
													// estar
			// ligado ao cellList para
			// funcionar a seleção de
			// elementos no cellist.
		}

		// The model is not cleared here, so a row selected from an earlier list stays selected
		// unless an equal row arrives with its flag set to false.
		for (CheckListData value : valueList) {
			getSelectionModel().setSelected(value, value.isSelected());
		}
	}

	public MultiSelectionModel<CheckListData> getSelectionModel() {
		return this.selectionModel;
	}

	public void setDoubleClickHandler(AsyncCallback<Void> dblClickHandler) {
		this.dblClickHandler = dblClickHandler;
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Collection<CheckListData>> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	@Override
	public Collection<CheckListData> getValue() {
		return selectionModel.getSelectedSet();
	}

	@Override
	public void setValue(Collection<CheckListData> values) {
		setValue(values, false);
	}

	@Override
	public void setValue(Collection<CheckListData> values, boolean fireEvents) {
		// Each incoming item is matched by value to a loaded row, and the loaded instance is the
		// one selected. For example, with rows "a" and "b" loaded, passing an item whose value is
		// "b" selects the loaded "b" row. Items with no match are dropped.
		selectionModel.clear();
		for (CheckListData v : values) {

			CheckListData selObj = null;

			for (CheckListData object : dataProvider.getList()) {
				if (object.value.equals(v.value)) {
					selObj = object;
					break;
				}
			}

			if (selObj != null) {
				selectionModel.setSelected(selObj, true);
			}
		}

		// The one-argument setValue passes false, so it never fires a ValueChangeEvent.
		if (fireEvents) {
			ValueChangeEvent.fire(this, getValue());
		}
	}

	/**
	 * text is what gets displayed, value is the identity used by equals and by setValue matching,
	 * and selected is both the initial state read by setList and the state written back on render.
	 */
	public static class CheckListData implements HasText {

		private String text;
		private String value;
		private boolean selected;

		public CheckListData(String text) {
			this(text, null, false);
		}

		public CheckListData(String text, String value) {
			this(text, value, false);
		}

		public CheckListData(String text, String value, boolean selected) {
			this.text = text;
			this.value = value;
			this.selected = selected;
		}

		@Override
		public String getText() {
			return this.text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			// Returns the value rather than the text, so it may be null.
			return this.value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public boolean equals(Object obj) {
			// Two rows are equal when they are the same instance, or when both have non-null
			// values that are equal; text and selected are ignored, and a row with a null value
			// equals only itself.
			boolean res = false;

			if (obj == null) {
				res = false;
			} else if (this == obj) {
				res = true;
			} else if (value == null) {
				res = false;
			} else if (obj instanceof CheckListData) {
				CheckListData other = (CheckListData) obj;

				if (other.getValue() == null) {
					res = false;
				} else {
					res = this.value.equals(other.getValue());
				}
			}

			return res;
		}

		@Override
		public int hashCode() {
			// Kept consistent with equals by falling back to the identity hash when value is null.
			return value != null ? value.hashCode() : super.hashCode();
		}

	}

}
