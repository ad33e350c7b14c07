/*
 * Shows rows of GenericData in a GWT DataGrid whose columns are built from CustomColumn
 * descriptions, with per-column header filters, click sorting, optional row colors and a visible
 * range that grows as the user scrolls. addColumnAsType turns each description into a cell, value
 * getter, comparator and header, and registers it by data field in columnsByFieldName. The columns
 * reach the grid at one of three points: right away when createColumnsOnAdd is set, on the first
 * attach, or through setConfiguration from an XML layout. Rows pass through a
 * FilteredListDataProvider whose predicate is filterRecord. That predicate checks the values kept
 * in the filter popup and collects the passing rows in filteredList, which getList and getRow then
 * read.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.dashboard.component.DataGridFooter;
import br.com.obratia.user.client.ui.dashboard.component.HtmlHeader;
import br.com.obratia.user.client.ui.dashboard.component.ResizableHeader;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.HasKeyboardPagingPolicy;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.RowStyles;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurableDataGrid extends DataGrid<GenericData> implements
		IDataGrid {
	/**
	 * Row fields under these keys carry per-row background and text colors. addColumnAsType never
	 * makes columns for them, and the row styler applies them to the row element.
	 */
	private static String COLUMN_NAME_BACKGROUND = "BKCOLOR";
	private static String COLUMN_NAME_FOREGROUND = "FGCOLOR";
	/**
	 * Default pixel widths for each kind of column. addColumnAsType uses them when a
	 * CustomColumn's customWidth is 0.
	 */
	private static final int WIDTH_NUMBER = 80;
	private static final int WIDTH_WIDGET = 100;
	private static final int WIDTH_FAROL = 50;
	private static final int WIDTH_DATE = 150;
	private static final int WIDTH_STRING = 150;

	/**
	 * Called by updateVisibleRange when a scroll near the bottom makes the visible range reach
	 * getRowCount, so the caller can supply more rows.
	 */
	public interface LoadMorePage {
		void onLoadMore();
	}

	/**
	 * Supplies the widget for each cell of "W" and "L" columns. Those columns call it for every
	 * row they render, so such a column needs a handler set.
	 */
	public interface WidgetHandler {
		Widget getWidget(GenericData data);
	}

	/**
	 * One column description: the data field it reads, the type code, header label and display
	 * options. It also holds the Column, Header and footer that addColumnAsType builds and stores
	 * back into it.
	 */
	public static class CustomColumn implements IDataGridColumn {
		private String type;
		private String dataField;
		private String labelHeader;
		private String align;
		/**
		 * Width in pixels. A value of 0 makes addColumnAsType use the default for the type and
		 * write it back here. setColumnWidth(Column, int) and setConfiguration also overwrite it.
		 */
		private int customWidth;
		private boolean visible;
		private boolean useFooter;
		private GenericCell.CellValueFormatter cellValueFormatter;
		private Column column;
		private Header header;
		private Header footer;
		private boolean sortable;
		private WidgetHandler widgetHandler;

		/**
		 * Shortest form: visible, no footer, no formatter, width 0 (type default), sortable and no
		 * widget handler.
		 */
		public CustomColumn(String type, String dataField, String labelHeader) {
			this(type, dataField, labelHeader, true, null);
		}

		public CustomColumn(String type, String dataField, String labelHeader,
				boolean visible,
				GenericCell.CellValueFormatter cellValueFormatter) {
			this(type, dataField, labelHeader, visible, false,
					cellValueFormatter);
		}

		public CustomColumn(String type, String dataField, String labelHeader,
				boolean visible, boolean useFooter,
				GenericCell.CellValueFormatter cellValueFormatter) {
			this(type, dataField, labelHeader, visible, useFooter,
					cellValueFormatter, 0, true, null);
		}

		public CustomColumn(String type, String dataField, String labelHeader,
				boolean visible, boolean useFooter,
				GenericCell.CellValueFormatter cellValueFormatter,
				WidgetHandler widgetHandler) {
			this(type, dataField, labelHeader, visible, useFooter,
					cellValueFormatter, 0, true, widgetHandler);
		}

		/**
		 * Every other constructor chains to this one. The align field is left null until
		 * addColumnAsType sets it.
		 */
		public CustomColumn(String type, String dataField, String labelHeader,
				boolean visible, boolean useFooter,
				GenericCell.CellValueFormatter cellValueFormatter,
				int customWidth, boolean sortable, WidgetHandler widgetHandler) {
			this.type = type;
			this.dataField = dataField;
			this.labelHeader = labelHeader;
			this.cellValueFormatter = cellValueFormatter;
			this.visible = visible;
			this.useFooter = useFooter;
			this.customWidth = customWidth;
			this.sortable = sortable;
			this.widgetHandler = widgetHandler;
		}

		public WidgetHandler getWidgetHandler() {
			return widgetHandler;
		}

		public void setWidgetHandler(WidgetHandler widgetHandler) {
			this.widgetHandler = widgetHandler;
		}

		public GenericCell.CellValueFormatter getCellValueFormatter() {
			return cellValueFormatter;
		}

		public String getType() {
			return type;
		}

		public String getDataField() {
			return dataField;
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean useFooter() {
			return useFooter;
		}

		public String getLabelHeader() {
			return labelHeader;
		}

		public int getCustomWidth() {
			return customWidth;
		}

		public void setLabelHeader(String labelHeader) {
			this.labelHeader = labelHeader;
		}

		public void setCustomWidth(int customWidth) {
			this.customWidth = customWidth;
		}

		public void setAlign(String align) {
			this.align = align;
		}

		public String getAlign() {
			return align;
		}

		public boolean getSortable() {
			return sortable;
		}

		public void setSortable(boolean sortable) {
			this.sortable = sortable;
		}

		public void setColumn(Column column) {
			this.column = column;
		}

		public Column getColumn() {
			return column;
		}

		public void setHeader(Header header) {
			this.header = header;
		}

		public Header getHeader() {
			return header;
		}

		public Header getFooter() {
			return footer;
		}

		public void setFooter(Header footer) {
			this.footer = footer;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setDataField(String dataField) {
			this.dataField = dataField;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

	/**
	 * Client bundle that layers ConfigurableDataGrid.css over the stock DataGrid.css. NotStrict
	 * lets the CSS hold class names the Style interface does not declare.
	 */
	public interface CustomDataGridResources extends DataGrid.Resources {
		@ClientBundle.Source({
				"com/google/gwt/user/cellview/client/DataGrid.css",
				"br/com/obratia/user/theme/clean/ConfigurableDataGrid.css" })
		@CssResource.NotStrict
		CustomStyle dataGridStyle();

		interface CustomStyle extends DataGrid.Style {
		}
	}

	/**
	 * Called by a ResizableHeader when its filter control is clicked. addColumnAsType routes it to
	 * showPopupFilter.
	 */
	public interface FilterClickHandler {
		public void onFilterClick(CustomColumn customColumn);
	}

	/**
	 * Starting page size, applied again by setList. incrementSize is how many extra rows each
	 * scroll-triggered growth adds.
	 */
	private int DEFAULT_INCREMENT_SIZE = 100;
	/**
	 * Created once through deferred binding and shared by every grid built without its own
	 * resources.
	 */
	private static DataGrid.Resources resources = GWT
			.create(CustomDataGridResources.class);
	private int incrementSize = DEFAULT_INCREMENT_SIZE;
	private FilteredListDataProvider<GenericData> dataProvider;
	private ColumnSortEvent.ListHandler<GenericData> listSorter;
	private Element configuration;
	/**
	 * Every column registered by addColumnAsType, keyed by data field in insertion order. A later
	 * column for the same field replaces the earlier entry. The attach handler and
	 * setConfiguration add columns from here, and the lookups by data store name map grid columns
	 * back to their descriptions.
	 */
	private Map<String, CustomColumn> columnsByFieldName;
	private GridConfig gridConfig;
	private ArrayList<String> defaultHiddenFieldNames;
	/**
	 * The CustomColumns actually added to the grid, in order. removeAllColumns replaces this list.
	 */
	private ArrayList<CustomColumn> columns;
	/**
	 * Per field, the distinct formatted values offered in the filter popup. It is built lazily and
	 * dropped when that field's filter is removed or cancelled, or when all filters are cleared,
	 * so the next popup rebuilds it from the current rows.
	 */
	private HashMap<String, List<CheckListBox.CheckListData>> uniqueListByColumn;
	/**
	 * Per field, the formatted values that stay visible. Only the keys are read and the values are
	 * null. A field missing from the outer map is not filtered.
	 */
	private HashMap<String, HashMap<String, Object>> selectedItems;
	private PopupColumnFilter popupFilter;
	/**
	 * Rows that passed filterRecord since the last refreshDataprovider. getList returns this list
	 * while a filter is active.
	 */
	private List<GenericData> filteredList;
	private boolean useHtmlHeader;
	private boolean useFilterColumn = true;
	private LoadMorePage loadMorePageHandler;
	/**
	 * When true, addColumnAsType adds each column to the grid as soon as it is built. When false,
	 * columns wait for the first attach or for setConfiguration.
	 */
	private boolean createColunsOnAdd;
	private boolean enableFilterColumn = true;
	private String fontSize;
	private ResizableHeader.EventHandlerHeader eventHandlerHeader;

	/**
	 * Blank trailing column, 30px wide, created in the first attach handler. setConfiguration
	 * appends it as well, so it only exists there once the grid has been attached.
	 */
	private Column emptyColumn;
	private boolean enableEmptyColumn = true;
	private boolean disableHeaderResize = false;

	public void setEnableFilterColumn(boolean enableFilterColumn) {
		this.enableFilterColumn = enableFilterColumn;
	}

	public void setUseFilterColumn(boolean useFilterColumn) {
		this.useFilterColumn = useFilterColumn;
	}

	public void setEventHandlerHeader(ResizableHeader.EventHandlerHeader event) {
		this.eventHandlerHeader = event;
	}

	public void setEnableEmptyColumn(boolean enableEmptyColumn) {
		this.enableEmptyColumn = enableEmptyColumn;
	}

	public void setDisableHeaderResize(boolean disableHeaderResize) {
		this.disableHeaderResize = disableHeaderResize;
	}

	public ConfigurableDataGrid() {
		this(resources, true);
	}

	public ConfigurableDataGrid(DataGrid.Resources resource) {
		this(resource, true);
	}

	public ConfigurableDataGrid(boolean showLoadingMsg) {
		this(resources, showLoadingMsg);
	}

	/**
	 * The grid starts with a page size of 0 and gets DEFAULT_INCREMENT_SIZE at the end of the
	 * constructor, once the provider, sorter and handlers are in place.
	 */
	public ConfigurableDataGrid(DataGrid.Resources resource,
			final boolean showLoadingMsgGridConfig) {
		super(0, resource);
		setStyleName("ConfigurableDataGrid");

		// The column filters chosen in the popup decide which rows reach the display, because
		// filterRecord is this provider's predicate.
		dataProvider = new FilteredListDataProvider<GenericData>(
				new IFilter<GenericData>() {
					@Override
					public boolean isValid(GenericData value) {
						return filterRecord(value);
					}
				});

		dataProvider.addDataDisplay(this);
		// The sorter reorders the provider's list in place. setList points it at the new list
		// whenever the list is replaced.
		listSorter = new ColumnSortEvent.ListHandler<GenericData>(dataProvider.getList());
		columnsByFieldName = new LinkedHashMap<String, CustomColumn>();
		columns = new ArrayList<CustomColumn>();

		addColumnSortHandler(listSorter);

		/* Adiciona a coluna vazia */

		handlerAttach = addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// Runs on the first attach only, since the handler removes itself at the end. It
				// creates the empty column, then lays out the columns: either GridConfig loads
				// them, or every registered column is added with its width followed by the empty
				// column.
				emptyColumn = new Column<GenericData, String>(new TextCell()) {
					@Override
					public String getValue(GenericData object) {
						return null;
					}
				};

				/* Fim adiciona a coluna vazia */
				if (gridConfig != null) {
					// With a GridConfig, column layout is left entirely to loadConfiguration, and
					// this branch does not add the empty column.
					gridConfig.loadConfiguration(showLoadingMsgGridConfig);
				} else {
					// With createColumnsOnAdd the columns are already in the grid, so only the
					// deferred case adds them here.
					if (!createColunsOnAdd) {
						for (CustomColumn column : columnsByFieldName.values()) {
							addColumn(column);
							ConfigurableDataGrid.this.setColumnWidth(
									column.getColumn(),
									column.getCustomWidth() + "px");
						}
					}

					if (enableEmptyColumn) {
						addColumn(emptyColumn);
						ConfigurableDataGrid.this.setColumnWidth(emptyColumn,
								30);
					}
				}
				// Removing the registration makes this a one-time setup; a later detach and
				// reattach does not add the columns again.
				handlerAttach.removeHandler();
			}
		});

		// Adds no class names. Rows that carry color fields instead get inline colors after
		// rendering.
		setRowStyles(new RowStyles<GenericData>() {
			@Override
			public String getStyleNames(final GenericData row, final int rowIndex) {
				if (row.containsKey(COLUMN_NAME_BACKGROUND)
						|| row.containsKey(COLUMN_NAME_FOREGROUND)) {
					// Deferred so the row element for rowIndex is looked up after the current
					// rendering work has finished.
					Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
						public void execute() {
							if (row.containsKey(COLUMN_NAME_BACKGROUND)) {
								String color = row
										.getValueAsString(COLUMN_NAME_BACKGROUND);
								// A value containing "0x" (any case) is converted by
								// StringUtils.toHexRgbColor. Any other value goes to CSS
								// unchanged.
								if (color.toLowerCase().contains("0x"))
									color = StringUtils.toHexRgbColor(color);
								getRowElement(rowIndex).getStyle()
										.setBackgroundColor(color);
							}
							if (row.containsKey(COLUMN_NAME_FOREGROUND)) {
								String color = row
										.getValueAsString(COLUMN_NAME_FOREGROUND);
								if (color.toLowerCase().contains("0x"))
									color = StringUtils.toHexRgbColor(color);
								getRowElement(rowIndex).getStyle().setColor(
										color);
							}
						}
					});
				}
				return "";
			}
		});

		// The grid starts by showing DEFAULT_INCREMENT_SIZE rows. INCREASE_RANGE lets keyboard
		// navigation past the end grow the range, and the scroll listener added next grows it as
		// the user scrolls.
		setPageSize(DEFAULT_INCREMENT_SIZE);
		setKeyboardPagingPolicy(HasKeyboardPagingPolicy.KeyboardPagingPolicy.INCREASE_RANGE);
		addIncrimentPageSizeOnScroll();
	}

	private boolean isMultiSelectGrid = false;

	public boolean isMultiSelectGrid() {
		return isMultiSelectGrid;
	}

	/**
	 * Replaces the selection model. getSelectedRows casts according to this flag, so the flag and
	 * the installed model must agree.
	 */
	public void setMultiSelectGrid(boolean multiSelectGrid) {
		this.isMultiSelectGrid = multiSelectGrid;
		if (multiSelectGrid) {
			MultiSelectionModel<GenericData> sel = new MultiSelectionModel<GenericData>();
			DefaultSelectionEventManager<GenericData> selectionManager = DefaultSelectionEventManager
					.createCustomManager(new DefaultSelectionEventManager.EventTranslator<GenericData>() {
						public boolean clearCurrentSelection(
								CellPreviewEvent<GenericData> event) {
							return false;
						}

						public DefaultSelectionEventManager.SelectAction translateSelectionEvent(
								CellPreviewEvent<GenericData> event) {
							return DefaultSelectionEventManager.SelectAction.TOGGLE;
						}
					});
			// Each click toggles the row without clearing the other selected rows.
			this.setSelectionModel(sel, selectionManager);
		} else {
			// Single selection with default event handling: clicking a row replaces the previous
			// selection.
			SingleSelectionModel<GenericData> sel = new SingleSelectionModel<GenericData>();
			this.setSelectionModel(sel);
		}
	}

	public void setCreateColumnsOnAdd(boolean createColunsOnAdd) {
		this.createColunsOnAdd = createColunsOnAdd;
	}

	/**
	 * A row passes only if, for every filtered field, its formatted value is among the kept
	 * values. The value is formatted the same way as the popup entries, with empty text as
	 * "(Vazio)". Example: selectedItems {STATUS: {Open}} rejects a row whose STATUS formats to
	 * "Closed". Passing rows are also recorded in filteredList.
	 */
	private boolean filterRecord(GenericData value) {
		if (selectedItems != null) {
			String fieldValue;
			for (String fieldName : selectedItems.keySet()) {
				HashMap<String, Object> mapOfValues = selectedItems
						.get(fieldName);
				// The column comes from columnsByFieldName, because filtered field names always
				// come from popups opened on registered columns.
				fieldValue = getFormatedValue(columnsByFieldName.get(fieldName),
						value, fieldName);
				if (!mapOfValues.containsKey(fieldValue))
					return false;
			}
		}
		// The contains check keeps each row only once, even if the provider evaluates it again
		// before refreshDataprovider next clears the list.
		if (!filteredList.contains(value))
			filteredList.add(value);
		return true;
	}

	/**
	 * The stored size is also passed to each GenericCell created later by addColumnAsType, so it
	 * must be set before the columns are added for them to use it.
	 */
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
		this.getElement().getStyle().setProperty("fontSize", fontSize);
	}

	/**
	 * DataGrid's widget is a HeaderPanel whose content widget is the scrolling body. Scroll
	 * handling uses the same two casts.
	 */
	public ScrollPanel getScrollPanel() {
		HeaderPanel header = (HeaderPanel) this.getWidget();
		ScrollPanel scrollable = (ScrollPanel) header.getContentWidget();
		return scrollable;
	}

	public void setUseHtmlHeader(boolean useHtmlHeader) {
		this.useHtmlHeader = useHtmlHeader;
	}

	public void setLoadMorePage(LoadMorePage handler) {
		loadMorePageHandler = handler;
	}

	/**
	 * The constructor calls this once. The argument -1 keeps the current incrementSize. Each
	 * further call adds another scroll listener.
	 */
	public void addIncrimentPageSizeOnScroll() {
		addIncrimentPageSizeOnScroll(-1);
	}

	/**
	 * A value of zero or below leaves incrementSize unchanged; the listener is added either way.
	 */
	public void addIncrimentPageSizeOnScroll(int incrementPageSize) {
		if (incrementPageSize > 0) {
			incrementSize = incrementPageSize;
		}
		HeaderPanel header = (HeaderPanel) this.getWidget();
		ScrollPanel scrollable = (ScrollPanel) header.getContentWidget();
		scrollable.addScrollHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				updateVisibleRange(false, true);
			}
		});
	}

	private int lastScrollPos;

	/**
	 * Grows the visible range once the body has been scrolled past 90% of its height. Without
	 * forceUpdate it acts only when the vertical position increased since the last call, so
	 * scrolling up or sideways does nothing.
	 */
	public <T> void updateVisibleRange(boolean forceUpdate, boolean fireEvent) {
		HeaderPanel header = (HeaderPanel) this.getWidget();
		ScrollPanel scrollable = (ScrollPanel) header.getContentWidget();
		int oldScrollPos = lastScrollPos;
		lastScrollPos = scrollable.getVerticalScrollPosition();
		if (!forceUpdate && oldScrollPos >= lastScrollPos) {
			return;
		}

		// Maximum scroll offset is content height minus viewport height. A value of 0 means all
		// rows fit, and the check also guards the division below.
		int maxScrollTop = scrollable.getWidget().getOffsetHeight()
				- scrollable.getOffsetHeight();

		if (maxScrollTop == 0) {
			return;
		}

		// Update the range.
		int fillPercent = lastScrollPos * 100 / maxScrollTop;
		// Example: maxScrollTop 1000 and position 920 give fillPercent 92. With 100 rows visible,
		// incrementSize 100 and 450 rows in total, the new size is min(200, 450) = 200. At 400
		// visible it becomes min(500, 450) = 450, which equals the row count, so the load-more
		// handler runs before the range is set.
		if (fillPercent >= 90) {
			int newPageSize = Math.min(getVisibleRange().getLength()
					+ incrementSize, getRowCount());
			if (fireEvent && newPageSize == getRowCount()
					&& loadMorePageHandler != null) {
				loadMorePageHandler.onLoadMore();
			}
			setVisibleRange(0, newPageSize);
		}
	}

	/**
	 * Convenience overloads that build a CustomColumn from their arguments and delegate to
	 * addColumnAsType(CustomColumn).
	 */
	public Column addColumnAsType(String type, String dataField,
			String labelHeader) {
		return addColumnAsType(new CustomColumn(type, dataField, labelHeader,
				true, null));
	}

	public Column addColumnAsType(String type, String dataField,
			String labelHeader, int customWidth, boolean sortable) {
		return addColumnAsType(new CustomColumn(type, dataField, labelHeader,
				true, false, null, customWidth, sortable, null));
	}

	public Column addColumnAsType(String type, String dataField,
			String labelHeader, int customWidth, boolean sortable,
			WidgetHandler widgetHandler) {
		return addColumnAsType(new CustomColumn(type, dataField, labelHeader,
				true, false, null, customWidth, sortable, widgetHandler));
	}

	public Column addColumnAsType(String type, String dataField,
			String labelHeader, boolean visible,
			GenericCell.CellValueFormatter cellValueFormatter) {
		return addColumnAsType(new CustomColumn(type, dataField, labelHeader,
				visible, cellValueFormatter));
	}

	public Column addColumnAsType(String type, String dataField,
			String labelHeader, boolean visible, boolean useFooter,
			GenericCell.CellValueFormatter cellValueFormatter) {
		return addColumnAsType(new CustomColumn(type, dataField, labelHeader,
				visible, useFooter, cellValueFormatter));
	}

	/**
	 * Returns null and builds nothing for invisible columns and for the color fields. Otherwise
	 * the type code selects the cell, value getter, comparator, header alignment and default
	 * width. The column is then registered by field and given the click handlers. It is added to
	 * the grid only when createColumnsOnAdd is set.
	 */
	@SuppressWarnings("rawtypes")
	public Column addColumnAsType(final CustomColumn customColumn) {
		
		if (!customColumn.visible) {
			return null;
		}

		if (COLUMN_NAME_BACKGROUND.equalsIgnoreCase(customColumn.getDataField())
				|| COLUMN_NAME_FOREGROUND.equalsIgnoreCase(customColumn
						.getDataField())) {
			return null;
		}

		String type = customColumn.getType();
		final String dataField = customColumn.getDataField();
		String labelHeader = customColumn.getLabelHeader();
		boolean sortable = customColumn.getSortable();
		Column column;
		Comparator<GenericData> comparator = null;
		int width = -1;
		// One GenericCell per column. The A, W and L branches render with other cells, but this
		// cell still receives the click handlers below.
		GenericCell genericCell = new GenericCell(type, dataField);

		genericCell.setFontSize(fontSize);
		genericCell.setCellValueFormatter(customColumn.getCellValueFormatter());

		if ("C-F-I".indexOf(type) > -1) {
			column = new Column<GenericData, Number>(genericCell) {
				@Override
				public Number getValue(GenericData data) {
					return data.getValueAsDouble(dataField);
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueAsDouble(dataField).compareTo(
							o2.getValueAsDouble(dataField));
				}
			};
			// The header is wrapped in a div aligned like the cells. A ResizableHeader with the
			// filter column enabled receives the bare label instead.
			labelHeader = "<div style=\"text-align: right;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
			customColumn.setAlign("right");
			width = WIDTH_NUMBER;

		} else if ("M".indexOf(type) > -1) {
			// "M" values are shown as currency text from NumberUtils.getCurrencyFormat but sorted
			// by the underlying double, so the order is numeric rather than by the formatted text.
			column = new Column<GenericData, String>(genericCell) {
				@Override
				public String getValue(GenericData data) {
					return NumberUtils.getCurrencyFormat(data
							.getValueAsDouble(dataField));
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueAsDouble(dataField).compareTo(
							o2.getValueAsDouble(dataField));
				}
			};
			labelHeader = "<div style=\"text-align: right;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
			customColumn.setAlign("right");
			width = WIDTH_NUMBER;

		} else if ("D-T-H".indexOf(type) > -1) {
			// D, T or H give date columns. The comparator uses getValueOrZeroAsDate, so rows
			// without a date still compare.
			column = new Column<GenericData, Date>(genericCell) {
				@Override
				public Date getValue(GenericData data) {
					return data.getValueAsDate(dataField);
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueOrZeroAsDate(dataField).compareTo(
							o2.getValueOrZeroAsDate(dataField));
				}
			};
			labelHeader = "<div style=\"text-align: center;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			customColumn.setAlign("center");
			width = WIDTH_DATE;
		} else if ("A".equals(type)) {
			// "A" renders with ClickableCellText instead of genericCell, so the formatter and font
			// size set on genericCell do not reach these cells.
			column = new Column<GenericData, String>(new ClickableCellText()) {
				@Override
				public String getValue(GenericData data) {
					return data.getValueAsString(dataField);
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueOrEmptyAsString(dataField).compareTo(
							o2.getValueOrEmptyAsString(dataField));
				}
			};
			labelHeader = "<div style=\"text-align: left;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
			customColumn.setAlign("left");
			width = WIDTH_STRING;
		} else if ("E".equals(type)) {
			column = new Column<GenericData, String>(genericCell) {
				@Override
				public String getValue(GenericData data) {
					return data.getValueAsString(dataField);
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueOrEmptyAsString(dataField).compareTo(
							o2.getValueOrEmptyAsString(dataField));
				}
			};
			labelHeader = "<div style=\"text-align: center;\">" + labelHeader
					+ "</div>";
			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			customColumn.setAlign("center");
			width = WIDTH_STRING;

		} else if ("W".equals(type)) {
			// "W" columns show the widget from the column's WidgetHandler and get no comparator,
			// so listSorter has nothing to sort them by.
			column = new Column<GenericData, Widget>(
					new WidgetResourceCell()) {

				@Override
				public Widget getValue(GenericData data) {
					return customColumn.getWidgetHandler().getWidget(data);
				}
			};

			labelHeader = "<div style=\"text-align: left;\">" + labelHeader
					+ "</div>";
			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
			customColumn.setAlign("center");
			width = WIDTH_WIDGET;
		} else if ("L".equals(type)) {
			column = new Column<GenericData, Widget>(
					new WidgetResourceCell()) {

				@Override
				public Widget getValue(GenericData data) {
					return customColumn.getWidgetHandler().getWidget(data);
				}
			};
			// "L" columns show widgets but sort by the field's string value, with missing values
			// treated as empty.
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueOrEmptyAsString(dataField).compareTo(
							o2.getValueOrEmptyAsString(dataField));
				}
			};

			labelHeader = "<div style=\"text-align: center;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			customColumn.setAlign("center");
			width = WIDTH_FAROL;
		} else {
			// Any other type code renders the field as left-aligned text and sorts it as a string.
			column = new Column<GenericData, String>(genericCell) {
				@Override
				public String getValue(GenericData data) {
					return data.getValueAsString(dataField);
				}
			};
			comparator = new Comparator<GenericData>() {
				@Override
				public int compare(GenericData o1, GenericData o2) {
					return o1.getValueOrEmptyAsString(dataField).compareTo(
							o2.getValueOrEmptyAsString(dataField));
				}
			};
			labelHeader = "<div style=\"text-align: left;\">" + labelHeader
					+ "</div>";

			column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
			customColumn.setAlign("left");
			width = WIDTH_STRING;
		}

		// Example: a number column defaults to 80. A customWidth of 120 keeps 120, while 0 gets 80
		// written back, so later layout code reads the width actually used.
		if (customColumn.getCustomWidth() != 0) {
			width = customColumn.getCustomWidth();
		} else {
			customColumn.setCustomWidth(width);
		}

		// The popup opens only if enableFilterColumn is true when the click happens, not when the
		// column was built.
		FilterClickHandler filterHandler = new FilterClickHandler() {
			@Override
			public void onFilterClick(CustomColumn customColumn) {
				if (enableFilterColumn)
					showPopupFilter(customColumn);
			}
		};
		// A plain HTML header is used when requested or when resizing is disabled. Footers are
		// only created on the resizable path, so useFooter with an HTML header leaves the footer
		// null.
		if (useHtmlHeader || disableHeaderResize) {
			customColumn.setHeader(new HtmlHeader(labelHeader));
		} else {
			// With the filter column enabled the header gets the plain label; otherwise it gets
			// the aligned HTML.
			ResizableHeader resizableHeader = new ResizableHeader<GenericData>(
					useFilterColumn ? customColumn.getLabelHeader() : labelHeader, this, customColumn, filterHandler,
					useFilterColumn);

			resizableHeader.setEventHandlerHeader(eventHandlerHeader);
			resizableHeader.setColumnWidthChangeHandler(columnWidthChangeHandler);

			customColumn.setHeader(resizableHeader);
			if (customColumn.useFooter) {
				customColumn.setFooter(new DataGridFooter(customColumn, this));
			}
		}

		column.setSortable(sortable);
		// The data store name holds the field name. setColumnWidth, getVisibleColumnList and
		// getColumnByIndex map grid columns back to CustomColumns through it.
		column.setDataStoreName(dataField);
		customColumn.setColumn(column);
		if (comparator != null) {
			listSorter.setComparator(column, comparator);
		}
		// Registration happens before any add, and replaces an earlier column registered for the
		// same field.
		columnsByFieldName.put(customColumn.dataField, customColumn);
		if (doubleClickHandler != null) {
			genericCell.setDoubleClickHandler(doubleClickHandler);
		}
		if (clickHandler != null) {
			genericCell.setClickHandler(clickHandler);
		}
		if (createColunsOnAdd) {
			addColumn(customColumn);
			this.setColumnWidth(customColumn.getColumn(),
					customColumn.getCustomWidth() + "px");
		}
		return column;
	}

	/**
	 * Once per field, builds the distinct formatted values of the rows getList currently returns
	 * (only the filtered subset while filtering), all checked. It then matches the checkmarks to
	 * selectedItems and centers the shared popup. Example: values "A", "B", "A", "" give the
	 * entries A, B and (Vazio).
	 */
	private void showPopupFilter(CustomColumn customColumn) {
		if (uniqueListByColumn == null) {
			uniqueListByColumn = new HashMap<String, List<CheckListBox.CheckListData>>();
		}
		String fieldName = customColumn.getDataField();
		String prettyValue;
		if (!uniqueListByColumn.containsKey(fieldName)) {
			ArrayList<CheckListBox.CheckListData> filterItems = new ArrayList<CheckListBox.CheckListData>();
			HashMap<String, Object> itensByValue = new HashMap<String, Object>();
			for (IGenericData item : getList()) {
				prettyValue = getFormatedValue(customColumn, item, fieldName);

				if (!itensByValue.containsKey(prettyValue)) {
					filterItems.add(new CheckListBox.CheckListData(prettyValue,
							prettyValue, true));
					itensByValue.put(prettyValue, null);
				}
			}
			uniqueListByColumn.put(fieldName, filterItems);
		}
		// Checkmarks are re-synced only for a field that already has a filter. A cached list for
		// an unfiltered field keeps its state as it is.
		if (selectedItems != null) {
			if (selectedItems.containsKey(fieldName)) {
				HashMap<String, Object> selectedItens = selectedItems
						.get(fieldName);
				for (CheckListBox.CheckListData recItem : uniqueListByColumn
						.get(fieldName)) {
					recItem.setSelected(selectedItens.containsKey(recItem
							.getValue()));
				}
			}
		}
		if (popupFilter == null) {
			createPopupFilter();
		}
		popupFilter.setList(uniqueListByColumn.get(fieldName));
		popupFilter.setCustomColumn(customColumn);
		popupFilter.getElement().getStyle().setZIndex(8);
		// Centering is deferred so it runs after the list and column have been set and the current
		// event has finished.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			public void execute() {
				popupFilter.center();
			}
		});

	}

	/**
	 * One popup per grid, created on first use. Its callbacks edit selectedItems and
	 * uniqueListByColumn and then refresh the provider.
	 */
	private void createPopupFilter() {
		popupFilter = new PopupColumnFilter();
		popupFilter
				.setPopupColumnFilterHandler(new PopupColumnFilter.PopupColumnFilterHandler() {
					// If every box is still checked, the field's filter and its cached list are
					// dropped. Otherwise the checked values become the field's kept set. Example:
					// A checked and B unchecked give selectedItems[field] = {A}.
					public void onFinish(String fieldName,
							List<CheckListBox.CheckListData> dataList) {
						HashMap<String, Object> itensFiltrados = new HashMap<String, Object>();
						if (selectedItems == null)
							selectedItems = new HashMap<String, HashMap<String, Object>>();
						boolean filtrouItens = false;
						for (CheckListBox.CheckListData item : dataList) {
							if (item.isSelected())
								itensFiltrados.put(item.getValue(), null);
							else
								filtrouItens = true;
						}
						if (filtrouItens) {
							selectedItems.put(fieldName, itensFiltrados);
						} else {
							if (selectedItems.containsKey(fieldName))
								selectedItems.remove(fieldName);
							uniqueListByColumn.remove(fieldName);
						}

						refreshDataprovider();
					}

					@Override
					public void onClean() {
						clearUniqueListAndFilters();
						refreshDataprovider();
					}

					@Override
					public void onCancel(String fieldName) {
						if (selectedItems == null
								|| !selectedItems.containsKey(fieldName))
							uniqueListByColumn.remove(fieldName);
					}
				});
	}

	private HandlerRegistration handlerAttach;

	/**
	 * Filtering is active when at least one field has a kept-value set.
	 */
	private boolean isFiltering() {
		return (selectedItems != null && !selectedItems.isEmpty());
	}

	/**
	 * filteredList is emptied before the refresh so filterRecord fills it from scratch. The
	 * provider applies the predicate only while isFiltering is true.
	 */
	public void refreshDataprovider() {
		if (filteredList == null)
			filteredList = new ArrayList<GenericData>();
		filteredList.clear();
		dataProvider.setFilterEnabled(isFiltering());
		dataProvider.refresh();
	}

	public ListDataProvider<GenericData> getDataProvider() {
		return dataProvider;
	}

	public boolean isColumnFiltered(String fieldName) {
		if (selectedItems == null)
			return false;
		return selectedItems.containsKey(fieldName);
	}

	/**
	 * Resets the filter state without refreshing. onClean calls refreshDataprovider right after
	 * this.
	 */
	public void clearUniqueListAndFilters() {
		if (filteredList != null)
			filteredList.clear();
		dataProvider.setFilterEnabled(false);
		uniqueListByColumn = null;
		selectedItems = null;
	}

	/**
	 * Produces the text used both for popup entries and for matching in filterRecord. The column's
	 * formatter, if any, receives the raw string. An empty result becomes "(Vazio)" so blank
	 * values can be filtered too.
	 */
	private String getFormatedValue(CustomColumn customColumn,
			IGenericData item, String fieldName) {
		String value;
		if (customColumn.cellValueFormatter != null)
			value = customColumn.cellValueFormatter.format(fieldName,
					item.getValueAsString(fieldName));
		else
			value = item.getValueAsString(fieldName);
		if (StringUtils.isEmpty(value))
			value = "(Vazio)";
		return value;
	}

	/**
	 * Sets the width in px and, when a GridConfig is set, records it on the matching CustomColumn
	 * and saves the config. The calls in this class that pass a String resolve to the inherited
	 * method and save nothing.
	 */
	public void setColumnWidth(Column col, int width) {
		super.setColumnWidth(col, width + "px");
		if (gridConfig != null) {
			String field = col.getDataStoreName();
			if (columnsByFieldName.containsKey(field)) {
				columnsByFieldName.get(field).setCustomWidth(width);
			}
			gridConfig.saveConfigFromGrid(false);
		}
	}

	/**
	 * Saves the layout after inserting only when asked to and when a GridConfig is set.
	 */
	public void insertColumn(int beforeIndex, Column<GenericData, ?> col,
			Header<?> header, boolean saveConfig) {
		super.insertColumn(beforeIndex, col, header);
		if (saveConfig && gridConfig != null) {
			gridConfig.saveConfigFromGrid();
		}
	}

	/**
	 * Resets the page size and sets the row count to the list size, which is the ceiling
	 * updateVisibleRange grows toward. The sorter is then pointed at the provider's current list.
	 * Filters are not cleared here.
	 */
	public void setList(List<GenericData> valueList) {
		setPageSize(DEFAULT_INCREMENT_SIZE);
		setRowCount(valueList.size());

		dataProvider.setList(valueList);
		dataProvider.refresh();

		listSorter.setList(dataProvider.getList());
	}

	/**
	 * While filtering, returns the rows recorded by filterRecord during the last refresh;
	 * otherwise the provider's full list. getRow indexes into this list.
	 */
	public List<GenericData> getList() {
		if (isFiltering() && filteredList != null)
			return filteredList;
		else
			return dataProvider.getList();
	}

	/**
	 * Rebuilds the grid's columns from XML. A null argument becomes an empty element, which adds
	 * every registered column in registration order. Otherwise each child's name attribute picks a
	 * registered field, added in child order with its optional width. Unknown names are skipped,
	 * and registered fields that are not listed stay out of the grid.
	 */
	public void setConfiguration(Element configXML) {
		if (configXML == null)
			configuration = XMLParser.createDocument()
					.createElement("gridConfig");
		else
			configuration = configXML;

		removeAllColumns();

		boolean hasConfig = configuration.getChildNodes().getLength() > 0;

		if (hasConfig) {
			NodeList fields = configuration.getChildNodes();
			for (int i = 0; i < fields.getLength(); i++) {
				// Each child node is cast to Element, so the configuration is expected to hold
				// only element children.
				Element configItem = (Element) fields.item(i);
				String fieldName = configItem.getAttribute("name");

				if (columnsByFieldName.containsKey(fieldName)) {
					CustomColumn col = columnsByFieldName.get(fieldName);

					if (configItem.hasAttribute("width")) {
						col.setCustomWidth((int) NumberUtils
								.getDoubleOrZero(configItem
										.getAttribute("width")));
					}
					addColumn(col);

					this.setColumnWidth(col.getColumn(),
							col.getCustomWidth() + "px");
				}
			}
		} else {
			for (CustomColumn col : columnsByFieldName.values()) {
				addColumn(col);
				this.setColumnWidth(col.getColumn(), col.getCustomWidth() + "px");
			}
		}
		// The empty column always goes last, which getVisibleColumnList relies on when it drops
		// the final column.
		if (enableEmptyColumn) {
			addColumn(emptyColumn);
			this.setColumnWidth(emptyColumn, "30px");
		}
		
		// Renders the new column set at once instead of waiting for the scheduled redraw.
		flush();

	}

	/**
	 * Passes the footer only for columns that use one, and records the column in columns.
	 */
	private void addColumn(CustomColumn col) {
		if (col.useFooter) {
			addColumn(col.getColumn(), col.getHeader(), col.getFooter());
		} else {
			addColumn(col.getColumn(), col.getHeader());
		}
		columns.add(col);
	}

	/**
	 * Removes columns from index 0 until none remain, including the empty column.
	 */
	private void removeAllColumns() {
		while (getColumnCount() != 0) {
			removeColumn(getColumn(0));
		}
		columns = new ArrayList<CustomColumn>();
	}

	public void setGridConfig(GridConfig config) {
		this.gridConfig = config;
	}

	/**
	 * Requires setGridConfig to have been called first.
	 */
	public String getConfigName() {
		return gridConfig.getConfigName();
	}

	private DoubleClickHandler doubleClickHandler;
	private ClickHandler clickHandler;

	/**
	 * Only stored. addColumnAsType hands it to the GenericCell of each column built after this
	 * call.
	 */
	public void addDoubleClickHandler(DoubleClickHandler doubleClickHandler) {
		this.doubleClickHandler = doubleClickHandler;
	}

	public void addClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	public IDataGridColumn getColumnByName(String fieldName) {
		return columnsByFieldName.get(fieldName);
	}

	/**
	 * The index counts within getList, so while filtering it is a position in the filtered subset.
	 */
	public IGenericData getRow(int rowIndex) {
		return getList().get(rowIndex);
	}

	public int getSelectedRowIndex() {
		return getKeyboardSelectedRow();
	}

	/**
	 * Returns every registered column, including those not currently in the grid, in registration
	 * order.
	 */
	@Override
	public Collection<IDataGridColumn> getAllColumnList() {
		Collection<IDataGridColumn> dataGridColumns = new ArrayList<IDataGridColumn>();
		for (CustomColumn col : columnsByFieldName.values()) {
			dataGridColumns.add(col);
		}
		return dataGridColumns;
	}

	/**
	 * Maps the columns shown, in grid order, back to their CustomColumns. The final grid column is
	 * skipped when the empty column is enabled.
	 */
	public Collection<CustomColumn> getVisibleColumnList() {
		List<CustomColumn> cols = new ArrayList<CustomColumn>();
		int columnLength = getColumnCount();
		if (useEmptyColumn())
			columnLength--;
		for (int i = 0; i < columnLength; i++)
			cols.add(columnsByFieldName.get(getColumn(i).getDataStoreName()));
		return cols;
	}

	@Override
	public void setDefaultHiddenFieldNames(
			ArrayList<String> defaultHiddenFieldNames) {
		this.defaultHiddenFieldNames = defaultHiddenFieldNames;

	}

	@Override
	public ArrayList<String> getDefaultHiddenFieldNames() {
		return defaultHiddenFieldNames;
	}

	private ResizableHeader.ColumnWidthChangeHandler columnWidthChangeHandler;

	public void setColumnWidthChangeHandler(
			ResizableHeader.ColumnWidthChangeHandler columnWidthChangeHandler) {
		this.columnWidthChangeHandler = columnWidthChangeHandler;
	}

	/**
	 * For a multi-select grid this returns the model's own selected set; otherwise a new set with
	 * zero or one row. The casts depend on isMultiSelectGrid matching the model installed by
	 * setMultiSelectGrid.
	 */
	public Set<IGenericData> getSelectedRows() {
		Set<IGenericData> selRows = new HashSet<IGenericData>();

		if (isMultiSelectGrid()) {
			selRows = ((MultiSelectionModel) getSelectionModel())
					.getSelectedSet();
		} else {
			selRows.clear();
			GenericData selected = ((SingleSelectionModel<GenericData>) getSelectionModel())
					.getSelectedObject();
			if (selected != null)
				selRows.add(selected);
		}
		return selRows;
	}

	@Override
	public IDataGridColumn getColumnByIndex(int i) {
		return this.columnsByFieldName.get(getColumn(i).getDataStoreName());
	}

	/**
	 * Reports whether the trailing empty column is enabled. getVisibleColumnList uses it to leave
	 * that column out.
	 */
	@Override
	public boolean useEmptyColumn() {
		return this.enableEmptyColumn;
	}

}
