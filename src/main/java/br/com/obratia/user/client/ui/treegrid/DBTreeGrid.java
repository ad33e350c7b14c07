/*
 * Shows hierarchical GenericData rows as two side-by-side grids: a tree column in a resizable left
 * panel (treeGrid), and a center grid (dataGrid) that gets the same row list. Each row describes
 * its place in the tree through attributes: HAS_CHILDREN and IS_OPEN hold "S" or "N", HIERARCHY
 * holds the depth, and PIVOTKEY and PARENTPIVOTKEY name the fields that hold the row's own key and
 * its parent's key. Opening a node inserts its children after it, either from genericDataMapCache
 * or through callbackLoadChildren. Closing a node removes its descendants recursively, and both
 * grids are refreshed after each change. The vertical scroll of the two grids is kept in step
 * through lastScrollPosition, and selection in the grid is mirrored to the tree. Dragging the
 * resize button changes the tree width, which is saved and loaded through the XML service under
 * resourceID.
 */
package br.com.obratia.user.client.ui.treegrid;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.ConfigurableDataGrid.CustomColumn;
import br.com.obratia.user.client.ui.ConfigurableDataGrid.WidgetHandler;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.IconButton;
import br.com.obratia.user.client.ui.dashboard.component.ResizableHeader.ColumnWidthChangeHandler;
import br.com.obratia.user.client.ui.dashboard.component.ResizableHeader.EventHandlerHeader;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Float;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.TextAlign;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.RowHoverEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTreeGrid extends DockLayoutPanel {
	/**
	 * Flag attributes are compared against "S"; closing writes "N" back into IS_OPEN.
	 */
	public static final String IS_OPEN = "ISOPEN";
	public static final String HAS_CHILDREN = "HASCHILDREN";
	public static final String HIERARCHY = "HIERARCHY";
	/**
	 * The value of this attribute is not the key itself but the name of the field that holds the
	 * row's own key, which getKey then reads.
	 */
	public static final String PIVOT_KEY = "PIVOTKEY";
	public static final String PARENT_PIVOT_KEY = "PARENTPIVOTKEY";

	private ConfigurableDataGrid dataGrid;
	/**
	 * A separate copy of the visible rows, refilled by setMenu. The keyboard handlers index into
	 * it with the grids' keyboard-selected row, so it must stay in the same order as the grid
	 * lists.
	 */
	private ListDataProvider<GenericData> dataProvider;
	private ConfigurableDataGrid treeGrid;
	private CustomScrollPanel scrollPanelTree;
	private SingleSelectionModel<GenericData> singleSelectionTree;
	private SingleSelectionModel<GenericData> singleSelectionGrid;
	private int touchStartX;
	private int touchStartY;
	/**
	 * Lists of children keyed by their parent's composite key from getKey. openItemTree reads this
	 * map to put children back without calling callbackLoadChildren again.
	 */
	private Map<String, List<GenericData>> genericDataMapCache;
	/**
	 * When false, tree cell previews are ignored. podeSelecionarTree, below, stops grid selection
	 * from being copied into the tree.
	 */
	private boolean podeSelecionarTree = true;
	private boolean podeSelecionarGrid = true;
	private ConfigurableDataGrid.CustomColumn columnTree;
	/**
	 * openItemTree calls onSuccess with {parent key, children list, parent index}. Children added
	 * to that list before the call returns are cached and given a depth. This class does not
	 * insert them into the grids on that path.
	 */
	private AsyncCallback<Object[]> callbackLoadChildren;
	private boolean touchMoved;
	private VBox vPanelLeft;
	private GenericData selectedData;
	/**
	 * Set on a touchend that did not move, so that a tap is handled like a click.
	 */
	private boolean podeExecutarClique;
	private DivElement toolTip;
	private Style toolTipStyle;
	/**
	 * Rows by their own key, filled in setDataProvider. When two rows share a key, the first one
	 * stays. getParents walks this map.
	 */
	private Map<String, GenericData> recordsMapCache;
	private ToolTipTextProvider toolTipProvider;
	/**
	 * Rows whose parent field equals rootValue. The list is rebuilt by setHierachicalDataProvider
	 * and used by the close-all button.
	 */
	private List<GenericData> listRootRecords;
	private IconButton btnCloseTree;
	private CustomScrollPanel scrollPanelGrid;
	private ColumnWidthChangeHandler columnWidthChangeHandler;
	private int treeWidth;
	/**
	 * When true, a cached children list is reused. When false, the callback runs again unless the
	 * row's LOADED attribute is "S".
	 */
	private boolean isLazy = true;
	private int xPosition;
	/**
	 * Drag state: xPosition is the mapped x where the drag started, and down is true between mouse
	 * down and mouse up.
	 */
	private boolean down;
	private Document document = Document.get();
	private DivElement resizeLine = document.createDivElement();
	private Style resizeLineStyle = resizeLine.getStyle();
	/**
	 * Stays zero until the first drag move, which appends resizeLine to the panel once.
	 */
	private int clientWidth;
	/**
	 * Last vertical position applied to both scroll panels. resizeFistColumn also restores it.
	 */
	private int lastScrollPosition;
	/**
	 * Parent-key value that marks root rows. It defaults to "-999999999" on first use if it was
	 * not set.
	 */
	private String rootValue;
	private Timer timeoutToolTip;
	/**
	 * When empty, the tree width is neither saved nor loaded.
	 */
	private String resourceID;
	/**
	 * Extra field names appended with ":" to the own key. parentAditionalKeys does the same for
	 * the parent key.
	 */
	private String[] aditionalKeys;
	private String[] parentAditionalKeys;

	/**
	 * Shared by every instance, so GWT.create runs once per class.
	 */
	private static DataGrid.Resources resourceGrid = GWT.create(TreeGridResource.class);
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);

	public interface TreeGridResource extends DataGrid.Resources {
		/**
		 * Combines the stock DataGrid stylesheet with the theme. NotStrict lets the CSS hold class
		 * names that the interface does not declare.
		 */
		@Source({ "com/google/gwt/user/cellview/client/DataGrid.css", "TreeGridTheme.css" })
		@CssResource.NotStrict
		CustomStyle dataGridStyle();

		interface CustomStyle extends DataGrid.Style {
		}
	}

	interface CellTreeResources extends CellList.Resources {
		@Source({ "com/google/gwt/user/cellview/client/CellList.css", "CellList.css" })
		CellList.Style cellListStyle();
	}

	public DBTreeGrid() {
		// The default tree width is 300 px.
		this(300);
	}

	public DBTreeGrid(int width) {
		// Caches and lists are created before createTree and createGrid, because the handlers
		// those methods register use them. The tree goes in as west before the grid is added as
		// the center, since DockLayoutPanel accepts no widget after the center.
		super(Unit.PX);
		resizeLine = document.createDivElement();
		resizeLineStyle = resizeLine.getStyle();
		resizeLineStyle.setPosition(Position.ABSOLUTE);
		// A fixed 1000 px tall, 2 px wide guide at the top with a very high z-index, so it shows
		// above both grids while dragging.
		resizeLineStyle.setHeight(1000, Unit.PX);
		resizeLineStyle.setWidth(2, Unit.PX);
		resizeLineStyle.setBackgroundColor("#E1E1E1");
		resizeLineStyle.setZIndex(999999);
		resizeLineStyle.setTop(0, Unit.PX);
		this.treeWidth = width;
		TreeGridBundle.INSTANCE.css().ensureInjected();

		genericDataMapCache = new HashMap<String, List<GenericData>>();
		recordsMapCache = new HashMap<String, GenericData>();
		listRootRecords = new ArrayList<GenericData>();
		createTree();
		createGrid();
		// Each window resize is passed to both grids so their layouts recompute.
		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				if (treeGrid != null)
					treeGrid.onResize();
				if (dataGrid != null)
					dataGrid.onResize();
			}
		});

		// The tooltip div starts hidden and is attached to the panel only when it is first shown.
		toolTip = document.createDivElement();
		toolTip.addClassName("toolTipTree");
		toolTipStyle = toolTip.getStyle();
		toolTipStyle.setTop(0, Unit.PX);
		toolTipStyle.setDisplay(Display.NONE);
	}

	/**
	 * Empties both grids, the dataProvider copy and the children cache. recordsMapCache and
	 * listRootRecords are left as they are.
	 */
	public void clear(){
		treeGrid.getDataProvider().getList().clear();
		treeGrid.getDataProvider().refresh();
		dataGrid.getDataProvider().getList().clear();
		dataGrid.getDataProvider().refresh();
		dataProvider.getList().clear();
		genericDataMapCache.clear();
	}

	public Map<String, List<GenericData>> getGenericDataMapCache() {
		return genericDataMapCache;
	}

	public CustomScrollPanel getScroll() {
		return scrollPanelTree;
	}

	public SingleSelectionModel<GenericData> getSingleSelect() {
		return singleSelectionGrid;
	}

	public void addDoubleClickHandler(DoubleClickHandler doubleClick) {
		// The same handler is registered on both grids, so a double click on either one reaches
		// it.
		treeGrid.addDoubleClickHandler(doubleClick);
		dataGrid.addDoubleClickHandler(doubleClick);
	}

	public void setAditionalKeys(String[] aditionalKeys) {
		this.aditionalKeys = aditionalKeys;
	}

	public void setParentAditionalKeys(String[] aditionalKeys) {
		this.parentAditionalKeys = aditionalKeys;
	}

	/**
	 * Besides being passed to both grids, the handler maps every mouse x in the drag methods
	 * through getWidth.
	 */
	public void setColumnWidthChangeHandler(ColumnWidthChangeHandler handler) {
		this.columnWidthChangeHandler = handler;
		this.dataGrid.setColumnWidthChangeHandler(columnWidthChangeHandler);
		this.treeGrid.setColumnWidthChangeHandler(columnWidthChangeHandler);
	}

	private void createTree() {
		treeGrid = new ConfigurableDataGrid(resourceGrid);
		treeGrid.setWidth("100%");
		treeGrid.setHeight("100%");
		treeGrid.addStyleName("configurableDataGrid-TreeGrid");
		treeGrid.setEnableEmptyColumn(false);
		// Header resizing is off on the tree, whose width is changed with the resize button
		// instead.
		treeGrid.setDisableHeaderResize(true);

		dataProvider = new ListDataProvider<GenericData>();

		scrollPanelTree = (CustomScrollPanel) treeGrid.getScrollPanel();
		scrollPanelTree.setAlwaysShowScrollBars(true);
		scrollPanelTree.addStyleName("dataGridContent");

		// Each child node of the scroll panel gets the class content-child-N by position, so CSS
		// can style them. The cast assumes every child is an element.
		NodeList<Node> listElems = scrollPanelTree.getElement().getChildNodes();
		int elemsLength = listElems.getLength();

		for (int i = 0; i < elemsLength; i++) {
			Element elem = (Element) listElems.getItem(i);
			elem.addClassName("content-child-" + i);
		}

		// Tree scrolling is mirrored to the grid through setScrollPosition.
		scrollPanelTree.addScrollHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				setScrollPosition();
			}
		});

		// Handles selection by click or tap, keyboard navigation and hiding the tooltip for tree
		// cells.
		treeGrid.addCellPreviewHandler(new CellPreviewEvent.Handler<GenericData>() {

			public void onCellPreview(CellPreviewEvent<GenericData> event) {

				String nativeEventType = event.getNativeEvent().getType();

				if (!podeSelecionarGrid)
					return;

				// On mobile, touchstart records the start point and touchmove flags movement over
				// 5 px. A touchend without movement sets podeExecutarClique, so the tap takes the
				// click path. The flag is reset at the start of every mobile event.
				if (UserAgentUtils.isMobile()) {
					podeExecutarClique = false;
					if ("touchstart".equals(nativeEventType)) {
						onTouchStart(event);
						return;
					} else if ("touchmove".equals(nativeEventType)) {
						onTouchMove(event);
						return;
					}
					if ("touchend".equals(nativeEventType) && !touchMoved) {
						podeExecutarClique = true;
					}
				}
				// A click or tap selects the row and toggles its node, then updates the close-all
				// button.
				if (podeExecutarClique || "click".equals(nativeEventType)) {
					podeExecutarClique = false;
					setSelectedItemTree(event.getValue());
					buildEnableBtnCloseTree(event.getValue());
				}

				if ("keydown".equals(nativeEventType)) {
					int keyCode = event.getNativeEvent().getKeyCode();
					GenericData genericData = event.getValue();

					// Up and down arrows, End and Home move the selection to the keyboard row
					// without toggling it. The row is read from dataProvider at the tree's
					// keyboard-selected index.
					if (40 == keyCode || 38 == keyCode || 35 == keyCode || 36 == keyCode) {
						GenericData focusData = (GenericData) dataProvider.getList()
								.get(treeGrid.getKeyboardSelectedRow());
						setSelectedItemTree(focusData, false);
					}

					// The left arrow closes the node. Default action and propagation are stopped
					// so the grid does not act on the key as well. Because closing rebuilds the
					// list, the keyboard row is set again to the row's new index.
					if (37 == keyCode) {

						if (genericData != null) {
							hideToolTip();
							closeItemTree(genericData);
						}
						event.getNativeEvent().preventDefault();
						event.getNativeEvent().stopPropagation();
						treeGrid.setKeyboardSelectedRow(getSelectedIndex(genericData));
						buildEnableBtnCloseTree(genericData);
					} else if (39 == keyCode) {
						if (genericData != null)
							openItemTree(genericData);
						event.getNativeEvent().preventDefault();
						event.getNativeEvent().stopPropagation();
						treeGrid.setKeyboardSelectedRow(getSelectedIndex(genericData));
					}
				}

				if ("mouseout".equals(nativeEventType))
					hideToolTip();

			}
		});

		// Each hover cancels the pending timer, so only a row that stays hovered for 500 ms shows
		// a tooltip. No tooltip is scheduled on mobile.
		treeGrid.addRowHoverHandler(new RowHoverEvent.Handler() {
			@Override
			public void onRowHover(final RowHoverEvent event) {

				if (timeoutToolTip != null)
					timeoutToolTip.cancel();

				if (!UserAgentUtils.isMobile()) {
					timeoutToolTip = new Timer() {
						@Override
						public void run() {
							String html = null;
							TableRowElement row = event.getHoveringRow();

							// The row index is checked against the tree list before the provider
							// is asked, so rows that no longer exist are skipped.
							if (toolTipProvider != null && treeGrid != null && treeGrid.getList().size() > 0
									&& row.getRowIndex() >= 0 && treeGrid.getList().size() > row.getRowIndex())
								html = toolTipProvider.getText(treeGrid.getList().get(row.getRowIndex()));

							if (!StringUtils.isEmpty(html)) {
								// Placed 4 px above the row's top and aligned to the tree's left
								// edge.
								int topPosition = row.getAbsoluteTop() - 4;
								int leftPosition = treeGrid.getAbsoluteLeft();
								showToolTip(html, topPosition, leftPosition);
							}

						}
					};

					timeoutToolTip.schedule(500);
				}
			}
		});

		singleSelectionTree = new SingleSelectionModel<GenericData>();
		treeGrid.setSelectionModel(singleSelectionTree);

		vPanelLeft = new VBox();
		vPanelLeft.setWidth(treeWidth + "px");
		vPanelLeft.setHeight("100%");
		vPanelLeft.setFill(true);
		vPanelLeft.addStyleName("panelLeftTree");
		Button btn = null;
		// The resize button exists only off mobile. Move and up handlers are also put on the whole
		// panel, so a drag that leaves the button still tracks the line and ends on release.
		if (!UserAgentUtils.isMobile()) {
			btn = new Button();

			btn.addMouseDownHandler(new MouseDownHandler() {
				@Override
				public void onMouseDown(com.google.gwt.event.dom.client.MouseDownEvent event) {
					onMouseDownEvent(event.getClientX());
				}
			});
			btn.setStyleName("btnResize");
			btn.addMouseMoveHandler(new MouseMoveHandler() {
				@Override
				public void onMouseMove(com.google.gwt.event.dom.client.MouseMoveEvent event) {
					onMouseMoveEvent(event.getClientX());
				}
			});
			btn.addMouseUpHandler(new MouseUpHandler() {
				@Override
				public void onMouseUp(com.google.gwt.event.dom.client.MouseUpEvent event) {
					onMouseUpEvent(event.getClientX());
				}
			});

			addDomHandler(new MouseUpHandler() {
				@Override
				public void onMouseUp(MouseUpEvent event) {
					onMouseUpEvent(event.getClientX());
				}
			}, MouseUpEvent.getType());

			addDomHandler(new MouseMoveHandler() {
				@Override
				public void onMouseMove(MouseMoveEvent event) {
					onMouseMoveEvent(event.getClientX());
				}
			}, MouseMoveEvent.getType());
		}
		vPanelLeft.add(treeGrid);

		btnCloseTree = new IconButton(TreeGridBundle.INSTANCE.iconTreeClose());
		btnCloseTree.setStyleName("btnCloseTree");
		btnCloseTree.setTitle("Recolher \u00e1rvore");
		// Starts disabled. openItemTree and buildEnableBtnCloseTree turn it on.
		btnCloseTree.setEnabled(false);

		btnCloseTree.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Closing each root collapses all of its descendants through removeChilds.
				for (GenericData record : listRootRecords) {
					closeItemTree(record);
				}
				btnCloseTree.setEnabled(false);
			}
		});
		vPanelLeft.add(btnCloseTree);

		if (btn != null)
			vPanelLeft.add(btn);

		addWest(vPanelLeft, treeWidth);
	}

	/**
	 * Acts only when the given row is a root. The button is enabled if any root with children is
	 * open. For example, roots A (has children, open) and B (closed) enable it, and with A closed
	 * as well it is disabled.
	 */
	private void buildEnableBtnCloseTree(GenericData genericData) {
		if (listRootRecords != null && genericData != null && listRootRecords.contains(genericData)) {
			boolean enableBtnCloseTree = false;
			for (GenericData rootGenericData : listRootRecords) {
				if ("S".equals(rootGenericData.getValueAsString(HAS_CHILDREN))
						&& "S".equals(rootGenericData.getValueAsString(IS_OPEN))) {
					enableBtnCloseTree = true;
				}
			}
			btnCloseTree.setEnabled(enableBtnCloseTree);
		}
	}

	private void setSelectedItemTree(GenericData item) {
		setSelectedItemTree(item, true);
	}

	/**
	 * Stores the row, toggles its node if openItem is true, then selects it in the grid model. The
	 * handler in createGrid copies that selection into the tree model.
	 */
	private void setSelectedItemTree(GenericData item, boolean openItem) {

		selectedData = item;

		if (selectedData != null) {

			if (openItem)
				openCloseItemTree(item);

			singleSelectionGrid.setSelected(selectedData, true);

			Scheduler.get().scheduleDeferred(new ScheduledCommand() {

				@Override
				public void execute() {
				}
			});
		}
	}

	/**
	 * Rows with children are toggled. For a leaf, the tree scrolls horizontally by HIERARCHY × 17
	 * px after layout; for example, depth 3 scrolls to 51 px. This scroll is skipped on IE.
	 */
	private void openCloseItemTree(GenericData itemTree) {

		if ("S".equals(itemTree.getValueAsString(HAS_CHILDREN))) {
			if ("S".equals(itemTree.getValueAsString(IS_OPEN)))
				closeItemTree(itemTree);
			else
				openItemTree(itemTree);
		} else {
			if (!UserAgentUtils.isIE()) {
				Scheduler.get().scheduleDeferred(new ScheduledCommand() {
					@Override
					public void execute() {
						scrollPanelTree
								.setHorizontalScrollPosition(selectedData.getValueAsDouble(HIERARCHY).intValue() * 17);
					}
				});
			}

		}

	}

	private void openItemTree(GenericData itemTree) {
		// Acts only on a closed row with children, and marks it open before anything else.
		if ("S".equals(itemTree.getValueAsString(HAS_CHILDREN))
				&& !"S".equals(itemTree.getValueAsString(IS_OPEN))) {
			// abre o menu (filhos dele).
			itemTree.addValue(IS_OPEN, "S");
			String keyValue = getCurrentDataKey(itemTree);
			int index = getSelectedIndex(itemTree);
			List<GenericData> children = null;

			if (genericDataMapCache.containsKey(keyValue)) {
				children = genericDataMapCache.get(keyValue);
			} else {
				children = new ArrayList<GenericData>();
			}

			// Cached children are reused when the key is cached and isLazy is true, when there is
			// no callback, or when LOADED is "S". If there are no cached children on this path,
			// nothing is inserted.
			if ((genericDataMapCache.containsKey(keyValue) && isLazy) || callbackLoadChildren == null
					|| "S".equals(itemTree.getValueAsString("LOADED"))) {
				if (!children.isEmpty()) {
					// index is -1 when the row is not found in dataGrid's list, and
					// putDataProviderToIndex then returns without change.
					putDataProviderToIndex(index, children);
				}
			} else {
				callbackLoadChildren.onSuccess(new Object[] { keyValue, children, index });
				if (!children.isEmpty()) {
					genericDataMapCache.put(keyValue, children);
					// The children's depth is the parent's plus one, written as a double string; a
					// parent at 2.0 gives "3.0".
					String level = String.valueOf(itemTree.getValueAsDouble(HIERARCHY) + 1);
					for (GenericData genericData : children) {
						genericData.addValue(HIERARCHY, level);
					}
				}
				itemTree.addValue("LOADED", "S");
			}
			btnCloseTree.setEnabled(true);
		}
	}

	/**
	 * Acts only on an open row with children. Its descendants are removed, both grids refreshed,
	 * and the dataProvider copy refilled from the tree list.
	 */
	private void closeItemTree(GenericData itemTree) {
		if ("S".equals(itemTree.getValueAsString(HAS_CHILDREN))
				&& "S".equals(itemTree.getValueAsString(IS_OPEN))) {
			// Remove o menu (filhos dele).
			itemTree.addValue(IS_OPEN, "N");
			removeChilds(itemTree);
			treeGrid.refreshDataprovider();
			dataGrid.refreshDataprovider();
			setMenu(treeGrid.getList());
		}
	}

	/**
	 * Follows parent keys through recordsMapCache until no row matches. The nearest parent comes
	 * first: for C under B under A, getParents(C) returns [B, A]. A row whose parent is not
	 * registered gives an empty list.
	 */
	public List<GenericData> getParents(GenericData current) {
		GenericData parent = null;
		List<GenericData> listParent = new ArrayList<GenericData>();
		do {
			parent = recordsMapCache.get(getFatherDataKey(current));

			if (parent != null) {
				listParent.add(parent);
				current = parent;
			}

		} while (parent != null);

		return listParent;
	}

	private void hideToolTip() {
		// A pending timer is cancelled as well, so a tooltip that is already scheduled does not
		// appear after the hide.
		if (timeoutToolTip != null)
			timeoutToolTip.cancel();
		toolTipStyle.setDisplay(Display.NONE);
	}

	private void showToolTip(String textHtml, int topPosition, int leftPosition) {
		toolTip.setInnerHTML(textHtml);
		toolTipStyle.setTop(topPosition, Unit.PX);
		toolTipStyle.setLeft(leftPosition, Unit.PX);
		toolTipStyle.setDisplay(Display.BLOCK);
		// Appending a node that is already attached moves it, so repeated calls keep a single
		// tooltip element.
		getElement().appendChild(toolTip);
	}

	private void resizeFistColumn(int width) {
		// Relies on the constructor's order: widget 0 is the left panel and widget 1 is the center
		// grid. The center is removed first because DockLayoutPanel accepts no widget after the
		// center. The left panel is then added again as west with the new size, and the center is
		// put back.
		Widget firstWidget = getWidget(0);
		Widget secondWidget = getWidget(1);
		remove(secondWidget);
		getPanelLeft().setWidth(width + "px");
		firstWidget.setLayoutData(secondWidget.getLayoutData());
		firstWidget.setWidth(width + "px");
		addWest(firstWidget, width);
		add(secondWidget);
		onResize();
		// Both panels go back to the last shared position so the rows stay aligned after the
		// layout is rebuilt.
		scrollPanelGrid.setVerticalScrollPosition(lastScrollPosition);
		scrollPanelTree.setVerticalScrollPosition(lastScrollPosition);
	}

	private VBox getPanelLeft() {
		return vPanelLeft;
	}

	public void setTitleTree(String title) {
		// Works only after setColumnTree, and only if the tree column is still in the grid. The
		// header is changed by removing the column and adding it again at 100% width.
		if (title != null && columnTree != null
			&& treeGrid.getColumnIndex(columnTree.getColumn()) != -1) {
			columnTree.setLabelHeader(title);
			treeGrid.removeColumn(columnTree.getColumn());
			Column col = treeGrid.addColumnAsType(columnTree);
			treeGrid.setColumnWidth(col, 100, Unit.PCT);
		}
	}

	public ConfigurableDataGrid getDataGrid() {
		return dataGrid;
	}

	private void createGrid() {
		dataGrid = new ConfigurableDataGrid(resourceGrid);
		dataGrid.setWidth("100%");
		dataGrid.setHeight("100%");
		dataGrid.addRowHoverHandler(new RowHoverEvent.Handler() {
			@Override
			public void onRowHover(RowHoverEvent event) {
				hideToolTip();
			}
		});

		// The same keyboard handling as the tree, but using the grid's keyboard-selected row.
		dataGrid.addCellPreviewHandler(new CellPreviewEvent.Handler<GenericData>() {
			public void onCellPreview(CellPreviewEvent<GenericData> event) {
				if ("keydown".equals(event.getNativeEvent().getType())) {
					int keyCode = event.getNativeEvent().getKeyCode();
					GenericData genericData = event.getValue();

					if (40 == keyCode || 38 == keyCode || 35 == keyCode || 36 == keyCode) {
						GenericData focusData = (GenericData) dataProvider.getList()
								.get(dataGrid.getKeyboardSelectedRow());
						setSelectedItemTree(focusData, false);
					}

					if (37 == keyCode) {

						if (genericData != null) {
							hideToolTip();
							closeItemTree(genericData);
						}
						event.getNativeEvent().preventDefault();
						event.getNativeEvent().stopPropagation();
						dataGrid.setKeyboardSelectedRow(getSelectedIndex(genericData));
						buildEnableBtnCloseTree(genericData);
					} else if (39 == keyCode) {
						if (genericData != null)
							openItemTree(genericData);
						event.getNativeEvent().preventDefault();
						event.getNativeEvent().stopPropagation();
						dataGrid.setKeyboardSelectedRow(getSelectedIndex(genericData));
					}
				}
			}
		});

		if (!UserAgentUtils.isMobile()) {
			// Mouse events from the grid header are sent to the drag methods, so a drag over the
			// header keeps going. Moves count only while down is true.
			dataGrid.setEventHandlerHeader(new EventHandlerHeader() {

				@Override
				public void onEvent(NativeEvent event) {
					String even = event.getType();
					int clientX = event.getClientX();

					if ("mouseup".equals(even))
						onMouseUpEvent(clientX);
					else if ("mousemove".equals(even) && down)
						onMouseMoveEvent(clientX);
					if ("mouseover".equals(even)) {
						hideToolTip();
					}
				}
			});
		}
		// On mobile the HTML header is off. On desktop the filter columns are disabled instead.
		if (UserAgentUtils.isMobile())
			dataGrid.setUseHtmlHeader(false);
		else
			dataGrid.setEnableFilterColumn(false);
		dataGrid.getScrollPanel().setAlwaysShowScrollBars(true);
		add(dataGrid);

		singleSelectionGrid = new SingleSelectionModel<GenericData>();
		// A selection made in the grid is copied into the tree model while podeSelecionarTree is
		// true.
		singleSelectionGrid.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
			public void onSelectionChange(SelectionChangeEvent event) {
				if (podeSelecionarTree) {
					GenericData selected = singleSelectionGrid.getSelectedObject();
					singleSelectionTree.setSelected(selected, true);
				}
			}
		});
		dataGrid.setSelectionModel(singleSelectionGrid);
		scrollPanelGrid = (CustomScrollPanel) this.dataGrid.getScrollPanel();
		scrollPanelGrid.sinkEvents(0xf << 20);
		scrollPanelGrid.addScrollHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				setScrollPosition();
			}
		});
	}

	/**
	 * Ignored unless a drag is in progress. x is first mapped through columnWidthChangeHandler,
	 * then the guide line is shown at that x.
	 */
	private void onMouseMoveEvent(int clientX) {
		if (down) {
			if (columnWidthChangeHandler != null) {
				clientX = columnWidthChangeHandler.getWidth(clientX);
			}
			int result = clientX - xPosition;
			if (clientWidth == 0) {
				clientWidth = getElement().getClientWidth();
				getElement().appendChild(resizeLine);
			}
			resizeLineStyle.setDisplay(Display.BLOCK);
			if (result > 0) {
				resizeLineStyle.setLeft(clientX, Unit.PX);
			} else {
				resizeLineStyle.setLeft(clientX, Unit.PX);
			}
		}
	}

	/**
	 * Records the mapped start x. Mouse down reaches this method only from the resize button.
	 */
	private void onMouseDownEvent(int clientX) {
		if (columnWidthChangeHandler != null) {
			clientX = columnWidthChangeHandler.getWidth(clientX);
		}
		xPosition = clientX;
		down = true;
	}

	/**
	 * Ends the drag. In both branches the new width equals the mapped release x; for a start at
	 * 300 and a release at 250, result is -50 and the width is 300 - 50 = 250. The left panel is
	 * resized, then the width is saved.
	 */
	private void onMouseUpEvent(int clientX) {
		if (down) {
			if (columnWidthChangeHandler != null) {
				clientX = columnWidthChangeHandler.getWidth(clientX);
			}
			down = false;
			int result;
			int width = 0;
			result = clientX - xPosition;
			resizeLineStyle.setDisplay(Display.NONE);
			if (result > 0) {
				width = xPosition + result;
			} else {
				width = xPosition - Math.abs(result);
			}
			resizeFistColumn(width);
			firstColumnSaveConfig();
		}
	}

	public ListDataProvider getDataProvider() {
		return dataProvider;
	}

	public ConfigurableDataGrid getTreeGrid() {
		return treeGrid;
	}

	public GenericData getSelectedItem() {
		return selectedData;
	}

	/**
	 * Parent key: the parent pivot field plus parentAditionalKeys.
	 */
	private String getFatherDataKey(GenericData data) {
		return getKey(data, PARENT_PIVOT_KEY);
	}

	/**
	 * Own key: the pivot field plus aditionalKeys.
	 */
	private String getCurrentDataKey(GenericData data) {
		return getKey(data, PIVOT_KEY);
	}

	public void setToolTipProvider(ToolTipTextProvider toolTipProvider) {
		this.toolTipProvider = toolTipProvider;
	}

	/**
	 * Reads the field whose name is stored under pivot, then appends the additional keys. For
	 * example, PIVOTKEY="ID", ID=42 and aditionalKeys={"EMP"} with EMP=1 give "42:1". If the pivot
	 * attribute is missing, it prints the stack trace and returns null.
	 */
	private String getKey(GenericData data, String pivot) {
		try {
			if (!data.containsKey(pivot)) {
				throw new Exception("Item atual n\u00e3o possui informa\u00e7\u00e3o de seu pivot. (atributo: " + pivot + ")");
			}

			String pk = data.getValueAsString(data.getValueAsString(pivot));
			// aditionalKeys is used when the PIVOT_KEY constant is passed, and parentAditionalKeys
			// otherwise.
			pk = getGenericDataCacheKey(pivot == PIVOT_KEY ? aditionalKeys : parentAditionalKeys, pk, data);
			return pk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Remove filhos de currentData. Se currentData não possuir filhos não remove
	 * nada
	 * 
	 * @param currentData
	 */
	private void removeChilds(GenericData currentData) {

		// Rows to remove are collected first and removed after the scan.
		List<GenericData> listaRemocao = new ArrayList<GenericData>();

		String key = getCurrentDataKey(currentData);

		for (int i = 0; i < treeGrid.getList().size(); i++) {
			GenericData item = treeGrid.getList().get(i);
			String itemKey = getFatherDataKey(item);

			// A row is a direct child when its parent key equals this row's own key. Children that
			// have children of their own are marked closed and cleared recursively.
			if (key.equals(itemKey)) {
				// se o item é filho do item atual, remova ele do DataProvider
				listaRemocao.add(item);

				// Ajustando is open para false
				if ("S".equals(item.getValueAsString(HAS_CHILDREN))) {
					item.addValue(IS_OPEN, "N");
					// entra recursivamente na remoção dos "filhos dos filhos".
					removeChilds(item);
				}

			}

		}

		List<GenericData> dp = treeGrid.getList();
		for (GenericData data : listaRemocao) {
			dp.remove(data);
		}

		// The reduced list is set into both grids. Callers refresh them afterwards.
		dataGrid.setList(dp);
		treeGrid.setList(dp);
	}

	/**
	 * Recupera o índice de selectedData na lista do dataGrid
	 * 
	 * @return índice do item, ou -1 se não encontrado
	 */
	private int getSelectedIndex(GenericData selectedData) {
		String keySelectedValue = getCurrentDataKey(selectedData);

		for (int i = 0; i < dataGrid.getList().size(); i++) {
			GenericData data = dataGrid.getList().get(i);
			String keyValue = getCurrentDataKey(data);
			// Rows are compared by key, not by identity, so a different object with the same key
			// matches.
			if (keySelectedValue.equals(keyValue)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the position of the row whose own key equals the given row's parent key, or -1.
	 * Callers insert at index + 1, so -1 places the row at the start.
	 */
	private int getSelectedIndexByParent(GenericData currentData, List<GenericData> newDataProvider) {
		String keyFatherValue = getFatherDataKey(currentData);

		for (int i = 0; i < newDataProvider.size(); i++) {
			GenericData data = newDataProvider.get(i);
			String keyValue = getCurrentDataKey(data);
			if (keyFatherValue.equals(keyValue)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Appends ":" and the value of each named field to pk. With pk "" and keys {"EMP"} where
	 * EMP=1, the result is ":1". With null or empty keys, pk comes back unchanged.
	 */
	private String getGenericDataCacheKey(String[] aditionalKeys, String pk, GenericData data) {
		StringBuilder sb = new StringBuilder(pk);
		if (aditionalKeys != null && aditionalKeys.length > 0) {
			for (String key : aditionalKeys) {
				sb.append(":").append(data.getValueAsString(key));
			}
		}
		return sb.toString();
	}

	public void putDataProviderToIndex(int index, List<GenericData> data) {
		// Empty data or a negative index leaves everything unchanged.
		if (data.isEmpty() || index <= -1)
			return;
		List<GenericData> newDataProvider = null;
		// With an empty tree the data becomes the whole list, with no depth change or caching.
		if (treeGrid.getList().isEmpty()) { // se o dataprovider estiver vazio
			newDataProvider = data;
		} else {
			GenericData selectedItem = treeGrid.getList().get(index);
			// Children are placed one level below the row at index and cached under that row's own
			// key, even when it is closed.
			String level = String.valueOf(selectedItem.getValueAsDouble(HIERARCHY) + 1);
			for (GenericData genericData : data) {
				genericData.addValue(HIERARCHY, level);
			}
			String keyValue = getCurrentDataKey(selectedItem);
			genericDataMapCache.put(keyValue, data);

			// A closed parent ("N") only updates the cache. Any other IS_OPEN value inserts the
			// children right after the parent.
			if ("N".equals(selectedItem.getValueAsString(IS_OPEN)))
				return;

			newDataProvider = treeGrid.getList();
			newDataProvider.addAll(index + 1, data);
		}
		setDataProvider(newDataProvider);
	}

	/**
	 * Works like putDataProviderToIndex but against dataGrid's list, and accepts rows from many
	 * parents. Only direct children of the row at index get inserted, one level deeper. Every row
	 * goes into the cache under its own parent key.
	 */
	public void putHierachicalDataProviderToIndex(int index, List<GenericData> data) {
		if (data.isEmpty() || index <= -1)
			return;
		List<GenericData> newDataProvider = null;
		if (dataGrid.getList().isEmpty()) { // se o dataprovider estiver vazio
			newDataProvider = data;
		} else {
			List<GenericData> currentDataProvider = dataGrid.getList();
			newDataProvider = new ArrayList<GenericData>();

			GenericData selectedItem = currentDataProvider.get(index);
			String selectedItemKey = getCurrentDataKey(selectedItem);
			String newLevel = String.valueOf(selectedItem.getValueAsDouble(HIERARCHY) + 1);

			for (GenericData genericData : data) {
				String dataFatherKey = getFatherDataKey(genericData);
				String keyToCache = null;

				if (selectedItemKey.equals(dataFatherKey)) {
					genericData.addValue(HIERARCHY, newLevel);
					newDataProvider.add(genericData);
					keyToCache = selectedItemKey;
				} else {
					keyToCache = dataFatherKey;
				}

				// Unseen rows are appended to the cached list. A row that is already cached is
				// moved to the end of a new list; cached [a, b] plus a gives [b, a].
				if (genericDataMapCache.containsKey(keyToCache)
						&& !genericDataMapCache.get(keyToCache).contains(genericData)) {
					genericDataMapCache.get(keyToCache).add(genericData);
				} else {
					List<GenericData> listData = new ArrayList<GenericData>();
					if (genericDataMapCache.containsKey(keyToCache)) {
						listData.addAll(genericDataMapCache.get(keyToCache));
						if (listData.contains(genericData))
							listData.remove(genericData);
					}
					listData.add(genericData);
					genericDataMapCache.put(keyToCache, listData);
				}

			}
			if ("N".equals(selectedItem.getValueAsString(IS_OPEN)))
				return;

			currentDataProvider.addAll(index + 1, newDataProvider);
			newDataProvider = currentDataProvider;
		}
		setDataProvider(newDataProvider);
	}

	/**
	 * Builds the visible list from flat data. When rootValue is the default, a row is a root if
	 * its parent key equals rootValue plus the parent-key suffix. Otherwise a row is a root if its
	 * own key equals rootValue plus its suffix. Roots are appended. Other rows go right after
	 * their parent in the list built so far and are cached under the parent key. hideInvisibles
	 * runs even when data is empty.
	 */
	public void setHierachicalDataProvider(List<GenericData> data) {
		if (!data.isEmpty()) {
			List<GenericData> newDataProvider = null;
			if (dataGrid.getList().isEmpty()) { // se o dataprovider estiver
				// vazio
				newDataProvider = new ArrayList<GenericData>();
			} else {
				newDataProvider = dataGrid.getList();
			}

			if (rootValue == null)
				rootValue = "-999999999";

			// Limpa lista de itens root, então preenche apenas com o conjunto
			// original de dados.
			listRootRecords.clear();

			for (GenericData genericData : data) {
				int index = -1;
				String keyFatherValue = getFatherDataKey(genericData);

				String keyValue;
				String aditionalKey;

				if ("-999999999".equals(rootValue)) {
					keyValue = keyFatherValue;
					aditionalKey = getGenericDataCacheKey(parentAditionalKeys, "", genericData);
				} else {
					keyValue = getCurrentDataKey(genericData);
					aditionalKey = getGenericDataCacheKey(aditionalKeys, "", genericData);
				}

				// Cria lista de itens root, usada pela operação fechar tudo.
				if (rootValue.equals(genericData.getValueAsString(genericData.getValueAsString(PARENT_PIVOT_KEY)))) {
					listRootRecords.add(genericData);
				}

				if (!rootValue.concat(aditionalKey).equals(keyValue)) {
					// se o Item corrente não é a raiz, então adicione na lista
					// de filtrados
					index = getSelectedIndexByParent(genericData, newDataProvider);
					// If the parent has not been added yet, index is -1 and the row goes to the
					// start of the list.
					newDataProvider.add(index + 1, genericData);

					// Adiciona no cache de acordo com a chave do pai.
					if (genericDataMapCache.containsKey(keyFatherValue)) {
						genericDataMapCache.get(keyFatherValue).add(genericData);
					} else {
						List<GenericData> listData = new ArrayList<GenericData>();
						listData.add(genericData);
						genericDataMapCache.put(keyFatherValue, listData);
					}
				} else {
					newDataProvider.add(genericData);
				}
			}

			setDataProvider(newDataProvider);
		}

		hideInvisibles();
	}

	/**
	 * Removes rows whose IS_OPEN is "N" unless they pass the same root test as
	 * setHierachicalDataProvider. Every row with children is then marked closed. For each row the
	 * check reads IS_OPEN before the same iteration overwrites it.
	 */
	private void hideInvisibles() {
		List<GenericData> listaRemocao = new ArrayList<GenericData>();

		if (rootValue == null)
			rootValue = "-999999999";

		for (int i = 0; i < dataGrid.getList().size(); i++) {
			GenericData item = dataGrid.getList().get(i);

			String keyValue;
			String aditionalKey;

			if ("-999999999".equals(rootValue)) {
				keyValue = getFatherDataKey(item);
				aditionalKey = getGenericDataCacheKey(parentAditionalKeys, "", item);
			} else {
				keyValue = getCurrentDataKey(item);
				aditionalKey = getGenericDataCacheKey(aditionalKeys, "", item);
			}

			if ("N".equals(item.getValueAsString(IS_OPEN)) && !rootValue.concat(aditionalKey).equals(keyValue)) {
				listaRemocao.add(item);
			}

			if ("S".equals(item.getValueAsString(HAS_CHILDREN))) {
				item.addValue(IS_OPEN, "N");
			}
		}

		List<GenericData> dp = dataGrid.getList();
		for (GenericData data : listaRemocao) {
			dp.remove(data);
		}

		// The reduced list goes into both grids and the dataProvider copy, so all three show the
		// same rows.
		treeGrid.setList(dp);
		treeGrid.refreshDataprovider();

		dataGrid.setList(dp);
		dataGrid.refreshDataprovider();

		setMenu(treeGrid.getList());
	}

	/**
	 * Refills the dataProvider copy, registers each row's key, and sets the depth to "1" where it
	 * is missing. The same list is then given to both grids.
	 */
	public void setDataProvider(List<GenericData> data) {
		setMenu(data);
		String currentDataKey = null;

		for (GenericData genericData : data) {
			currentDataKey = getCurrentDataKey(genericData);
			// The first row registered for a key is kept. Later rows with the same key do not
			// replace it.
			if (!recordsMapCache.containsKey(currentDataKey))
				recordsMapCache.put(getCurrentDataKey(genericData), genericData);

			if (genericData.getValueAsString(HIERARCHY) == null)
				genericData.addValue(HIERARCHY, "1");
		}
		treeGrid.setList(data);
		dataGrid.setList(data);
	}

	/**
	 * Clears the keyboard-navigation copy and refills it in the given order.
	 */
	private void setMenu(List<GenericData> data) {
		dataProvider.getList().clear();
		dataProvider.getList().addAll(data);
		dataProvider.refresh();
	}

	/**
	 * Adds the tree column, drawn as a widget at 100% width. setTitleTree needs columnTree, so
	 * this must be called first.
	 */
	public void setColumnTree(String fieldName, String labelHeader) {
		if (treeGrid != null) {
			columnTree = new CustomColumn("W", fieldName, labelHeader, true, false, null);

			columnTree.setSortable(false);
			columnTree.setWidgetHandler(new WidgetHandler() {

				@Override
				public Widget getWidget(GenericData data) {
					// Indentation is depth × 16 px, except that depth 1 gets 0. HIERARCHY must be
					// numeric; setDataProvider fills in "1" when it is missing.
					double padding = data.getValueAsDouble(HIERARCHY);

					if (padding == 1)
						padding = 0;

					padding = (padding * 16);

					FlowPanel flowPanel = new FlowPanel();
					flowPanel.getElement().getStyle().setPaddingLeft(padding, Unit.PX);
					flowPanel.getElement().getStyle().setDisplay(Display.INLINE_BLOCK);

					if ("S".equals(data.getValueAsString(HAS_CHILDREN))) {
						// Icone itens com sub ou sem sub
						Image arrow = null;
						if ("S".equals(data.getValueAsString(IS_OPEN))) {
							arrow = new Image(TreeGridBundle.INSTANCE.arrowBottom16()); // seta
																						// para
																						// baixo
						} else {
							arrow = new Image(TreeGridBundle.INSTANCE.arrowRight16()); // seta
																					// para
																					// a
																					// direita
						}
						arrow.getElement().getStyle().setHeight(100, Unit.PCT);
						arrow.getElement().getStyle().setFloat(Float.LEFT);
						arrow.addStyleName("arrowTree");
						flowPanel.add(arrow);
					} else if (padding > 0) {
						padding = padding + 16;
						flowPanel.getElement().getStyle().setPaddingLeft(padding, Unit.PX);
					}

					Label lblDescription = new Label(data.getValueAsString(columnTree.getDataField()));
					lblDescription.getElement().getStyle().setFontWeight(FontWeight.BOLD);
					lblDescription.getElement().getStyle().setDisplay(Display.INLINE_BLOCK);
					lblDescription.getElement().getStyle().setPaddingLeft(6, Unit.PX);

					// An optional COLOR attribute sets the label's text color.
					if (data.getValueAsString("COLOR") != null)
						lblDescription.getElement().getStyle().setColor(data.getValueAsString("COLOR"));
					flowPanel.add(lblDescription);

					SimplePanel sPanel = new SimplePanel();
					sPanel.getElement().getStyle().setTextAlign(TextAlign.LEFT);
					sPanel.add(flowPanel);
					return sPanel;
				}
			});
			Column col = treeGrid.addColumnAsType(columnTree);
			treeGrid.setColumnWidth(col, 100, Unit.PCT);
		}
	}

	public void setCallbackLoadChildren(AsyncCallback<Object[]> callback) {
		callbackLoadChildren = callback;
	}

	/**
	 * The text is set with setInnerHTML, so it is treated as markup. Null or empty text shows no
	 * tooltip.
	 */
	public interface ToolTipTextProvider {
		String getText(GenericData data);
	}

	private void onTouchStart(CellPreviewEvent<GenericData> event) {
		// Default behavior is stopped only for one-finger touches, so gestures with more fingers
		// keep the browser's handling.
		if (event.getNativeEvent().getTouches().length() == 1)
			event.getNativeEvent().preventDefault();
		Touch touch = event.getNativeEvent().getTouches().get(0);
		touchStartX = touch.getClientX();
		touchStartY = touch.getClientY();
		touchMoved = false;
	}

	private void onTouchMove(CellPreviewEvent<GenericData> event) {
		if (!touchMoved) {
			Touch touch = event.getNativeEvent().getTouches().get(0);
			int deltaX = Math.abs(touchStartX - touch.getClientX());
			int deltaY = Math.abs(touchStartY - touch.getClientY());
			// Movement of more than 5 px on either axis makes the touch a drag, and it no longer
			// counts as a tap.
			if (deltaX > 5 || deltaY > 5) {
				touchMoved = true;
			}
		}
	}

	/**
	 * Must be set before setHierachicalDataProvider. Once the default has been applied, only this
	 * setter changes it.
	 */
	public void setRootValue(String rootValue) {
		this.rootValue = rootValue;
	}

	public void setLazy(boolean isLazy) {
		this.isLazy = isLazy;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	/**
	 * Sends the left panel's current offset width under the key resourceID + ".firstcolumnGrid"
	 * with type "T". The result is not used, and onError returns false.
	 */
	private void firstColumnSaveConfig() {
		if (!StringUtils.isEmpty(resourceID)) {
			com.google.gwt.xml.client.Document doc = com.google.gwt.xml.client.XMLParser.createDocument();
			com.google.gwt.xml.client.Element element = doc.createElement("config");
			element.setAttribute("chave", resourceID + ".firstcolumnGrid");
			element.setAttribute("tipo", "T");
			element.setAttribute("treeWidth", String.valueOf(getPanelLeft().getOffsetWidth()));
			serviceProxy.call("mge@SystemUtilsSP.saveConf", element, new XMLCallback() {
				public void onResult(com.google.gwt.xml.client.Element result) {
				}

				@Override
				public boolean onError(ServiceProxyException throwable) {
					return false;
				}
			});
		}
	}

	/**
	 * Asks the service for the saved width and resizes the panel when the reply arrives, after
	 * this method has returned. A reply without a config child leaves the width unchanged. A
	 * missing or non-numeric treeWidth makes Integer.parseInt throw NumberFormatException.
	 */
	public void firstColumnLoadConfig() {
		if (!StringUtils.isEmpty(resourceID)) {
			com.google.gwt.xml.client.Document doc = com.google.gwt.xml.client.XMLParser.createDocument();
			com.google.gwt.xml.client.Element configElem = doc.createElement("config");
			configElem.setAttribute("chave", resourceID + ".firstcolumnGrid");
			configElem.setAttribute("tipo", "T");
			serviceProxy.call("mge@SystemUtilsSP.getConf", configElem, new XMLCallback() {
				@Override
				public void onResult(com.google.gwt.xml.client.Element response) {
					com.google.gwt.xml.client.Element respElem = (com.google.gwt.xml.client.Element) response;
					com.google.gwt.xml.client.Element config = (com.google.gwt.xml.client.Element) respElem
							.getFirstChild();
					if (config != null) {
						String treeWidth = config.getAttribute("treeWidth");
						resizeFistColumn(Integer.parseInt(treeWidth));
					}
				}

				@Override
				public boolean onError(ServiceProxyException arg0) {
					return false;
				}
			});
		}

	}

	/*
	 * Sincroniza a posição vertical de rolagem entre a árvore e a grade
	 */
	private void setScrollPosition() {
		// The tree is checked first. Whichever panel differs from the last position becomes the
		// source, and the other is set to match. That second panel's own scroll event then finds
		// both equal and does nothing. For example, with the tree at 120 and the last position at
		// 100, the last position becomes 120 and the grid is moved to 120.
		if (this.scrollPanelTree.getVerticalScrollPosition() != this.lastScrollPosition) {
			this.lastScrollPosition = this.scrollPanelTree.getVerticalScrollPosition();
			this.scrollPanelGrid.setVerticalScrollPosition(this.lastScrollPosition);
		} else if (this.scrollPanelGrid.getVerticalScrollPosition() != this.lastScrollPosition) {
			this.lastScrollPosition = this.scrollPanelGrid.getVerticalScrollPosition();
			this.scrollPanelTree.setVerticalScrollPosition(this.lastScrollPosition);
		}
	}
}
