package br.com.obratia.user.client.ui;

import br.com.obratia.user.theme.clean.VirtualDataGridResource;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objetivo: Grid que renderiza dados sem escondê-los
 * 		Ideal para trabalhar com grande volume de dados
 */
public class VirtualDataGrid extends SimplePanel implements RequiresResize, IDataGrid {

    private static final String GRID_CLASS = "VirtualDataGrid";

    /**
     * Default column widths in px by type, used when a column has no custom width.
     */
    private static final int WIDTH_NUMBER = 80;
    private static final int WIDTH_WIDGET = 100;
    private static final int WIDTH_FAROL  = 50;
    private static final int WIDTH_DATE   = 150;
    private static final int WIDTH_STRING = 150;

    public static final String COLUMN_NAME_BACKGROUND = "BKCOLOR";
    public static final String COLUMN_CLASS_BACKGROUND = "__BKCOLOR__";
    public static final String COLUMN_NAME_FOREGROUND= "FGCOLOR";
    public static final String COLUMN_CLASS_FOREGROUND = "__FGCOLOR__";
    public static final String COLUMN_NAME_ROWID= "__ROWID__";

    private static final String BG_PREFIX = "bk-";
    private static final String COLOR_PREFIX = "fg-";

    public static String TYPE_STRING = "S";
    public static String TYPE_DATE = "D";
    public static String TYPE_NUMBER = "N";
    public static String TYPE_MONEY = "M";

    private String gridID;
    private String nativeGridID;
    private int fontSize = 12;
    private int rowsHeight = 0;
    private int dataProviderLength = 0;
    private int sortToggleStates = 1;
    private int aggregatorCustom = 0;
    private boolean wasUpdated;

    private Element element;
    private VirtualColumn rowIdcolumn;
    private boolean rendered;
    private boolean isMultipleSelection = false;
    private boolean enableFilterColumn = true;
    private boolean enableRowIdColumn = true;
    private boolean enableFirstRowSelection = true;
    private boolean showAggregates = false;
    private boolean sortable = true;
    private String lastSortedDirection = "";
    private String lastSortedColumn = "";

    private Map<String, VirtualColumn> columnsByFieldName;
    private JsArray<VirtualColumn> columns;
    private JsArray<JsGenericData> dataProvider;
    private JsArray<JsGenericData> filteredList;
    private HashMap<String, HashMap<String, Object>> selectedItems; // <DataField, Valores Selecionados>
    private HashMap<String, List<CheckListBox.CheckListData>> uniqueListByColumn;
    private Set<String> ignoredClickColumns;

    private SelectionChangeHandler selectionChangeHandler;
    private ClickHandler clickHandler;
    private DoubleClickHandler doubleClickHandler;
    private ColumnClickHandler columnClickHandler;
    private HandlerRegistration attachHandler;
    private ProviderHandler providerHandler;
    private PopupColumnFilter popupFilter;
    private GridConfig gridConfig;

    private Timer debounceSelection;
    private ArrayList<String> defaultHiddenFieldNames;

    /**
     * Receives the last selected row index after a 100 ms debounce. The index refers to getList().
     */
    public interface SelectionChangeHandler {
        public void onChange(int selectedIndex);
    }

    public interface ClickHandler {
        public void onClick(int selectedIndex, boolean rightButton);
    }

    public interface WidgetHandler {
        /**
         * Crie seu widget
         * 
         * @param rowIndex
         * @param field
         * @param value
         * @param cell
         */
        public void buildWidget(int rowIndex, String field, String value, Element cell);

        /**
         * Atualizar widget se já existir
         * 
         * @param rowIndex
         * @param field
         * @param value
         * @param cell
         */
        public void updateWidget(int rowIndex, String field, String value, Element cell);

        /**
         * Limpar widget
         * 
         * @param cell
         */
        public void cleanWidget(Element cell);

    }

    public interface DoubleClickHandler {
        public void onClick(int selectedIndex);
    }

    public interface ColumnClickHandler {
        public void onClick(String fieldName);
    }

    /**
     * Receives the number of rows actually bound, which is the filtered count while a filter is
     * active.
     */
    public interface ProviderHandler {
        public void onChange(int providerLength);
    }

    public interface CellValueFormatter {
        public String format(String fieldName, String value);
    }

    public interface CellRenderer {
        String render(String dataField, String type, String label, String value, JavaScriptObject row);

        void setFormatRules(Map<String, Map<String, String>> formatRules);
    }

    public interface FilterPanelHandler {
        public void onCreate(String fieldName, Element cell);
    }

    public interface Column {
        public String getValue(String rowData);
    }

    public VirtualDataGrid() {
        this(true);
    }

    public VirtualDataGrid(boolean showLoadingMsg) {
        VirtualDataGridResource.INSTANCE.css().ensureInjected();

        columnsByFieldName = new LinkedHashMap<String, VirtualColumn>();
        dataProvider = (JsArray<JsGenericData>) JavaScriptObject.createArray().cast();
        columns = (JsArray<VirtualColumn>) JavaScriptObject.createArray().cast();

        // The unique id doubles as the jQuery selector in nativeGridID. Every call to the jqxGrid
        // locates the grid through it.
        gridID = DOM.createUniqueId();

        nativeGridID = "#" + gridID;

        element = this.getElement();
        element.setId(gridID);

        this.addStyleName(GRID_CLASS);

        setWidth("100%");
        setHeight("100%");

        rendered = false;

        // This runs on the first attach only and then unregisters itself. With a GridConfig set,
        // render is not called here; setConfiguration renders when it runs while the grid is still
        // unrendered.
        attachHandler = addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (gridConfig != null) {
                    gridConfig.loadConfiguration(showLoadingMsg);
                } else {
                    render();
                }
                attachHandler.removeHandler();
            }
        });

    }

    /**
     * This is idempotent: buildGrid runs at most once, whichever of the attach handler,
     * setConfiguration or the first data load gets here first.
     */
    public void render() {
        if (!rendered) {
            buildGrid();
            rendered = true;
        }
    }

    /**
     * The filtered list is returned only while some column has an active filter. All row indexes
     * coming from the grid refer to this list.
     */
    public JsArray<JsGenericData> getList() {
        if (isFiltering() && filteredList != null) {
            return filteredList;
        }
        return dataProvider;
    }

    public Integer getRowUniqueID(int rowIndex) {
        JsGenericData row = (JsGenericData) getRow(rowIndex);
        if (row != null) {
            return row.getValueAsInteger(COLUMN_NAME_ROWID);
        }
        return null;
    }

    public IGenericData getRow(int rowIndex) {
        return getList().get(rowIndex);
    }

    /**
     * Registered columns in registration order. Invisible and color columns are never included.
     */
    public Collection<IDataGridColumn> getAllColumnList() {
        Collection<IDataGridColumn> dataGridColumns = new ArrayList<IDataGridColumn>();
        for (VirtualColumn col : columnsByFieldName.values()) {
            dataGridColumns.add(col);
        }
        return dataGridColumns;
    }

    /**
     * This is a new array in display order. Pushing onto it does not change the grid, but the
     * column objects are shared.
     */
    public JsArray<VirtualColumn> getVisibleColumnList() {
        JsArray<VirtualColumn> visible = (JsArray<VirtualColumn>) JavaScriptObject.createArray().cast();
        int length = columns.length();
        for (int i = 0; i < length; i++) {
            visible.push(columns.get(i));
        }
        return visible;
    }

    /**
     * Only the display list is reset. columnsByFieldName keeps every registered column, so
     * setConfiguration can add them back.
     */
    public void removeAllColumns() {
        columns = (JsArray<VirtualColumn>) JsArray.createArray().cast();
    }

    @Override
    public void setDefaultHiddenFieldNames(ArrayList<String> defaultHiddenFieldNames) {
        this.defaultHiddenFieldNames = defaultHiddenFieldNames;
    }

    @Override
    public ArrayList<String> getDefaultHiddenFieldNames() {
        return defaultHiddenFieldNames;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, WidgetHandler widgetHandler) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setWidgetHandler(VirtualDataGrid.this, widgetHandler);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, CellValueFormatter formatter) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setCellValueFormatter(formatter);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, int customWidth, boolean visible, boolean showAggregates, CellValueFormatter formatter) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setCustomWidth(customWidth);
        column.setVisible(visible);
        column.setAggregates(VirtualDataGrid.this, showAggregates);
        column.setCellValueFormatter(formatter);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, int customWidth, boolean visible, boolean showAggregates, CellValueFormatter formatter, String tooltip) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setCustomWidth(customWidth);
        column.setVisible(visible);
        column.setAggregates(VirtualDataGrid.this, showAggregates);
        column.setCellValueFormatter(formatter);
        column.setTooltip(tooltip);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, int customWidth, boolean visible, VirtualColumn.CustomAggregator customAggregator, CellValueFormatter formatter) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setCustomWidth(customWidth);
        column.setVisible(visible);
        column.setAggregates(VirtualDataGrid.this, true, customAggregator, null, null);
        column.setCellValueFormatter(formatter);
        addColumnAsType(column);

        return column;
    }


    public VirtualColumn addColumnAsType(String type, String dataField, String label, int customWidth, boolean visible, VirtualColumn.CustomAggregator customAggregator, CellValueFormatter formatter, String tooltip) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setCustomWidth(customWidth);
        column.setVisible(visible);
        column.setAggregates(VirtualDataGrid.this, true, customAggregator, null, null);
        column.setCellValueFormatter(formatter);
        column.setTooltip(tooltip);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, int customWidth, boolean visible) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setCustomWidth(customWidth);
        column.setVisible(visible);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, boolean showAggregates, CellValueFormatter formatter, VirtualColumn.DefaultAggregator customsAggregator, JsArray<JsGenericData> usedAggregators) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setCellValueFormatter(formatter);
        column.setAggregates(VirtualDataGrid.this, showAggregates, null, customsAggregator, usedAggregators);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, boolean showAggregates, CellValueFormatter formatter, VirtualColumn.DefaultAggregator customsAggregator, JsArray<JsGenericData> usedAggregators, CellRenderer cellRenderer) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setCellValueFormatter(formatter);
        column.setAggregates(VirtualDataGrid.this, showAggregates, null, customsAggregator, usedAggregators);
        column.setCellRenderer(cellRenderer);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, boolean showAggregates, CellValueFormatter formatter) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setCellValueFormatter(formatter);
        column.setAggregates(VirtualDataGrid.this, showAggregates);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, boolean showAggregates, CellValueFormatter formatter, CellRenderer cellRenderer) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setCellValueFormatter(formatter);
        column.setAggregates(VirtualDataGrid.this, showAggregates);
        column.setCellRenderer(cellRenderer);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible, boolean showAggregates) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        column.setAggregates(VirtualDataGrid.this, showAggregates);
        addColumnAsType(column);

        return column;
    }

    public VirtualColumn addColumnAsType(String type, String dataField, String label, boolean visible) {
        VirtualColumn column = VirtualColumn.get(VirtualDataGrid.this);
        column.setType(type);
        column.setDataField(dataField);
        column.setLabelHeader(label);
        column.setVisible(visible);
        addColumnAsType(column);

        return column;
    }

    /**
     * Invisible columns and the BKCOLOR/FGCOLOR color columns are never registered.
     * getColumnByName returns null for them, and setConfiguration cannot bring them back. The type
     * must be non-null for the substring tests below.
     */
    public void addColumnAsType(VirtualColumn column) {
        if (!column.isVisible()) {
            return;
        }

        if (COLUMN_NAME_BACKGROUND.equalsIgnoreCase(column.getDataField()) || COLUMN_NAME_FOREGROUND.equalsIgnoreCase(column.getDataField())) {
            // colunas de cor não são exibidas no grid
            return;
        }

        String type = column.getType();
        String dataField = column.getDataField();
        String headerText = column.getLabelHeader();

        int width = 0;
        if ("C-F-I".indexOf(type) > -1) {
            column.setAlign(VirtualColumn.ALIGN_RIGHT);
            column.setCellsalign(VirtualColumn.ALIGN_RIGHT);
            width = WIDTH_NUMBER;
        } else if ("M".indexOf(type) > -1) {
            column.setAlign(VirtualColumn.ALIGN_RIGHT);
            column.setCellsalign(VirtualColumn.ALIGN_RIGHT);
            width = WIDTH_NUMBER;
        } else if ("D-T-H".indexOf(type) > -1) {
            column.setAlign(VirtualColumn.ALIGN_CENTER);
            column.setCellsalign(VirtualColumn.ALIGN_CENTER);
            width = WIDTH_DATE;
        } else if ("A".equals(type)) {
            column.setAlign(VirtualColumn.ALIGN_LEFT);
            column.setCellsalign(VirtualColumn.ALIGN_LEFT);
            width = WIDTH_STRING;
        } else if ("E".equals(type)) {
            column.setAlign(VirtualColumn.ALIGN_CENTER);
            column.setCellsalign(VirtualColumn.ALIGN_CENTER);
            width = WIDTH_STRING;
        } else if ("W".equals(type)) {
            column.setAlign(VirtualColumn.ALIGN_LEFT);
            column.setCellsalign(VirtualColumn.ALIGN_CENTER);
            width = WIDTH_WIDGET;
        } else if ("L".equals(type)) {
            column.setAlign(VirtualColumn.ALIGN_CENTER);
            column.setCellsalign(VirtualColumn.ALIGN_CENTER);
            width = WIDTH_FAROL;
        } else {
            column.setAlign(VirtualColumn.ALIGN_LEFT);
            column.setCellsalign(VirtualColumn.ALIGN_LEFT);
            width = WIDTH_STRING;
        }

        // A custom width of 0 means "use the type default". Example: type "D" without a width gets
        // 150, and "L" gets 50.
        if (column.getCustomWidth() == 0) {
            column.setCustomWidth(width);
        }

        // The filter panel is attached only if filtering is enabled when the column is added.
        // setEnableFilterColumn(false) must therefore come before the columns are added.
        if (enableFilterColumn) {
            column.setFilterType("custom");

            column.setCreateFilterPanel(new FilterPanelHandler() {

                @Override
                public void onCreate(String fieldName, Element cell) {
                    createFilterMenu(fieldName, cell);
                }
            });
        }

        // The map is keyed by dataField. A second column with the same field replaces the map
        // entry, but both are pushed onto `columns`.
        columnsByFieldName.put(dataField, column);

        addColumn(column);
    }

    /**
     * Row height is the explicit height plus a 14 px gap, or the font size plus 14 when no height
     * was set. Example: the default font of 12 gives 26, and setRowsHeight(20) gives 34. This is
     * read only when the grid is created.
     */
    private int getRowsHeight() {
        int gap = 14;
        return (rowsHeight > 0 ? rowsHeight + gap : fontSize + gap);
    }

    private void setColumnWidth(String dataField, int width) {
        if (columnsByFieldName.containsKey(dataField)) {
            VirtualColumn col = columnsByFieldName.get(dataField);
            setColumnWidth(col, width);
        }
    }

    /**
     * Every width change, whether from a user drag or a call, immediately persists the whole grid
     * configuration when a GridConfig is set.
     */
    private void setColumnWidth(VirtualColumn col, int width) {
        col.setCustomWidth(width);
        if (gridConfig != null) {
            gridConfig.saveConfigFromGrid(false);
        }
    }

    /**
     * Ao mover uma coluna, a direção será para esquerda ou direita e a quantidade de posição de acordo com o ponto de encaixe
     * 
     * @param oldIndex (int) - Coluna antiga
     * @param newIndex (int) - Nova Coluna
     */
    private void columnMoved(int oldIndex, int newIndex) {
        // This shifts the entries between the two indexes by one and drops the moved column in the
        // gap. Example: [A,B,C,D] moved from 1 to 3 becomes [A,C,D,B], and moved back from 3 to 1
        // becomes [A,B,C,D] again.
        int length = columns.length();
        if (columns != null && length > 0) {

            VirtualColumn column = columns.get(oldIndex);
            if (newIndex > oldIndex) {
                for (int i = oldIndex; i < newIndex; i++) {
                    columns.set(i, columns.get(i + 1));
                }
            } else if (newIndex < oldIndex) {
                for (int i = oldIndex; i > newIndex; i--) {
                    columns.set(i, columns.get(i - 1));
                }
            }

            // Definir no índice correto
            columns.set(newIndex, column);
        }

        // Salvar uma nova ordem...
        if (gridConfig != null) {
            // Every reorder persists the whole grid configuration.
            gridConfig.saveConfigFromGrid(false);
        }
    }

    public void setEnableFilterColumn(boolean enableFilterColumn) {
        this.enableFilterColumn = enableFilterColumn;
    }

    /**
     * Read on every rebind, so it takes effect on the next data update.
     */
    public void showAggregates(boolean show) {
        showAggregates = show;
    }

    /**
     * Used only when the grid is created, as the status bar height with a minimum of 22 px.
     * Example: 0 gives 22, and 40 gives 40.
     */
    public void setAggregatorHeight(int aggregatorHeight) {
        aggregatorCustom = aggregatorHeight;
    }

    private void addColumn(VirtualColumn column) {
        columns.push(column);
    }

    private void setLastSortedDirection(String direction) {
        lastSortedDirection = direction;
    }

    private void setLastSortedColumn(String column) {
        lastSortedColumn = column;
    }

    /**
     * Basicamente constrói o grid, definindo valores padrões e listando todos os eventos possíveis no grid
     */
    private void buildGrid() {

        int width = element.getClientWidth();
        int height = element.getClientHeight();

        String selectionMode = "singlerow";
        if (isMultipleSelection) {
            selectionMode = UserAgentUtils.isMobile() ? "multiplerows" : "multiplerowsextended";
        }

        createGrid(nativeGridID, width, height, selectionMode);
    }

    public void refreshDataprovider() {
        setDataprovider();
        clearSelection();
        selectFirstRow();
    }

    public void updateDataprovider() {
        setDataprovider();
        clearSelection();
        selectFirstRow();
    }

    /**
     * Header decorations are reset while selectedItems still lists the filtered fields, so every
     * filtered column is visited before the map is dropped. Once selectedItems is null,
     * isFiltering() is false and getList() ignores filteredList.
     */
    public void clearUniqueListAndFilters() {
        if (selectedItems != null) {
            for (String fieldName : selectedItems.keySet()) {
                removeFakeFilter(fieldName);
            }
        }
        if (filteredList != null) {
            filteredList = (JsArray<JsGenericData>) JsArray.createArray().cast();
        }
        uniqueListByColumn = null;
        selectedItems = null;
    }

    /**
     * Clique do usuário em uma linha
     * 
     * @param selectionChangeHandler
     */
    public void addSelectionChangeHandler(SelectionChangeHandler selectionChangeHandler) {
        this.selectionChangeHandler = selectionChangeHandler;
    }

    /**
     * This is a debounce: each new selection cancels the pending timer, so only the last row index
     * within 100 ms reaches the handler. Example: rows 3, 4 and 5 selected 30 ms apart notify
     * onChange(5) once, 100 ms after the last.
     */
    private void onSelectionChangeHandler(final int rowIndex) {
        if (this.selectionChangeHandler != null) {
            // debounce: apenas a última seleção em 100ms é notificada
            if (debounceSelection != null) {
                debounceSelection.cancel();
            }

            debounceSelection = new Timer() {

                @Override
                public void run() {
                    VirtualDataGrid.this.selectionChangeHandler.onChange(rowIndex);
                    debounceSelection = null;
                }
            };
            debounceSelection.schedule(100);

        }
    }

    // Clique do usuário em uma linha
    private void onClickHandler(int itemClickedIndex, boolean rightClick) {
        // Row clicks are forwarded only on mobile user agents. On other devices, ClickHandler is
        // never called from here.
        if ((clickHandler != null && UserAgentUtils.isMobile())) {
            this.clickHandler.onClick(itemClickedIndex, rightClick);
        }
    }

    /**
     * Clique do usuário em uma linha
     * 
     * @param clickHandler
     */
    public void addClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void addProviderHandler(ProviderHandler handler) {
        this.providerHandler = handler;
    }

    private void onDoubleClickHandler(int itemDoubleClickedIndex) {
        if (this.doubleClickHandler != null) {
            this.doubleClickHandler.onClick(itemDoubleClickedIndex);
        }
    }

    /**
     * Duplo clique do usuário em uma linha
     * 
     * @param doubleClickHandler
     */
    public void addDoubleClickHandler(DoubleClickHandler doubleClickHandler) {
        this.doubleClickHandler = doubleClickHandler;
    }

    private void onColumnClickHandler(String itemClickedIndex) {
        if (this.columnClickHandler != null) {
            this.columnClickHandler.onClick(itemClickedIndex);
        }
    }

    /**
     * Clique do usuário no cabeçalho
     * 
     * @param columnClickHandler
     */
    public void addColumnClickHandler(ColumnClickHandler columnClickHandler) {
        this.columnClickHandler = columnClickHandler;
    }

    private void onChangeDataprovider(int newLength) {
        if (this.providerHandler != null) {
            this.providerHandler.onChange(newLength);
        }
    }

    private native void resetCacheObjects() /*-{
        if ($wnd.dataAdapters) {
                var dataAdapters = $wnd.dataAdapters;
                for (var prop in dataAdapters) {
                        delete dataAdapters[prop];
                }
        }
    }-*/;

    /**
     * Painel de filtro 
     */
    private void createPopupFilter() {
        this.popupFilter = new PopupColumnFilter();
        this.popupFilter.setPopupColumnFilterHandler(new PopupColumnFilter.PopupColumnFilterHandler() {

            @Override
            public void onFinish(String fieldName, List<CheckListBox.CheckListData> dataList) {

                // The selected values become the field's allow-list. If at least one value is
                // unchecked, the field is filtered, so unchecking every value leaves an empty
                // allow-list and no rows.
                HashMap<String, Object> itensFiltrados = new HashMap<String, Object>();
                if (selectedItems == null) {
                    selectedItems = new HashMap<String, HashMap<String, Object>>();
                }

                boolean filtrouItens = false;
                for (CheckListBox.CheckListData item : dataList) {
                    if (item.isSelected()) {
                        itensFiltrados.put(item.getValue(), null);
                    } else {
                        filtrouItens = true;
                    }
                }

                // Filtrar lista de selecionados
                if (filtrouItens) {
                    selectedItems.put(fieldName, itensFiltrados);
                } else {
                    // Nenhum item desmarcado: remove o filtro atual e a lista de valores da coluna
                    if (selectedItems.containsKey(fieldName)) {
                        selectedItems.remove(fieldName);
                    }
                    uniqueListByColumn.remove(fieldName);

                }

                // Atualizar lista
                updateFilteredList();

                // Header decoration follows the map: applyFakeFilter shows the allow-list size (3
                // values gives "Selecionados [3]"), and removeFakeFilter restores the plain
                // header.
                if (selectedItems != null && selectedItems.containsKey(fieldName)) {
                    applyFakeFilter(fieldName);
                } else {
                    removeFakeFilter(fieldName);
                }
            }

            @Override
            public void onClean() {
                // Clearing resets every column filter, then rebinds the full list and selects the
                // first row.
                clearUniqueListAndFilters();
                updateDataprovider();
            }

            @Override
            public void onCancel(String fieldName) {

                // Sem filtro na coluna: descarta a lista de valores montada para ela
                if (selectedItems == null || !selectedItems.containsKey(fieldName)) {
                    uniqueListByColumn.remove(fieldName);
                }

            }
        });
    }

    @Override
    public IDataGridColumn getColumnByName(String fieldName) {
        return columnsByFieldName.get(fieldName);
    }

    /**
     * Indexes refer to getList(), so the rows come from the filtered list while a filter is
     * active. In single-selection mode, at most one row is returned.
     */
    @Override
    public Set<IGenericData> getSelectedRows() {
        // Mapa com linhas selecionadas
        Set<IGenericData> selRows = new HashSet<IGenericData>();

        // Verifica se é possível selecionar mais de uma linha
        if (isMultipleSelection) {
            // Lista com as linhas selecionadas(index)
            JsArrayNumber selectedIndexes = getSelectedRowIndexes();
            int selectedLength = selectedIndexes.length();
            for (int i = 0; i < selectedLength; i++) {
                selRows.add(getRow((int) selectedIndexes.get(i)));
            }
        } else if (getSelectedRowIndex() > -1) {
            selRows.add(getRow(getSelectedRowIndex()));
        }
        return selRows;
    }

    /**
     * Fazer tratativa necessária do filtro customizado a ser exibido ao usuário
     * 
     * @param dataField
     */
    private void showPopupFilter(String dataField) {
        VirtualColumn column = columnsByFieldName.get(dataField);
        if (column == null) {
            return;
        }
        if (uniqueListByColumn == null) {
            uniqueListByColumn = new HashMap<String, List<CheckListBox.CheckListData>>();
        }

        // The list is built once per field and reused until the filter is removed, a full
        // selection drops it, or clearUniqueListAndFilters runs.
        if (!uniqueListByColumn.containsKey(dataField)) {
            ArrayList<CheckListBox.CheckListData> filterItems = new ArrayList<CheckListBox.CheckListData>();
            HashMap<String, Object> itensByValue = new HashMap<String, Object>();

            JsArray<JsGenericData> list = getList();
            int listLen = list.length();
            for (int i = 0; i < listLen; i++) {
                JsGenericData item = list.get(i);

                String prettyValue = getFormatedValue(column, item, dataField);
                String value = item.getValueAsString(dataField);

                if (!itensByValue.containsKey(value)) {
                    filterItems.add(new CheckListBox.CheckListData(prettyValue, value, true));
                    itensByValue.put(value, null);
                }
            }
            uniqueListByColumn.put(dataField, filterItems);
        }

        // Selecionar itens para lista atual
        if (selectedItems != null && selectedItems.containsKey(dataField)) {
            HashMap<String, Object> selectedItens = selectedItems.get(dataField);
            for (CheckListBox.CheckListData recItem : uniqueListByColumn.get(dataField)) {
                recItem.setSelected(selectedItens.containsKey(recItem.getValue()));
            }
        }

        if (popupFilter == null) {
            createPopupFilter();
        }

        popupFilter.setList(uniqueListByColumn.get(dataField));
        popupFilter.setCustomColumn(column);
        popupFilter.setZIndex(1000002);

        // Centering is deferred until after the current event, so it uses the popup's size after
        // the new list has been set.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                popupFilter.center();
            }
        });
    }

    /**
     * This is reached from the header clear icon. It requires both uniqueListByColumn and
     * selectedItems to be non-null, and the rebind at the end also resets the selection.
     */
    private void removeFilter(String dataField) {
        uniqueListByColumn.remove(dataField);
        selectedItems.remove(dataField);
        removeFakeFilter(dataField);
        updateFilteredList();
    }

    /**
     * Recomputed from the full dataProvider each time, so removing one field's filter brings its
     * rows back. Filters on different fields combine as AND. A row passes a field when the string
     * form of its value is in that field's selected set. Example: A in {x} and B in {1,2} keep
     * only rows with A = x and B being 1 or 2. selectedItems must be non-null here.
     */
    private void updateFilteredList() {
        filteredList = dataProvider;
        for (String fieldName : selectedItems.keySet()) {
            HashMap<String, Object> itensFiltradosByField = selectedItems.get(fieldName);
            JsArray<JsGenericData> tmpfilteredList = (JsArray<JsGenericData>) JavaScriptObject.createArray().cast();

            int filterLen = filteredList.length();
            for (int i = 0; i < filterLen; i++) {
                JsGenericData item = filteredList.get(i);
                if (itensFiltradosByField.containsKey(item.getValueAsString(fieldName))) {
                    tmpfilteredList.push(item);
                }
            }

            filteredList = tmpfilteredList;
        }

        // Rebinding also clears the selection and selects the first row of the filtered list.
        updateDataprovider();
    }

    /**
     * &lt; and &gt; are turned back into < and > for display. Values that StringUtils.isEmpty
     * reports as empty show as "(Vazio)", and the column formatter is applied only to the rest.
     */
    private String getFormatedValue(VirtualColumn column, JsGenericData item, String fieldName) {
        String value = item.getValueAsString(fieldName);

        if (isNotEmpty(value)) {
            value = value.replace("&lt;", "<").replace("&gt;", ">");
        }

        if (StringUtils.isEmpty(value)) {
            value = "(Vazio)";
        } else {
            CellValueFormatter formatter = column.getCellValueFormatter();

            if (formatter != null) {
                value = formatter.format(fieldName, value);
            }
        }
        return value;
    }

    /**
     * Whitespace-only values count as empty. Example: "  " gives false, and " a " gives true.
     */
    public static boolean isNotEmpty(final Object s) {
        if (s == null) {
            return false;
        } else {
            return getEmptyAsNull(s.toString()) != null;
        }
    }

    /**
     * Returns the trimmed text, or null when it is null, empty or whitespace only. Example: " a "
     * gives "a".
     */
    public static String getEmptyAsNull(final String s) {
        if (s == null || s.length() == 0) {
            return null;
        } else {
            final String trimed = s.trim();
            return trimed.length() == 0 ? null : trimed;
        }
    }

    /**
     * Indica se o grid aplicou algum filtro
     * 
     * @return boolean
     */
    public boolean isFiltering() {
        return selectedItems != null && !selectedItems.isEmpty();
    }

    /**
     * Writes the filter header markup into the given header cell and wires its two icons to this
     * column's dataField. The box height follows the font size current at this moment.
     */
    private native void createFilterMenu(String dataField, Element cell) /*-{
        var $this = this;
    
        var buffer;
        var currentColumnId;
        var fieldToDelete;
        var deleteItem;
        var addFilterPanel;
        var $allValuesCheckbox;
        var fontSize = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::fontSize;
    
        buffer = ""
                + "    <div id='cellIdFilter' style='margin: 4px 0 0 3px; height: " + fontSize + "px; max-height: " + fontSize + "px';>"
                + "        <div class=filterName></div>"
                + "        <div class=filterIcon>"
                + "            <span class='filterShowPopup filterIconSpan' title='Clique aqui para dar inicio a filtragem'> </span>"
                + "        </div>"
                + "        <div class=filterActiveIcon>"
                + "            <span class='filterIconSpan filterAtived' title='Clique aqui para limpar o filtro'></span>"
                + "        </div>"
                + "     </div>"
                + "";
        
        currentColumnId = "#" + cell.id;
        addFilterPanel = $wnd.$(currentColumnId);
        addFilterPanel.html(buffer);
        
        fieldToDelete = addFilterPanel.parent().prev().prev().prev().find("#cellIdFilter");
        fieldToDelete.remove();
        
        deleteItem = $wnd.$(currentColumnId + " .filterActiveIcon");
        $allValuesCheckbox = deleteItem.children('span:first');
    
        $allValuesCheckbox.click(function(event) {
            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::removeFilter(Ljava/lang/String;)(dataField);
            return false;
        });

        $wnd.$(currentColumnId + " .filterShowPopup").click(function() {
            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::showPopupFilter(Ljava/lang/String;)(dataField);
        });
    }-*/;

    /**
     * Método para atualizar o tamanho do Grid
     * 
     * @param width
     * @param height
     */
    private native void updateSize(int width, int height) /*-{
                var $this = this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid({width: width, height: height});
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::updateBoundData()();
                
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('endupdate');
    }-*/;

    private void refreshRenderRows() {
        updateBoundData("data");
    }

    private void updateBoundData() {
        updateBoundData(null);
    }

    /**
     * A non-empty dataType string refreshes only the cells, as refreshRenderRows does. Anything
     * else, including null, re-binds the whole source. The aggregates row is shown before the
     * rebind and hidden again afterwards unless showAggregates is set. Errors from showaggregates
     * and hideaggregates are ignored so the rebind still runs.
     */
    private native void updateBoundData(String dataType)/*-{
               
               var $this = this;
               var $jqxGrid = $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID);
               var aggregator = [];
               
               var height = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::showAggregates ? 'auto' : 0;
               
               try {
                       $jqxGrid.jqxGrid('showaggregates');
               } catch(err) {
               }
               
               $jqxGrid.jqxGrid({
                       aggregates:[aggregator],
                       aggregatesheight: height
               });
    
            if(typeof dataType === 'string' && dataType.length) {
                   $jqxGrid.jqxGrid('updatebounddata', 'cells');
            } else {
                   $jqxGrid.jqxGrid('updatebounddata');
            }        
               try {
                       if (!$this.@br.com.obratia.user.client.ui.VirtualDataGrid::showAggregates) {
                               $jqxGrid.jqxGrid('hideaggregates');
                       }
               } catch(err) {
               }
    }-*/;

    // Atualização das colunas do grid nativo JQX
    public void externalRedrawColumns() {
    	this.redrawColumns();
    }

    /**
     * Order matters: rebind, push the rebuilt column definitions, autorefresh, bind a fresh
     * source, then end the batch update and refresh.
     */
    private native void redrawColumns()/*-{
               
               var $this = this;
               
               var objectNative = $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID);
               $this.@br.com.obratia.user.client.ui.VirtualDataGrid::updateBoundData()();
               $this.@br.com.obratia.user.client.ui.VirtualDataGrid::setColumns()();
               objectNative.jqxGrid('autorefresh'); 
               $this.@br.com.obratia.user.client.ui.VirtualDataGrid::setDataprovider()();
               
               objectNative.jqxGrid('endupdate');
               objectNative.jqxGrid('refresh');
       }-*/;

    /**
     * The source is getList(), so while a column filter is active only the filtered rows are
     * bound. dataProviderLength always counts the unfiltered list, while ProviderHandler receives
     * the bound length. Example: 100 rows with a filter leaving 10 gives dataProviderLength 100
     * and onChange(10).
     */
    private native void setDataprovider()/*-{
                var $this = this;
                
                var source = {
                    localdata: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getList()(),
                    datafields: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getDataFields()(),
                    datatype: "array"
                };
                
                var adapter = new $wnd.$.jqx.dataAdapter(source, {
                    loadError: function (jqXHR, status, error) {
                        $wnd.$($doc).trigger("dataLoadError", [error]);
                    },
                    beforeLoadComplete: function(records) {
                        // Grid ainda não renderizado: renderizar ao receber os primeiros registros
                        if (!$this.@br.com.obratia.user.client.ui.VirtualDataGrid::rendered){
                                if (records.length > 0) {
                                        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::render()();
                                }
                        }
                    } 
                });
           var data = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::dataProvider;
           $this.@br.com.obratia.user.client.ui.VirtualDataGrid::dataProviderLength = data ? data.length : 0;
           $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onChangeDataprovider(I)(source.localdata.length);
           
           $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid({ source: adapter, aggregatesheight: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::showAggregates ? "auto" : "0" });
    }-*/;

    /** Campos da fonte de dados, como a jqxGrid os gera da primeira linha; colunas C/F/I/M como número, para ordenar por valor */
    private native JavaScriptObject getDataFields() /*-{
        var list = this.@br.com.obratia.user.client.ui.VirtualDataGrid::getList()(), fields = [];
        for (var name in list.length > 0 ? list[0] : {}) {
            var type = this.@br.com.obratia.user.client.ui.VirtualDataGrid::getType(Ljava/lang/String;)(name);
            fields.push({name: name, type: type == "S" || type == "D" ? $wnd.$.type(list[0][name]) : "number"});
        }
        return fields;
    }-*/;

    private native JsArrayNumber getSelectedRowIndexes()/*-{
        var $this = this;
            
        return $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('getselectedrowindexes');
    }-*/;

    /**
     * The remembered sort column and direction are cleared to null before jqxGrid drops its own
     * sort.
     */
    private native void removeSort() /*-{
          var $this	= this, $ = $wnd.$;
        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedColumn = null;
        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedDirection = null;
    
        $ ($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('refresh');
        $ ($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid ('removesort');
    }-*/;

    /**
     * This returns the first index jqxGrid reports, or -1 when nothing is selected.
     */
    public native int getSelectedRowIndex()/*-{
                var $this = this, $ = $wnd.$;
    
                var selected = $ ($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('getselectedrowindexes');
                return (selected && selected.length) ? selected[0] : -1;
    }-*/;
    
    // Seleciona a primeira linha do grid nativo JQX
    public void selectFirstRow() {
        // This selects index 0 even when the list is empty. It is skipped entirely after
        // disabeFirstRowSelection().
        if (enableFirstRowSelection) {
            selectRow(0);
        }
    }

    public native void clearSelection() /*-{
                var $this	= this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('clearselection');
    }-*/;

    public native void clearColumnSelection() /*-{
                var $this	= this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('clearselection');
    }-*/;

    public native void selectRow(int rowIndex) /*-{
                var $this = this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('selectrow', rowIndex);
    }-*/;
    
    // Marca a primeira célula do grid nativo JQX como selecionada
    public native void markFirstColumnAsSelected()  /*-{
            var isFirst = $wnd.$('.jqx-cell')[0];
    
            $wnd.$(isFirst).addClass('isSelected');
    }-*/;

    public native void updateColumnProperty(String property, Object value) /*-{
                var $this = this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('updatecolumnproperty', property, value);
    }-*/;

    // Visibilidade das colunas
    public native void showColumn(String dataField)/*-{
                var $this = this;
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('showcolumn', dataField);
    }-*/;

    public native void hideColumn(String dataField)/*-{
               var $this = this;
               $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('hidecolumn', dataField);
    }-*/;

    /**
     * The column must be registered under fieldName and have an entry in selectedItems, whose size
     * becomes the header label.
     */
    private native void applyFakeFilter(String fieldName) /*-{
        var $this = this;
    
        var fieldToDelete;
    
        var currentColumnId = '#' + $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnByName(Ljava/lang/String;)(fieldName).@br.com.obratia.user.client.ui.VirtualColumn::getId()();
    
        $wnd.$(currentColumnId).find('.jqx-grid-column-menubutton').addClass('jqx-fakefilter');
        $wnd.$(currentColumnId).find('.jqx-grid-column-menubutton').addClass('filterActive');
    
        $wnd.$(currentColumnId + " .filterShowPopup").hide();
        $wnd.$(currentColumnId + " .filterAtived").show();
        $wnd.$(currentColumnId + " .filterName").css('white-space', 'initial');
    
        fieldToDelete = $wnd.$(currentColumnId + " .filterName");
        fieldToDelete.text("Selecionados [" + $this.@br.com.obratia.user.client.ui.VirtualDataGrid::selectedItems.@java.util.Map::get(Ljava/lang/Object;)(fieldName).@java.util.HashMap::size()() + "]");
    }-*/;

    /**
     * hasFilter is true when the field has no entry in selectedItems. In that case the label reads
     * "Filtro"; otherwise it is emptied.
     */
    private native void removeFakeFilter(String fieldName) /*-{
        var $this = this;
    
        var selectedItems = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::selectedItems;
        var hasFilter = selectedItems == null
                || !selectedItems.@java.util.HashMap::containsKey(Ljava/lang/Object;)(fieldName);
    
        var fieldToDelete;
    
        var currentColumnId = '#' + $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnByName(Ljava/lang/String;)(fieldName).@br.com.obratia.user.client.ui.VirtualColumn::getId()();
    
        $wnd.$(currentColumnId).find('.jqx-grid-column-menubutton').removeClass('jqx-fakefilter');
        $wnd.$(currentColumnId).find('.jqx-grid-column-menubutton').removeClass('filterActive');
    
        $wnd.$(currentColumnId + " .filterAtived").hide();
        $wnd.$(currentColumnId + " .filterShowPopup").show();
        $wnd.$(currentColumnId + " .filterName").css('white-space', 'nowrap');
    
        fieldToDelete = $wnd.$(currentColumnId + " .filterName");
        fieldToDelete.text(hasFilter ? "Filtro" : "");
    }-*/;

    private String getType(String dataField) {
        IDataGridColumn col = columnsByFieldName.get(dataField);
        return getType(col);
    }

    /**
     * Types map as follows: "M" to TYPE_MONEY, any of C/F/I to TYPE_NUMBER, any of D/T/H to
     * TYPE_DATE, and everything else to TYPE_STRING, including A, E, W, L and a null column. "M"
     * is tested first. Matching is by substring of the pattern strings, and a null type throws.
     */
    private String getType(IDataGridColumn col) {
        if (col != null) {
            String type = col.getType();

            if ("M".indexOf(type) > -1) {
                return TYPE_MONEY;
            }
            if ("C-F-I".indexOf(type) > -1) {
                return TYPE_NUMBER;
            }
            if ("D-T-H".indexOf(type) > -1) {
                return TYPE_DATE;
            }
        }

        return TYPE_STRING;
    }

    private String getLocale() {
        return LocaleInfo.getCurrentLocale().getLocaleName();
    }

    /**
     * Builds the jqxGrid column definitions from `columns` in display order. When the row-id
     * column is enabled, the final order is row-id column, then every pinned column, then the
     * rest. When it is disabled, pinned columns stay where they are. The array is also returned
     * because createGrid needs it before the grid exists.
     */
    private native JavaScriptObject setColumns() /*-{
        var $this = this;
        var columns = [];
        for (var i = 0; i < $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnCount()(); i++) (function (col) { // uma closure por coluna: os renderizadores guardam a sua
    
            var label = col != null ?  col.@br.com.obratia.user.client.ui.VirtualColumn::getLabelHeader()() : "";
            
            var newColumn = {
                text: label,
                dataField: col.@br.com.obratia.user.client.ui.VirtualColumn::getDataField()(),
                columnType: "template",
                columntype: col.@br.com.obratia.user.client.ui.VirtualColumn::getColumnType()(),
                width: col.@br.com.obratia.user.client.ui.VirtualColumn::getCustomWidth()(),
                minwidth: col.@br.com.obratia.user.client.ui.VirtualColumn::getMinWidth()(),
                cellsalign: col.@br.com.obratia.user.client.ui.VirtualColumn::getCellsalign()(),
                align: col.@br.com.obratia.user.client.ui.VirtualColumn::getAlign()(),
                editable: col.@br.com.obratia.user.client.ui.VirtualColumn::getEditable()(),
                hideable: col.@br.com.obratia.user.client.ui.VirtualColumn::getHideable()(),
                hidden: col.@br.com.obratia.user.client.ui.VirtualColumn::getHidden()(),
                frozen: col.@br.com.obratia.user.client.ui.VirtualColumn::getFrozen()(),
                sortable: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::sortable ? col.@br.com.obratia.user.client.ui.VirtualColumn::getSortable()(): false,
                resizable: col.@br.com.obratia.user.client.ui.VirtualColumn::getResizable()(),
                draggable: col.@br.com.obratia.user.client.ui.VirtualColumn::getDraggable()(),
                renderer: function(columnHeaderText) {
                    return "<div style='text-overflow: ellipsis; overflow: hidden; padding-bottom: 2px; padding-left:3px; padding-right:3px; text-align: left; margin-top: 4px; height: 100%;'>" + columnHeaderText + '</div>';
                },
                formatter: function (value, id, dataField, rowData) {
                    if (value) {
                        return value.changedValue;
                    } 
    
                    return value;
                },
                cellsrenderer: function (row, column, value, defaultHTML) {
                    return col.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellRenderer(Ljava/lang/String;Ljava/lang/Object;I)(defaultHTML, value, row);
                },
                cellvaluechanging : function (row, column, columntype, oldvalue, newvalue) {
                        var points = column.split(".");
                        var dataField = points[points.length - 1];
                    return col.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellValueFormatter(Ljava/lang/String;Ljava/lang/String;)(dataField, newvalue ? newvalue : oldvalue);
                }
            };
    
            newColumn.pinned = col.@br.com.obratia.user.client.ui.VirtualColumn::isPinned()();
    
            if (col.@br.com.obratia.user.client.ui.VirtualColumn::getTooltip()() != null && col.@br.com.obratia.user.client.ui.VirtualColumn::getTooltip()() != "") {
                newColumn = $wnd.$.extend(newColumn, {
                    'headertooltiptext' : col.@br.com.obratia.user.client.ui.VirtualColumn::getTooltip()()
                });
            }

            if (col.@br.com.obratia.user.client.ui.VirtualColumn::useAggregates()()) {
                newColumn = $wnd.$.extend(newColumn, {
                    aggregates: ['sum'],
                    aggregatesrenderer: function (aggregates) {
                        return col.@br.com.obratia.user.client.ui.VirtualColumn::renderAggregates(Lcom/google/gwt/core/client/JavaScriptObject;)(aggregates);
                    }
                });
            }
    
            var columnType = col.@br.com.obratia.user.client.ui.VirtualColumn::getType()();
            if (columnType == "S" && (col.@br.com.obratia.user.client.ui.VirtualColumn::getFilterType()() == "custom")) {
                newColumn = $wnd.$.extend(newColumn, {
                    filtertype: "custom",
                    createfilterpanel: function(datafield, filterPanel) {
                        col.@br.com.obratia.user.client.ui.VirtualColumn::createFilterPanel(Ljava/lang/String;Lcom/google/gwt/dom/client/Element;)(datafield, filterPanel);
                    }
                });
            }
                
    
                var loadingFilterPanel = col.@br.com.obratia.user.client.ui.VirtualColumn::loadingFilterPanel()();
    
                if (loadingFilterPanel != null) {
                    newColumn = $wnd.$.extend(newColumn, {
                    loadingfilterpanel:loadingFilterPanel 
                });
            }
    
            if (col.@br.com.obratia.user.client.ui.VirtualColumn::getOnCreateFilterEditor()() != null)
                newColumn = $wnd.$.extend(newColumn, {
                    createfilterwidget: function (element, widget) {
                            col.@br.com.obratia.user.client.ui.VirtualColumn::getOnCreateFilterEditor()()(element, widget);
                        }
                    });
    
            if (col.@br.com.obratia.user.client.ui.VirtualColumn::getOnCreateFilterEditor()() != null)
                newColumn = $wnd.$.extend(newColumn, {
                initizlizefilterpanel: function (element, widget) {
                                    col.@br.com.obratia.user.client.ui.VirtualColumn::getOnInitFilterEditor()()(element, widget);
                    }
                });
    
            newColumn = $wnd.$.extend(newColumn, {
                cellbeginedit: function (row, datafield, columntype, value) {
                    return col.@br.com.obratia.user.client.ui.VirtualColumn::onEditorWillActivate(ILjava/lang/String;Ljava/lang/String;Ljava/lang/Object;)(row, datafield, columntype, value);
                }
            });
    
            newColumn = $wnd.$.extend(newColumn, {
                createeditor: function (element, widget, datafield, value, rowData) {
    
                    // Caso existe outro editor aberto e um novo for ser aberto, feche o atual
                    setTimeout(function () {
                        var previousEditor = $wnd.$($wnd.$('#' + element.id + ' tr.jqx-grid-cell-selected').siblings('tr.jqx-grid-cell-selected')[0]).find('.jqx-disableselect.jqx-dropdownlist-item-focus');
    
                        if (previousEditor != undefined && previousEditor.length > 0) {
                            $wnd.$(':focus').blur();
                        }
                    }, 1);
    
                    // Caso exista o botão de sort
                    setTimeout(function () {
                        var removeSortButtons = $wnd.$('div[role="dialog"] div[role="row"]:nth(2), div[role="dialog"] div[role="row"]:nth(4)');
    
                        if (removeSortButtons != undefined) {
    
                            for (var index = 0; index < removeSortButtons.length; index++) {
                                 $wnd.$(removeSortButtons[index]).remove();
                            }
                        }
                     }, 1);
    
                    col.@br.com.obratia.user.client.ui.VirtualColumn::getOnCreateEditor(Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Ljava/lang/Object;Lcom/google/gwt/core/client/JavaScriptObject;)(element, widget, datafield, value, rowData);
                } 
            });
    
            newColumn = $wnd.$.extend(newColumn, {
                initeditor: function (element, widget, datafield, value, rowData) {
                    return col.@br.com.obratia.user.client.ui.VirtualColumn::getOnCreateEditor(Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Ljava/lang/Object;Lcom/google/gwt/core/client/JavaScriptObject;)(element, widget, datafield, value, rowData);
                }
            });
    
            newColumn = $wnd.$.extend(newColumn, {
                geteditorvalue: function (column, newValue, editor) {
                    return col.@br.com.obratia.user.client.ui.VirtualColumn::getEditorValue(Ljava/lang/Object;Ljava/lang/Object;Lcom/google/gwt/core/client/JavaScriptObject;)(column, newValue, editor);
                }
            });

    
            if (columnType == "TS") {
                newColumn = $wnd.$.extend(newColumn, { 
                    cellsformat:"yyyy-MM-dd hh:mm:ss" 
                });
            } else if (columnType == "T") {
                newColumn = $wnd.$.extend(newColumn, { 
                    cellsformat:"yyyy-MM-dd 00:00:00" 
                });
            }
    
            var editorClassAttribute = col.@br.com.obratia.user.client.ui.VirtualColumn::getEditorClass()();
            var createColumnWidget = col.@br.com.obratia.user.client.ui.VirtualColumn::getCreateColumnWidget()();
    
            if (createColumnWidget) {
    
                switch (createColumnWidget) {
                    case "detail":
                        newColumn = $wnd.$.extend(newColumn, { 
                            columntype: "template",
                            cellsrenderer: function(row, datafield, value) {return value.icon;}
                        });
                        break;
                }
    
            } else if (editorClassAttribute) {
    
                switch (editorClassAttribute) {
                    case "usercashcardedit":
                        var chevronImg = "<img style='width: 16px; height: 16px; float: right; margin: 1px;' src='" + @br.com.obratia.user.util.ImageUtils::getIMG_CHEVRON()() + "'/>";
                        newColumn = $wnd.$.extend(newColumn, {
                            columntype: "template",
                            formatter: null,
                            cellsrenderer: function (row, datafield, value) {return (value && value.changedValue) ? value.changedValue + chevronImg : value;}
                        });
                        break;
                    case "checkboxtable":
                        newColumn = $wnd.$.extend(newColumn, {
                            columntype: "checkbox",
                            cellsrenderer: function(row, datafield, value) {return (value) ? true : false;}
                        });
                        break;
                    default:
                        break;
                }
    
            }
    
            columns.push(newColumn);
        })($this.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnByIndex(I)(i));
    
            var $jqxGrid = $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID);
                var element = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getRowIdColumn()();
            
                if (element != null) {
                    columns.pinnedcolumns = [];
    
               
            columns.forEach(function(column) {
                if (column && column.pinned) {
                    columns.pinnedcolumns = columns.pinnedcolumns.concat([
                            column
                        ]);
                }
            });
    
            var pinnedColumns = columns.pinnedcolumns;
            columns = $wnd.$.grep(columns, function(column) {
                return !column.pinned;
            });
    
            columns = [{
                text: " ",
                dataField: element.@br.com.obratia.user.client.ui.VirtualColumn::getDataField()(),
                columnType: "template",
                columntype: element.@br.com.obratia.user.client.ui.VirtualColumn::getColumnType()(),
                width: element.@br.com.obratia.user.client.ui.VirtualColumn::getCustomWidth()(),
                minwidth: element.@br.com.obratia.user.client.ui.VirtualColumn::getMinWidth()(),
                pinned: element.@br.com.obratia.user.client.ui.VirtualColumn::getPinned()(),
                cellsalign: element.@br.com.obratia.user.client.ui.VirtualColumn::getCellsalign()(),
                align: element.@br.com.obratia.user.client.ui.VirtualColumn::getAlign()(),
                editable: element.@br.com.obratia.user.client.ui.VirtualColumn::getEditable()(),
                hideable: element.@br.com.obratia.user.client.ui.VirtualColumn::getHideable()(),
                hidden: element.@br.com.obratia.user.client.ui.VirtualColumn::getHidden()(),
                frozen: element.@br.com.obratia.user.client.ui.VirtualColumn::getFrozen()(),
                sortable: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::sortable ? element.@br.com.obratia.user.client.ui.VirtualColumn::getSortable()() : false,
                resizable: element.@br.com.obratia.user.client.ui.VirtualColumn::getResizable()(),
                draggable: element.@br.com.obratia.user.client.ui.VirtualColumn::getDraggable()(),
                renderer: function(columnHeaderText) {
                    return "<div style='text-overflow: ellipsis; overflow: hidden; padding-bottom: 2px; padding-left:3px; padding-right:3px; text-align: left; margin-top: 4px; height: 100%;'>" + columnHeaderText + '</div>';
                },
                formatter: function (value, id, dataField, rowData) {
                    if (value) {
                        return value.changedValue;
                    } 
    
                    return value;
                },
                cellsrenderer: function (row, column, value, defaultHTML) {
                    return element.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellRenderer(Ljava/lang/String;Ljava/lang/Object;I)(defaultHTML, value, row);
                },
                cellvaluechanging : function (row, column, columntype, oldvalue, newvalue) {
                    var points = column.split(".");
                    var dataField = points[points.length - 1];
                    return element.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellValueFormatter(Ljava/lang/String;Ljava/lang/String;)(dataField, newvalue);
                }
            }].concat(pinnedColumns, columns);
            
        } else {
            columns.pinnedcolumns = [];
        }
    
        // Na criação (createGrid) a jqxGrid ainda não existe: as colunas vão junto com as demais opções
        if ($wnd.$.data($jqxGrid[0], 'jqxGrid')) $jqxGrid.jqxGrid({
            columns: columns
        });
        return columns;
    }-*/;

    /**
     * Created lazily on first use and reused afterwards. It is null only if disableRowIdColumn()
     * ran before that first call. It is not registered in columnsByFieldName, so
     * getColumnByName(COLUMN_NAME_ROWID) returns null.
     */
    private VirtualColumn getRowIdColumn() {
        if (rowIdcolumn == null && enableRowIdColumn) {
            rowIdcolumn = VirtualColumn.get(this);
            rowIdcolumn.setSortable(false);
            rowIdcolumn.setFilterable(false);
            rowIdcolumn.setDraggable(false);
            rowIdcolumn.setResizable(false);
            rowIdcolumn.setPinned(true);

            rowIdcolumn.setDataField(COLUMN_NAME_ROWID);
            rowIdcolumn.setType("I");
            rowIdcolumn.setLabelHeader(" ");
            rowIdcolumn.setCellsalign(VirtualColumn.ALIGN_RIGHT);
            rowIdcolumn.setCustomWidth(50);
        }
        return rowIdcolumn;
    }

    /**
     * Cria o Grid
     * 
     * Usando tradução em português de brasileiro
     * 
     * @param id
     * @param width
     * @param height
     * @param selectionmode
     * 
     */
    private native void createGrid(String id, int width, int height, String selectionmode) /*-{
        var $this = this;
                
                var aggregator = [];
                var me = this;
                var source = {
                    localdata: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getList()(),
                    datafields: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getDataFields()(),
                    datatype: "array"
                };
        
            // Propriedades próprias do grid (aggregates, aggregatesheight...) convivem com as da jqxGrid
            $wnd.$.jqx.propertySetterValidation = false;
            $wnd.$.jqx.dataFormat.formatdate ("d", 'br');
        
            var columns = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::setColumns()();
        
            var myTheme = "dark";
            var localeBR = @br.com.obratia.user.util.ApplicationConfig::getNativeLocaleBR()();
    
            if (columns != undefined && columns.pinnedcolumns != undefined && columns.pinnedcolumns.length > 0) {
                columns.pinnedcolumns = [];
            }

            $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid({
                width: width,
                height: height,
                source: source,
                altrows: false,
                rowsheight: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getRowsHeight()(),
                columns: columns,
                columnresize: true,
                sortable: false,
                pageable: false,
                columnsresize: true,
                columnsreorder: true,
                selectionmode: selectionmode,
                autoshowcolumnsmenubutton: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::enableFilterColumn,
                localization: localeBR,
                theme: myTheme,
                showToolbar: false,
                virtualmode: false,
                showfilterrow: false,
                filterable: $this.@br.com.obratia.user.client.ui.VirtualDataGrid::enableFilterColumn,
                showaggregates: true,
                showdefaultloadelement: false,
                aggregates: [aggregator],
                aggregatesheight: "0",
                showstatusbar: true,
                pagesizeoptions: ['100', '250', '500', '1000'],
                statusbarheight: Math.max(22, $this.@br.com.obratia.user.client.ui.VirtualDataGrid::aggregatorCustom),
                showpinnedcolumnbackground: false,
                showheader: true,
                enableanimations: false,
                ready: function () {
                    $this.@br.com.obratia.user.client.ui.VirtualDataGrid::selectFirstRow()();
                    $this.@br.com.obratia.user.client.ui.VirtualDataGrid::markFirstColumnAsSelected()();  
                }, 
                groupable: false,
                showsortmenuitems: false,
                closeablegroups: false
            });
    
            $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).bind("bindingcomplete", function (event) {          
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::markFirstColumnAsSelected()();
            });
    
            if ($this.@br.com.obratia.user.client.ui.VirtualDataGrid::sortable) {
        
                var key;
                var isSortEventTriggered = false;
                var cachedSortState = {};
                var sortToggleStates = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::sortToggleStates;
        
                if ($this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedColumn != "" || $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedDirection != "") {
                    key = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedColumn;
                    cachedSortState[key] = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedDirection;
                }
    
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid({sortable : true});

                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('sort', function (event) {
                    if (event.args != null) {
                        me.@br.com.obratia.user.client.ui.VirtualDataGrid::setLastSortedDirection(Ljava/lang/String;)(event.args.sortinformation.sortdirection.ascending ? 'asc' : event.args.sortinformation.sortdirection.descending ? 'desc' : '');
                        me.@br.com.obratia.user.client.ui.VirtualDataGrid::setLastSortedColumn(Ljava/lang/String;)(event.args.sortinformation.sortcolumn);
                        isSortEventTriggered = true;
                    } else {
                        me.@br.com.obratia.user.client.ui.VirtualDataGrid::setLastSortedDirection(Ljava/lang/String;)('');
                        me.@br.com.obratia.user.client.ui.VirtualDataGrid::setLastSortedColumn(Ljava/lang/String;)('');
                    }
                });
    
                $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('bindingcomplete', function (event) {           
                    if (isSortEventTriggered) {
                        key = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedColumn;
                        cachedSortState[key] = $this.@br.com.obratia.user.client.ui.VirtualDataGrid::lastSortedDirection;
                        isSortEventTriggered = false;
                    }
                    if (key != null) { // a nova fonte (filtro, maximizar) perdeu a ordenação: ordenar de novo
        
                        var sortInfo = $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('getsortinformation');
                        var sortDirection = sortInfo.sortdirection;
                        var sortColumn = sortInfo.sortcolumn;
                        var change;

                        // Marca a coluna da última ordenação para comparar com a ordenação atual
                        var currentColumnActive = '#' + $this.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnByName(Ljava/lang/String;)(key).@br.com.obratia.user.client.ui.VirtualColumn::getId()();
    
                        $wnd.$(currentColumnActive).find('.sorticon').addClass('isSortedLast');
    
                        if (key && (sortColumn != key || sortDirection == null)) {
                            change = sortToggleStates + (sortDirection == null) - 1;
                        }
                        change = cachedSortState[key] == 'asc' ? 2 : cachedSortState[key] == 'desc' ? 1 : 0;
                        
                        if (sortColumn != key || sortDirection == null) {
        
                            var delay = 0;
                            var forceCurrentSort = false;
        
                            setTimeout(function () {
                                if (forceCurrentSort && key) { // Forçar.
                                    change = sortToggleStates + (sortDirection == null) - 1;
                                    forceCurrentSort = false;
                                    $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('sortby', key, change > 0 ? (change > 1 ? 'asc' : 'desc'): null);
                                }
        
                                var isAllowSort = false;
        
                                if ($wnd.$('div .isSortedLast')[0] !== undefined) {
                                    var sortFound = cachedSortState[key] || null; // guardado pelo campo da coluna marcada, não pelo texto do cabeçalho
        
                                    if ((sortFound !== undefined) && sortFound !== null && !(sortFound == "" || sortFound == "null" || sortFound == null)) {
                                        isAllowSort = true;
                                    }
                                }
        
                                if (!isAllowSort) {
        
                                    forceCurrentSort = true;
    
                                    var lastColumnActive = '#' + me.@br.com.obratia.user.client.ui.VirtualDataGrid::getColumnByName(Ljava/lang/String;)(sortColumn).@br.com.obratia.user.client.ui.VirtualColumn::getId()();
            
                                    $wnd.$(lastColumnActive).find('.jqx-grid-column-sort-indicator').removeClass('isSortedFor');
                                    $wnd.$(lastColumnActive).find('.jqx-grid-column-sort-indicator').removeClass('isSortedBack');
    
                                    delay = 300;
                                } else if (key) {
                                    $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid('sortby', key, change > 0 ? (change > 1 ? 'asc' : 'desc'): null);
                                }
                            }, delay);
                        }
                    } else {
                        $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).jqxGrid({sortable : true});
                    }
                });
            }
            
    
            $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('rowselect', function (event) {
                if (selectionmode != "checkbox") {
                    if (!event.args) return;
                    var rightClick = !!(event.originalEvent && event.originalEvent.args && event.originalEvent.args.which === 3);
                    
                    if (selectionmode == "singlerow") {
                        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onClickHandler(IZ)(event.args.rowindex, rightClick);
                    }
                    
                    if (event.args.rowindex !== undefined) {                        
                        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onSelectionChangeHandler(I)(event.args.rowindex);
                        $this.@br.com.obratia.user.client.ui.VirtualDataGrid::markFirstColumnAsSelected()();
                        if (selectionmode == "multiplerowsextended") {
                            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onClickHandler(IZ)(event.args.rowindex, rightClick);
                        }
                    }
                } else {
                    $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onDoubleClickHandler(I)(event.args.rowindex);
                }                
            });
    
        $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('rowdoubleclick', function (event) {
            if (selectionmode != "checkbox") {
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::onDoubleClickHandler(I)(event.args.rowindex);
            }
        });

        $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('filter', function (event) {
            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::updateBoundData()();
            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::markFirstColumnAsSelected()();
        });
    
            $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('columnreordered', function (event) {
            $this.@br.com.obratia.user.client.ui.VirtualDataGrid::columnMoved(II)(Number(event.args.columnindex), Number(event.args.newindex));
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::updateBoundData()();
        });
    
        $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('columnresized', function (event) { 
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::setColumnWidth(Ljava/lang/String;I)(String(event.args.datafield), parseInt(String(event.args.newwidth)));
                $this.@br.com.obratia.user.client.ui.VirtualDataGrid::updateBoundData()();
        });
    
        $wnd.$($this.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID).on('cellvaluechanged', function (event) {
                $wnd.Globalize.culture(localeBR);
    
        });
    }-*/;

    public void onResize() {
        if (!rendered) {
            return;
        }
        int oldWidth = element.getOffsetWidth();
        int oldHeight = element.getOffsetHeight();
        setSize("100%", "100%"); // a jqxGrid fixa o tamanho em px: medir o espaço do pai
        int width = element.getOffsetWidth();
        int newHeight = element.getOffsetHeight();

        if (width != oldWidth || newHeight != oldHeight) { // o mesmo espaço: refeita, a jqxGrid rolaria até o fim
            updateSize(width, newHeight);
        }
    }

    /**
     * Read only when the grid is built. Multiple selection uses "multiplerows" on mobile and
     * "multiplerowsextended" elsewhere.
     */
    public void setMultipleSelection(boolean multipleSelection) {
        isMultipleSelection = multipleSelection;
    }

    public void setList(JsArray<JsGenericData> valueList) {
        if (valueList != null && valueList.length() > 0) {
            JsGenericData data = valueList.get(0);
            // Only the first row is checked for COLUMN_NAME_ROWID, and a null or empty list skips
            // the check entirely. getRowUniqueID reads this field from whichever row it is asked
            // for, so every row is expected to carry it.
            if (!data.containsKey(COLUMN_NAME_ROWID)) {
                throw new Error("Erro ao construir VirtualDataGrid. Informe um valor para coluna COLUMN_NAME_ROWID");
            }
        }

        // Limpar cache ao trocar lista
        resetCacheObjects();

        dataProvider = valueList;
        // Before the first render, the list is only stored; buildGrid binds it later. After
        // render, the remembered sort column and direction are cleared before the new source is
        // bound, and the first row is selected again.
        if (rendered) {
            removeSort();
            updateDataprovider();
        }
    }

    /**
     * Read once when the grid is created, so it must be set before render. It only affects the
     * forced re-sort in createGrid.
     */
    public void setSortToggleStates(int mode) {
        sortToggleStates = mode;
    }

    /**
     * Row height follows the font only when no explicit row height is set and the grid is not yet
     * rendered.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        element.getStyle().setProperty("fontSize", fontSize + "px");
    }

    public void setGridConfig(GridConfig config) {
        gridConfig = config;
    }

    /**
     * Requires a GridConfig to have been set.
     */
    public String getConfigName() {
        return gridConfig.getConfigName();
    }

    /**
     * Rebuilds the display list `columns` from the configuration's child order, using only fields
     * registered in columnsByFieldName. Unknown names are skipped. With a non-empty configuration,
     * registered columns it does not list are not shown. A null or empty configuration shows all
     * registered columns in registration order.
     */
    @Override
    public void setConfiguration(com.google.gwt.xml.client.Element configXML) {
        com.google.gwt.xml.client.Element configuration = null;

        if (configXML == null) {
            configuration = XMLParser.createDocument().createElement("gridConfig");
        } else {
            configuration = configXML;
        }

        VirtualColumn col = null;
        String fieldName;

        removeAllColumns();

        // Definir ordem
        boolean hasConfig = configuration.getChildNodes().getLength() > 0;

        if (hasConfig) {
            NodeList fields = configuration.getChildNodes();
            int fieldsLength = fields.getLength();

            for (int i = 0; i < fieldsLength; i++) {
                // Every child node is cast to an element, so the configuration must contain only
                // element children.
                com.google.gwt.xml.client.Element configItem = (com.google.gwt.xml.client.Element) fields.item(i);
                fieldName = configItem.getAttribute("name");

                if (columnsByFieldName.containsKey(fieldName)) {
                    col = columnsByFieldName.get(fieldName);

                    if (configItem.hasAttribute("width")) {
                        // A fractional width is truncated by the int cast. Example: "120.7"
                        // becomes 120.
                        col.setCustomWidth((int) NumberUtils.getDoubleOrZero(configItem.getAttribute("width")));
                    }
                    addColumn(col);
                }
            }
        } else {
            for (VirtualColumn column : columnsByFieldName.values()) {
                addColumn(column);
            }
        }

        // Before the first render, this is what builds the grid. Afterwards, the new column list
        // is pushed into the existing jqxGrid.
        if (!rendered) {
            render();
        } else {
            redrawColumns();
        }
    }

    @Override
    public int getColumnCount() {
        return columns != null ? columns.length() : 0;
    }

    @Override
    public IDataGridColumn getColumnByIndex(int index) {
        // The index is a position in display order, not registration order.
        return columns.get(index);
    }

    /**
     * Read only when the grid is created, so it has no effect after render.
     */
    public void setRowsHeight(int height) {
        rowsHeight = height;
    }

    /**
     * Must be called before render, since the grid-wide sort setup and each column's sortable flag
     * are read then.
     */
    public void disableSort() {
        sortable  = false;
    }

    /**
     * Must be called before the row-id column is first requested, which happens at render.
     */
    public void disableRowIdColumn() {
        enableRowIdColumn = false;
    }

    public void disabeFirstRowSelection() {
        enableFirstRowSelection = false;
    }

    /**
     * This takes effect the next time column definitions are built, at render or redrawColumns.
     */
    public void setFixedColumn(String dataField) {
        if (columnsByFieldName.get(dataField) != null) {
            columnsByFieldName.get(dataField).setPinned(true);
        }
    }

    public void setIgnoredClickColumns(Set<String> ignoredClickColumns) {
        this.ignoredClickColumns = ignoredClickColumns;
    }

    /**
     * With no ignored set, every column allows clicks.
     */
    public boolean allowClick(String dataField) {
        if (ignoredClickColumns != null && ignoredClickColumns.contains(dataField)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean useEmptyColumn() {
        return false;
    }
}
