package br.com.obratia.user.client.ui;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Element;

import java.math.BigDecimal;

/**
 * Essa é a classe de definição da coluna do Grid.
 * 
 */
public class VirtualColumn extends JavaScriptObject implements IDataGridColumn {

	public static String ALIGN_CENTER = "center";
	public static String ALIGN_LEFT = "left";
	public static String ALIGN_RIGHT = "right";

	protected VirtualColumn() {

	}

	/**
	 * Creates an empty JavaScript object and fills it with the column defaults, using the given
	 * grid as its owner.
	 */
	public static VirtualColumn get(VirtualDataGrid virtualDataGrid) {
		VirtualColumn vc = (VirtualColumn) VirtualColumn.createObject();
		vc.initialize(virtualDataGrid);
		return vc;
	}

	/**
	 * Runs a constructor function with this bound to the column, so every default and helper
	 * function is an own property of the JS object. createfilterpanel builds one filter widget
	 * lazily and keeps it on the owner grid, so all columns share it. hide keeps the current width
	 * in hiddenwidth and sets width to 0. show restores the width only when hiddenwidth is above
	 * 0. initDisplayValues caches formatted text per row under "__" + displayField +
	 * "DisplayedValue" and never overwrites an existing entry. clearDisplayValues sets those
	 * entries to null so the next init formats again. Both skip 'string' columns.
	 */
	private final native void initialize(VirtualDataGrid grid)/*-{
		var column = function (grid) {

			this.owner = grid;
			this.align = grid.ALIGN_CENTER;
			this.cellsalign = grid.ALIGN_CENTER;
			this.hidden = false;

			// property is 'dataField'.
			this.dataField = '';

			// property is 'displayField'.
			this.displayField = null;

			// property is 'value'.
			this.valueField = null;

			this.draggable = true;
			this.editable = false;
			this.resizeable = true;
			this.filterable = true;
			this.filtervalue = "";
			this.dataIndex = -1;
			this.displayIndex = -1;
			this.source = null;
			this.reported = false;
			this.sortable = true;
			this.pinned = false;
			this.__widgetHandler = null;

			this.__cellValueFormatter = null;

			this.__useAggregates = false;
			this.__customAggregator = null;
			this.__aggregator = null;
			this.__aggregatesData = null;

			this.cellRendererFn = null;

			// Default createFilterPanel function, the app can override..
			this.createfilterpanel = function(handler) {
				if (this.owner.__filterWidget == null) {
					this.owner.__filterWidget = this.owner.newFilterWidget();
				}
				handler(this.owner.__filterWidget, this.filtervalue, this.filteroperator, true);
			};

			this.initeditebleobject = function () {
				this.editable = {};
				this.editable.preventmanageupdate = false;
				this.editable.preventmanagechanges = false;
				this.editable.value = {};
				this.editable.value = null;
				this.editable.prevvalue = "";
			};

			this.setalign = function(align) {
				if (!align)
				return;
				align = align.toLowerCase();
				this.align = align;

				if ((align != 'left') && (align != 'center') && (align != 'right'))
				align = 'left';
			};

			this.setcellsalign = function(cellsalign) {
				if (!cellsalign)
				return;
				cellsalign = cellsalign.toLowerCase();
				this.cellsalign = cellsalign;

				if ((cellsalign != 'left') && (cellsalign != 'center') && (cellsalign != 'right'))
				cellsalign = 'left';
			};

			this.showKPI = false;

			this.hide = function() {
				this.hidden = true;
				this.hiddenwidth = this.width;
				this.width = 0;
			};

			this.show = function() {
				this.hidden = false;
				if (this.hiddenwidth > 0)
				this.width = this.hiddenwidth;
			};

			// Populate the displayed data for filter purposes
			this.initDisplayValues = function() {
				if (this.columntype == 'string')
				return;
				var df = this.displayField;
				for (var i = 0; i < this.source.length; i++) {
					var data = this.source[i];
					var d = data[df];
					var dtd = data["__" + df + "DisplayedValue"];
					if ((d != null) && (d != undefined) && (dtd == null))
					data["__" + df + "DisplayedValue"] = this.owner.formatString(d, this.columntype, this.cellFormat, null);
				}
			};

			this.clearDisplayValues = function() {
				if (this.columntype == 'string')
				return;
				var df = this.displayField;
				for (var i = 0; i < this.source.length; i++) {
					var data = this.source[i];
					data["__" + df + "DisplayedValue"] = null;
				}
			};

		};

		column.call(this, grid);

	}-*/;

	/**
	 * Resets the column to fixed defaults (for example, width 80) and installs the cell renderer.
	 * The renderer shows the cached "__<displayField>DisplayedValue" and falls back to the label
	 * when that value is falsy. A column with showAsDetails becomes a 'Label' column bound to
	 * 'selected'/'Msg'. It is selectable once a source row is __selectable or selected. Any other
	 * column gets a comparator that puts null values first. The comparator compares
	 * __displayedValue only when both values are non-null. It captures dataField now, so a later
	 * setDataField does not change sorting. format is matched on its first letter only: "C2"
	 * becomes "currency" and "P1" becomes "percentage", both right-aligned. "N0" becomes
	 * "numeric". Any other format is kept lowercased.
	 */
	public native final void buildColumnIndex() /*-{
		this.width = 80;
		this.draggable = true;
		this.editable = false;
		this.resizeable = true;
		this.dataIndex = -1;
		this.filtervalue = "";
		this.cellsformat = "";
		this.pinned = false;
		this.setalign = function(align) {
			if (!align) {
				return;
			}
			align = align.toLowerCase();
			this.align = align;
			if ((align != 'left') && (align != 'center') && (align != 'right')) {
				align = 'left';
			}
		};
		this.setcellsalign = function(cellsalign) {
			if (!cellsalign) {
				return;
			}
			cellsalign = cellsalign.toLowerCase();
			this.cellsalign = cellsalign;
			if ((cellsalign != 'left') && (cellsalign != 'center') && (cellsalign !=
					'right')) {
				cellsalign = 'left';
			}
		};
		this.showKPI = false;
		this.source = this.source || null;
		this.hidden = false;
		this.hide = function() {
			this.hidden = true;
			this.hiddenwidth = this.width;
			this.width = 0;
		};
		this.show = function() {
			this.hidden = false;
			if (this.hiddenwidth > 0) {
				this.width = this.hiddenwidth;
			}
		};
		this.cellsrenderer = function(element, label, key, value, column, rowData) {
			var text = column.displayField;
			var displayValue = rowData["__" + text + "DisplayedValue"];
			if (!displayValue) {
				return "<div class='VirtualColorCellDiv'>" + label + "</div>";
			}
			return "<div class='VirtualColorCellDiv'>" + displayValue + "</div>";
		};
		this.cellRendererFn = this.cellsrenderer;
		// A column with a showAsDetails callback becomes selectable when any
		// row in the source is selectable or selected.
		if (this.showAsDetails != undefined) {
			for (var j = 0; this.source != null && j < this.source.length; j++) {
				var item = this.source[j];
				if (item.__selectable) {
					this.selectable = true;
					break;
				} else if (item.selected) {
					this.selectable = true;
					break;
				}
			}
			this.columntype = 'Label';
			this.valueField = 'selected';
			this.displayField = 'Msg';
		} else {
			var columnname = this.dataField;
			this.sort = function(a, b) {
				var valueA = a[columnname];
				var valueB = b[columnname];
				if (valueA != null && valueB != null && valueA.__displayedValue) {
					valueA = valueA.__displayedValue;
				}
				if (valueA != null && valueB != null && valueB.__displayedValue) {
					valueB = valueB.__displayedValue;
				}
				if (valueA == null) {
					return -1;
				}
				if (valueB == null) {
					return 1;
				}
				if (valueA < valueB) {
					return -1;
				}
				if (valueA > valueB) {
					return 1;
				}
				return 0;
			};
			this.cellsformat = this.origcellsformat;
			if (this.format != undefined) {
				var format = this.format.toLowerCase();
				if (format.indexOf("n") == 0) {
					format = "numeric";
				} else if (format.indexOf("c") == 0) {
					format = "currency";
					this.cellsalign = "right";
				} else if (format.indexOf("p") == 0) {
					format = "percentage";
					this.cellsalign = "right";
				}
				this.cellsformat = format;
				this.filtervalue = this.filtervalue || "";
			}
		}
	}-*/;

	/**
	 * Used by getCustomCellRenderer, which draws into a 25 px high canvas as wide as the column
	 * and embeds the result as an img.
	 */
	public native final void setCellRenderer(VirtualDataGrid.CellRenderer cellRenderer) /*-{
		this.__cellRenderer = cellRenderer;
	}-*/;

	public native final void setTooltip(String tooltip) /*-{
		this.tooltip = tooltip;
	}-*/;

	@Override
	public final boolean isVisible() {
		// Visibility is the inverse of the hidden flag.
		return !isHidden();
	}

	@Override
	public final void setVisible(boolean visible) {
		// Goes through hide/show so the width is saved when hiding and restored when showing.
		setHidden(!visible);
	}

	@Override
	public final String getLabelHeader() {
		return getLabel();
	}

	@Override
	public final void setLabelHeader(String labelHeader) {
		setLabel(labelHeader);
	}

	@Override
	public final int getCustomWidth() {
		// This is the same width property, so it reads 0 while the column is hidden.
		return getWidth();
	}

	@Override
	public final void setCustomWidth(int customWidth) {
		setWidth(customWidth);
	}

	@Override
	public final native boolean getSortable() /*-{
		return this.sortable;
	}-*/;

	@Override
	public final native void setSortable(boolean sortable) /*-{
		this.sortable = sortable;
	}-*/;

	public final native void setDraggable(boolean draggable) /*-{
		this.draggable = draggable;
	}-*/;
	
	/**
	 * Writes the property "resizeable", which is the spelling getResizable reads.
	 */
	public final native void setResizable(boolean resizable) /*-{
		this.resizeable = resizable;
	}-*/;

	/**
	 * Essa opção valida a coluna como pinned, ou seja,
	 * a coluna nunca será removida.
	 * @param bPin
	 */
	public final native void setPinned(boolean bPin) /*-{
		this.pinned = bPin;
	}-*/;

	/**
	 * Stores the grid on the handler as __vdg before keeping the handler on the column.
	 */
	public final native void setWidgetHandler(VirtualDataGrid grid, VirtualDataGrid.WidgetHandler wh) /*-{
		wh.__vdg = grid;
		this.__widgetHandler = wh;
	}-*/;

	public final native void setCreateFilterPanel(VirtualDataGrid.FilterPanelHandler fph) /*-{
		this.__filterPanelHandler = fph;
	}-*/;

	public final native void setCellValueFormatter(VirtualDataGrid.CellValueFormatter formatter) /*-{
		this.__cellValueFormatter = formatter;
	}-*/;

	public final native VirtualDataGrid.CellValueFormatter getCellValueFormatter() /*-{
		return this.__cellValueFormatter;
	}-*/;

	public final native void setFilterable(boolean bFilter) /*-{
		this.filterable = bFilter;
	}-*/;
	
	public final native boolean isFilterable() /*-{
		return this.filterable;
	}-*/;

	/**
	 * Permel definit o tipo da coluna, podende ser
	 * text, number, bit.
	 * 
	 */
	@Override
	public final native void setType(String type)/*-{
		this.type = type;

		this.displayField = this.dataField;

		if (type == "bit") {
			this.columntype = 'checkbox';
		} else if (type == "number") {
			this.columntype = 'numberinput';
            this.width = 100;

			this.createeditor = function(row, value, editor) {	
				var dt = this.owner.datasource.originaldata;
			};
			
		} else {

            this.width = 160;
			this.columntype = 'text';

			this.createeditor = function(row, value, editor) {
				var dt = this.owner.datasource.originaldata;
			};
		}
	}-*/;

	@Override
	public final native String getType() /*-{
		return this.type;
	}-*/;

	/**
	 * Also points displayField at the new field, so the cached display keys and the renderer
	 * follow it.
	 */
	@Override
	public final native void setDataField(String dataField) /*-{
		this.dataField = dataField;
		this.displayField = dataField;
	}-*/;

	@Override
	public final native String getDataField() /*-{
		return this.dataField;
	}-*/;

	@Override
	public final native String getAlign() /*-{
		return this.align;
	}-*/;

	/**
	 * A null or empty value is ignored. Any other value is stored lowercased.
	 */
	@Override
	public final native void setAlign(String align) /*-{
		this.setalign(align);
	}-*/;

	public final native void setCellsalign(String cellsalign) /*-{
		this.setcellsalign(cellsalign);
	}-*/;

	private final native void setLabel(String label) /*-{
		this.text = label;
	}-*/;

	private final native String getLabel() /*-{
		return this.text;
	}-*/;

	private final native void setWidth(int width) /*-{
		this.width = width;
	}-*/;

	private final native int getWidth() /*-{
		return this.width;
	}-*/;

	private final native void setHidden(boolean hide) /*-{
		if (hide) {
			this.hide();
		} else {
			this.show();
		}
	}-*/;

	private final native boolean isHidden() /*-{
		return this.hidden;
	}-*/;

	public final native void setFilterType(String filterType) /*-{
		this.filtertype = filterType;
	}-*/;

	public final native void setMinWidth(int minWidth) /*-{
		this.minwidth = minWidth;
	}-*/;

	public final void setAggregates(VirtualDataGrid grid, boolean bAgregator) {
		// Without a custom or default aggregator, the totals row shows aggregates.sum.
		setAggregates(grid, bAgregator, null, null, null);
	}

	/**
	 * Wraps the Java callbacks as JS functions. The types "sum", "avg", "max" and "min" call the
	 * matching method with the grid given here. Any other type calls personalized with the
	 * Personalized name. The custom wrapper uses the grid it is called with, and renderAggregates
	 * passes the owner. The default aggregator is only used when aggregatesData is also set.
	 */
	public final native void setAggregates(VirtualDataGrid grid, boolean bAgregator, VirtualColumn.CustomAggregator custom, DefaultAggregator aggregator, JsArray<JsGenericData> aggregatesData) /*-{
		var customAggretator;
		if (custom) {
			customAggretator = function(grid) { return custom.@br.com.obratia.user.client.ui.VirtualColumn.CustomAggregator::sum(Lbr/com/obratia/user/client/ui/VirtualDataGrid;)(grid); };
		}
		var defaultAggregator = null;
		if (aggregator != null) {
			defaultAggregator = function(type, user) {
				var v = null;

				{
					if (type == "sum") {
						v = aggregator.@br.com.obratia.user.client.ui.VirtualColumn.DefaultAggregator::sum(Lbr/com/obratia/user/client/ui/VirtualDataGrid;)(grid);
					} else if (type == "avg") {
						v = aggregator.@br.com.obratia.user.client.ui.VirtualColumn.DefaultAggregator::avg(Lbr/com/obratia/user/client/ui/VirtualDataGrid;)(grid);
					} else if (type == "max") {
						v = aggregator.@br.com.obratia.user.client.ui.VirtualColumn.DefaultAggregator::max(Lbr/com/obratia/user/client/ui/VirtualDataGrid;)(grid);
					} else if (type == "min") {
						v = aggregator.@br.com.obratia.user.client.ui.VirtualColumn.DefaultAggregator::min(Lbr/com/obratia/user/client/ui/VirtualDataGrid;)(grid);
					} else {
						v = aggregator.@br.com.obratia.user.client.ui.VirtualColumn.DefaultAggregator::personalized(Lbr/com/obratia/user/client/ui/VirtualDataGrid;Ljava/lang/String;)(grid, user);
					}
				}
				return v;

			};
		}
		this.__useAggregates = bAgregator;
		this.__customAggregator = customAggretator;
		this.__aggregator = defaultAggregator;
		this.__aggregatesData = aggregatesData;

	}-*/;

	public final native boolean useAggregates() /*-{
		return this.__useAggregates;
	}-*/;

	/** Linha de totais da jqxGrid: um valor por tipo do agregador (SUM, AVG, MAX, MIN, PER) ou a soma, formatados como as células */
	public final native String renderAggregates(JavaScriptObject aggregates) /*-{
		var kinds = this.__aggregator && this.__aggregatesData ? this.__aggregatesData : [{}];
		var labels = {SUM: "Soma", AVG: "M\u00e9dia", MAX: "M\u00e1ximo", MIN: "M\u00ednimo"};
		var html = "";
		for (var i = 0; i < kinds.length; i++) {
			var kind = kinds[i].Aggregator;
			var value = kind ? this.__aggregator(kind.toLowerCase(), kinds[i].Personalized) : this.__customAggregator ? this.__customAggregator(this.owner) : aggregates.sum;
			var text = this.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellValueFormatter(Ljava/lang/String;Ljava/lang/String;)(this.dataField, value == null ? null : String(value));
			html += "<div style='margin: 4px;'>" + (kind ? (kinds[i].Text || labels[kind]) + ": " : "") + (text == null ? "" : text) + "</div>";
		}
		return html;
	}-*/;

	public final native String getColumnType() /*-{
		return this.columntype;
	}-*/;

	public final native String getCellsalign() /*-{
		return this.cellsalign;
	}-*/;

	/**
	 * 0 when no minimum width was set.
	 */
	public final native int getMinWidth() /*-{
		return this.minwidth || 0;
	}-*/;

	public final native boolean getEditable() /*-{
		return !!this.editable;
	}-*/;

	/**
	 * Hideable unless hideable is explicitly false. The same rule applies to resizable and
	 * draggable below.
	 */
	public final native boolean getHideable() /*-{
		return this.hideable !== false;
	}-*/;

	public final native boolean getHidden() /*-{
		return !!this.hidden;
	}-*/;

	public final native boolean getFrozen() /*-{
		return !!this.frozen;
	}-*/;

	public final native boolean getResizable() /*-{
		return this.resizeable !== false;
	}-*/;

	public final native boolean getDraggable() /*-{
		return this.draggable !== false;
	}-*/;

	public final native boolean getPinned() /*-{
		return !!this.pinned;
	}-*/;

	public final native boolean isPinned() /*-{
		return !!this.pinned;
	}-*/;

	/**
	 * Unset or empty values come back as null. The same applies to the getters that follow.
	 */
	public final native String getTooltip() /*-{
		return this.tooltip || null;
	}-*/;

	public final native String getFilterType() /*-{
		return this.filtertype || null;
	}-*/;

	public final native String getEditorClass() /*-{
		return this.editorclass || null;
	}-*/;

	public final native String getCreateColumnWidget() /*-{
		return this.createcolumnwidget || null;
	}-*/;

	public final native JavaScriptObject loadingFilterPanel() /*-{
		return this.loadingfilterpanel || null;
	}-*/;

	/** Id do elemento de cabeçalho da coluna no jqxGrid */
	public final native String getId() /*-{
		var grid = this.owner.@br.com.obratia.user.client.ui.VirtualDataGrid::nativeGridID;
		var column = $wnd.$(grid).jqxGrid('getcolumn', this.dataField);
		if (!column || !column.element) {
			return "semColuna" + @com.google.gwt.user.client.DOM::createUniqueId()(); // coluna oculta: um id que nada tem
		}
		if (!column.element.id) {
			column.element.id = "column" + @com.google.gwt.user.client.DOM::createUniqueId()();
		}
		return column.element.id;
	}-*/;

	/** Painel de filtro do menu da coluna: jqxGrid entrega um jQuery, o handler recebe o elemento com id */
	public final native void createFilterPanel(String dataField, Element filterPanel) /*-{
		var cell = filterPanel && filterPanel.jquery ? filterPanel[0] : filterPanel;
		if (!cell.id) {
			cell.id = "filterPanel" + @com.google.gwt.user.client.DOM::createUniqueId()();
		}
		if (this.__filterPanelHandler != null) {
			this.__filterPanelHandler.@br.com.obratia.user.client.ui.VirtualDataGrid.FilterPanelHandler::onCreate(Ljava/lang/String;Lcom/google/gwt/dom/client/Element;)(dataField, cell);
		}
	}-*/;

	/**
	 * null and empty values pass through unformatted. Everything else is converted to a string
	 * before it reaches the formatter.
	 */
	public final native String getCustomCellValueFormatter(String dataField, String value) /*-{
		var formatter = this.__cellValueFormatter;
		if (formatter == null || value == null || value === "") {
			return value;
		}
		return formatter.@br.com.obratia.user.client.ui.VirtualDataGrid.CellValueFormatter::format(Ljava/lang/String;Ljava/lang/String;)(dataField, String(value));
	}-*/;

	/** Conteúdo da célula: widget da coluna, renderizador customizado ou valor formatado */
	public final native String getCustomCellRenderer(String defaultHTML, Object value, int row) /*-{
		var text = value == null ? "" : String(value);
		var grid = this.owner;
		var handler = this.__widgetHandler;
		if (handler != null) {
			var cell = $doc.createElement("div");
			handler.@br.com.obratia.user.client.ui.VirtualDataGrid.WidgetHandler::buildWidget(ILjava/lang/String;Ljava/lang/String;Lcom/google/gwt/dom/client/Element;)(row, this.dataField, text, cell);
			handler.@br.com.obratia.user.client.ui.VirtualDataGrid.WidgetHandler::updateWidget(ILjava/lang/String;Ljava/lang/String;Lcom/google/gwt/dom/client/Element;)(row, this.dataField, text, cell);
			return cell.outerHTML;
		}
		text = this.@br.com.obratia.user.client.ui.VirtualColumn::getCustomCellValueFormatter(Ljava/lang/String;Ljava/lang/String;)(this.dataField, text);
		var classes = "";
		var rowData = grid.@br.com.obratia.user.client.ui.VirtualDataGrid::getList()()[row];
		if (rowData) {
			classes = (rowData.__BKCOLOR__ || "") + " " + (rowData.__FGCOLOR__ || "");
		}
		var renderer = this.__cellRenderer;
		if (renderer != null) {
			var canvas = $doc.createElement("canvas");
			canvas.width = this.width;
			canvas.height = 25;
			var image = renderer.@br.com.obratia.user.client.ui.VirtualDataGrid.CellRenderer::render(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(text, String(row + 1), this.dataField, "", canvas.getContext("2d"));
			return "<img class='" + classes + "' src='" + image + "'/>";
		}
		var html = $wnd.$(defaultHTML || "<div></div>");
		html.html(text).addClass(classes);
		return html[0].outerHTML;
	}-*/;

	/**
	 * Ignores its arguments. An editable object from initeditebleobject counts as true.
	 */
	public final native boolean onEditorWillActivate(int row, String dataField, String columnType, Object value) /*-{
		return !!this.editable;
	}-*/;

	public final native JavaScriptObject getOnCreateFilterEditor() /*-{
		return this.createfilterwidget || null;
	}-*/;

	public final native JavaScriptObject getOnInitFilterEditor() /*-{
		return this.initfilterwidget || null;
	}-*/;

	/**
	 * Passes five arguments, while the editors installed by setType declare three. Returns null
	 * when there is no editor.
	 */
	public final native Object getOnCreateEditor(JavaScriptObject element, JavaScriptObject widget, String dataField, Object value, JavaScriptObject rowData) /*-{
		return this.createeditor ? this.createeditor(element, widget, dataField, value, rowData) : null;
	}-*/;

	/**
	 * The new value is returned unchanged.
	 */
	public final native Object getEditorValue(Object column, Object newValue, JavaScriptObject editor) /*-{
		return newValue;
	}-*/;

	/**
	 * One method per aggregate type in the totals row. personalized receives the Personalized name
	 * of the aggregatesData entry.
	 */
	public interface DefaultAggregator {

		/**
		 * Get sum for column
		 * 
		 * @param grid
		 *            column rows
		 * @return return sum field
		 */
		BigDecimal sum(VirtualDataGrid grid);

		/**
		 * Get avg for column
		 * 
		 * @param grid
		 *            column rows
		 * @return return avg field
		 */
		BigDecimal avg(VirtualDataGrid grid);

		/**
		 * Get max for column
		 * 
		 * @param grid
		 *            column rows
		 * @return return max field
		 */
		BigDecimal max(VirtualDataGrid grid);

		/**
		 * Get min for column
		 * 
		 * @param grid
		 *            column rows
		 * @return return min filed
		 */
		BigDecimal min(VirtualDataGrid grid);

		/**
		 * Get personalized aggregate function
		 * 
		 * @param grid
		 *            column rows
		 * @param name
		 *            name aggregate function
		 * @return return personalized field
		 */
		BigDecimal personalized(VirtualDataGrid grid, String name);

	}

	/**
	 * Used for the totals row when no default aggregator with data is set.
	 */
	public interface CustomAggregator {

		/**
		 * Get sum for column
		 * 
		 * @param grid
		 *            column rows
		 * @return return sum field
		 */
		BigDecimal sum(VirtualDataGrid grid);
	}
}
