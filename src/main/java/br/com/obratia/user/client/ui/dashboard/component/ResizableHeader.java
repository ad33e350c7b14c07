/*
 * Provides a GWT grid header that shows a column title with a quick-filter icon and lets the user
 * resize or reorder its column with the mouse. Each browser event delivered to the header on a
 * non-mobile agent creates a HeaderHelper, which places an invisible handle on the header's right
 * edge and previews every native event. A mousedown on that handle starts ColumnResizeHelper; a
 * mousedown elsewhere starts ColumnMoverHelper only if the button is still held 250 ms later. Each
 * drag helper draws overlays inside the table element, follows mousemove, and on mouseup removes
 * them, ends the HeaderHelper through IDragCallback and calls columnResized or columnMoved. The
 * filter icon calls a per-header window function that forwards to the FilterClickHandler.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Event.NativePreviewHandler;
import com.google.gwt.user.client.Timer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ResizableHeader<T> extends Header<String> {
  private static final Style.Cursor resizeCursor = Style.Cursor.E_RESIZE;
  private static final String RESIZE_COLOR = "#E1E1E1";
  private static final String MOVE_COLOR = "#E1E1E1";
  private static final double GHOST_OPACITY = 0.3;
  private static final int MINIMUM_COLUMN_WIDTH = 25;
  // Handle width in pixels, centred on the header's right edge, so half of it lies over the next
  // header.
  private static final int RESIZE_HANDLE_WIDTH = 10;

  private final String title;

  private final Document document = Document.get();
  private final ConfigurableDataGrid table;
  private final Element tableElement;
  private final ConfigurableDataGrid.CustomColumn customColumn;
  private final ConfigurableDataGrid.FilterClickHandler filterHandler;

  // Optional; when set, it receives every native event previewed by an active HeaderHelper.
  private EventHandlerHeader eventHandlerHeader;
  private ColumnWidthChangeHandler columnWidthChangeHandler;

  public ResizableHeader(String title, ConfigurableDataGrid table,
    ConfigurableDataGrid.CustomColumn customColumn, ConfigurableDataGrid.FilterClickHandler filterHandler) {
    // Builds a global function name unique to this header so several headers can each bind their
    // own filter icon.
    this(title, table, customColumn, "filterColumn" + StringUtils.generateUID(), filterHandler, true);
  }

  public ResizableHeader(String title, ConfigurableDataGrid table,
    ConfigurableDataGrid.CustomColumn customColumn, ConfigurableDataGrid.FilterClickHandler filterHandler, boolean useCustomHeader) {
    this(title, table, customColumn, "filterColumn" + StringUtils.generateUID(), filterHandler, useCustomHeader);
  }

  public ResizableHeader(String title, final ConfigurableDataGrid table, ConfigurableDataGrid.CustomColumn customColumn,
    String filterFunc, ConfigurableDataGrid.FilterClickHandler filterHandler, boolean useCustomHeader) {
    super(useCustomHeader ? new CustomCell(filterFunc, table, customColumn.getDataField()) : new HtmlHeader.HeaderCell());
    // The cell passed to super above reads customColumn before this check runs.
    if (title == null || table == null || customColumn == null) {
      throw new NullPointerException();
    }

    this.title = title;
    this.customColumn = customColumn;
    this.table = table;
    this.tableElement = table.getElement();
    this.filterHandler = filterHandler;

    // Binds the window function named filterFunc to this header; registering the same name again
    // replaces the earlier binding.
    registerFilterFunc(filterFunc, this);
  }

  public void setEventHandlerHeader(EventHandlerHeader event) {
    eventHandlerHeader = event;
  }

  public void setColumnWidthChangeHandler(ColumnWidthChangeHandler handler) {
    columnWidthChangeHandler = handler;
  }

  // The CustomCell markup calls this window function from the icon's onclick; stopping propagation
  // keeps the click from reaching the column's sort handling.
  private native void registerFilterFunc(String filterFunc, ResizableHeader resizableHeader) /*-{
    $wnd[filterFunc] = function(event){
      resizableHeader.@br.com.obratia.user.client.ui.dashboard.component.ResizableHeader::openFilter()();

      // Impede a propagacao para que o clique no filtro nao dispare a ordenacao da coluna
      event.stopPropagation();
    }
  }-*/;

  private void openFilter() {
    filterHandler.onFilterClick(customColumn);
  }

  @Override
  public String getValue() {
    return title;
  }

  @Override
  public void onBrowserEvent(Cell.Context context, Element target, NativeEvent event) {
    // Every event that reaches here creates a new HeaderHelper, which registers its preview
    // handler as soon as it is built.
    if (!UserAgentUtils.isMobile()) {
      new HeaderHelper(target, event);
    }
  }

  private static void setCursor(Element element, Style.Cursor cursor) {
    element.getStyle().setCursor(cursor);
  }

  // While a helper is registered, every previewed event except click has its default action and
  // propagation cancelled; clicks still pass so the filter icon's onclick runs.
  private static NativeEvent getEventAndPreventPropagation(NativePreviewEvent event) {
    NativeEvent nativeEvent = event.getNativeEvent();
    if (!"click".equals(event.getNativeEvent().getType())) {
      nativeEvent.preventDefault();
      nativeEvent.stopPropagation();
    }
    return nativeEvent;
  }

  // The caller sets the horizontal position; z-index 1000 keeps the bar above the grid content.
  private static void setLine(Style style, int width, int top, int height, String color) {
    style.setPosition(Style.Position.ABSOLUTE);
    style.setTop(top, Style.Unit.PX);
    style.setHeight(height, Style.Unit.PX);
    style.setWidth(width, Style.Unit.PX);
    style.setBackgroundColor(color);
    style.setZIndex(1000);
  }

  interface IDragCallback {
    public void dragFinished();
  }

  // Lives from a header event until finish(), either when the pointer moves off the handle or when
  // a drag helper reports mouseup.
  private class HeaderHelper implements NativePreviewHandler, IDragCallback {
    private final HandlerRegistration handler = Event.addNativePreviewHandler(this);
    private final Element dragger;
    private boolean dragging;
    private final Element source;

    public HeaderHelper(Element target, NativeEvent event) {
      source = target;
      event.preventDefault();
      event.stopPropagation();

      dragger = document.createSpanElement();
      Style rStyle = dragger.getStyle();

      setCursor(dragger, resizeCursor);
      rStyle.setPosition(Style.Position.ABSOLUTE);
      rStyle.setTop(0.0, Style.Unit.PX);
      rStyle.setBottom(0.0, Style.Unit.PX);
      rStyle.setZIndex(1000);
      rStyle.setHeight(target.getOffsetHeight(), Style.Unit.PX);
      // Replaces the zero top set a few lines above.
      rStyle.setTop(target.getOffsetTop(), Style.Unit.PX);
      rStyle.setBackgroundColor(RESIZE_COLOR);
      // Fully transparent, but it still takes mouse events and shows the resize cursor.
      rStyle.setOpacity(0.0);
      // Example: offsetLeft 100 and width 80 put the handle's left at 175, so its 10 pixels span
      // 175–185 around the edge at 180.
      rStyle.setLeft(target.getOffsetLeft() + target.getOffsetWidth() - RESIZE_HANDLE_WIDTH / 2, Style.Unit.PX);
      rStyle.setWidth(RESIZE_HANDLE_WIDTH, Style.Unit.PX);
      target.appendChild(dragger);
    }

    @Override
    public void onPreviewNativeEvent(NativePreviewEvent event) {
      NativeEvent nativeEvent = getEventAndPreventPropagation(event);
      Element element = nativeEvent.getEventTarget().cast();
      String eventType = nativeEvent.getType();

      if (ResizableHeader.this.eventHandlerHeader != null) {
        ResizableHeader.this.eventHandlerHeader.onEvent(nativeEvent);
      }
      // A mouseover on anything but the handle while no button is held means the pointer left the
      // handle, so the helper tears itself down.
      if (!dragging && "mouseover".equals(eventType) && element != dragger) {
        finish();
      } else {
        // Clearing the flag here makes a pending move timer do nothing, so a quick click never
        // starts a column move.
        if ("mouseup".equals(eventType)) {
          dragging = false;
        }
        if ("mousedown".equals(eventType)) {
          if (element == dragger) {
            new ColumnResizeHelper(this, source, dragger, nativeEvent);
          } else {
            final IDragCallback dragRef = this;
            // Waits 250 ms and starts a move only if no mouseup arrived meanwhile; the timer
            // captures nativeEvent for the start position.
            Timer t = new Timer() {
              @Override
              public void run() {
                if (dragging) {
                  new ColumnMoverHelper(dragRef, source, nativeEvent);
                }
                cancel();
              }
            };
            t.schedule(250);
          }
          // Set after the branch; the timer reads it when it fires.
          dragging = true;
        }
      }
    }

    private void finish() {
      handler.removeHandler();
      dragger.removeFromParent();
    }

    @Override
    public void dragFinished() {
      dragging = false;
      finish();
    }
  }

  // Shows a 2-pixel vertical line that follows the pointer and, on mouseup, applies the new width
  // measured from the header's left edge.
  private class ColumnResizeHelper implements NativePreviewHandler {
    private final HandlerRegistration handler = Event.addNativePreviewHandler(this);
    private final DivElement resizeLine = document.createDivElement();
    private final Style resizeLineStyle = resizeLine.getStyle();
    private final Element header;
    private final IDragCallback dragCallback;
    private final Element caret;

    private ColumnResizeHelper(IDragCallback dragCallback, Element header, Element caret, NativeEvent event) {
      this.dragCallback = dragCallback;
      this.header = header;
      this.caret = caret;

      // The top given here is overwritten by moveLine, which puts the line just below the header.
      setLine(resizeLineStyle, 2, header.getAbsoluteTop() + header.getOffsetHeight(), table.getOffsetHeight(), RESIZE_COLOR);

      int clientX = event.getClientX();
      // An installed handler may remap the pointer's clientX; the same remapping is applied on
      // every later event.
      if (columnWidthChangeHandler != null) {
        clientX = columnWidthChangeHandler.getWidth(clientX);
      }

      moveLine(clientX);

      tableElement.appendChild(resizeLine);
    }

    @Override
    public void onPreviewNativeEvent(NativePreviewEvent event) {
      NativeEvent nativeEvent = getEventAndPreventPropagation(event);
      String eventType = nativeEvent.getType();
      int clientX = nativeEvent.getClientX();

      if (columnWidthChangeHandler != null) {
        clientX = columnWidthChangeHandler.getWidth(clientX);
      }

      if ("mousemove".equals(eventType)) {
        moveLine(clientX);
      } else if ("mouseup".equals(eventType)) {
        // Overlays are removed and the HeaderHelper finished before the width is applied and the
        // table relayouts.
        handler.removeHandler();
        resizeLine.removeFromParent();
        dragCallback.dragFinished();
        // Example: header left 200 and mouseup at 320 give 125; mouseup at 210 gives 15, raised to
        // the 25-pixel minimum.
        columnResized(Math.max(clientX - header.getAbsoluteLeft() + 5, MINIMUM_COLUMN_WIDTH));
        table.onResize();
      }
    }

    private void moveLine(int clientX) {
      // Converts the viewport x into an offset within the table, where the line is appended.
      int xPos = clientX - table.getAbsoluteLeft();
      // Hides the handle while the resize line is shown.
      caret.getStyle().setProperty("display", "none");
      setCursor(resizeLine, resizeCursor);
      resizeLineStyle.setLeft(xPos, Style.Unit.PX);
      resizeLineStyle.setTop(header.getOffsetHeight(), Style.Unit.PX);
    }
  }

  // Drags a translucent copy of the column and a 4-pixel marker at the boundary where it will be
  // dropped.
  private class ColumnMoverHelper implements NativePreviewHandler {
    private static final int ghostLineWidth = 4;
    private final HandlerRegistration handler = Event.addNativePreviewHandler(this);
    private final DivElement ghostLine = document.createDivElement();
    private final Style ghostLineStyle = ghostLine.getStyle();
    private final DivElement ghostColumn = document.createDivElement();
    private final Style ghostColumnStyle = ghostColumn.getStyle();
    private final int columnWidth;
    private final int[] columnXPositions;
    private final IDragCallback dragCallback;
    private int fromIndex = -1;
    private int toIndex;

    private ColumnMoverHelper(IDragCallback dragCallback, Element target, NativeEvent event) {
      this.dragCallback = dragCallback;
      int clientX = event.getClientX();
      columnWidth = target.getOffsetWidth();
      Element tr = target.getParentElement();
      int columns = tr.getChildCount();

      // Holds columns+1 boundaries. Example: row left 0 and widths 100, 150, 80 give [0, 100, 250,
      // 330]; a press at x 120 makes fromIndex 1.
      columnXPositions = new int[columns + 1];
      columnXPositions[0] = tr.getAbsoluteLeft();
      for (int i = 0; i < columns; ++i) {
        int xPos = columnXPositions[i] + ((Element) tr.getChild(i)).getOffsetWidth();
        // fromIndex is the first column whose right edge is past the pointer and stays -1 if the
        // pointer is past all of them.
        if (xPos > clientX && fromIndex == -1) {
          fromIndex = i;
        }
        columnXPositions[i + 1] = xPos;
      }
      toIndex = fromIndex;

      int top = target.getOffsetHeight();
      int bodyHeight = table.getOffsetHeight();
      setLine(ghostColumnStyle, columnWidth, top, bodyHeight, MOVE_COLOR);
      setLine(ghostLineStyle, ghostLineWidth, top, bodyHeight, MOVE_COLOR);

      ghostColumnStyle.setOpacity(GHOST_OPACITY);

      moveColumn(clientX);

      tableElement.appendChild(ghostColumn);
      tableElement.appendChild(ghostLine);
    }

    @Override
    public void onPreviewNativeEvent(NativePreviewEvent event) {
      NativeEvent nativeEvent = getEventAndPreventPropagation(event);
      String eventType = nativeEvent.getType();

      if ("mousemove".equals(eventType)) {
        moveColumn(nativeEvent.getClientX());
      } else if ("mouseup".equals(eventType)) {
        handler.removeHandler();
        ghostColumn.removeFromParent();
        ghostLine.removeFromParent();
        // A drop on the last column is mapped to the index before it, so after removal the moved
        // column lands ahead of the final column, which columnResized sizes to fill the remaining
        // width.
        if (fromIndex != toIndex) {
          columnMoved(fromIndex, toIndex == table.getColumnCount() - 1 ? toIndex - 1 : toIndex);
        }
        dragCallback.dragFinished();
      }
    }

    /**
     * Centres the ghost on the pointer, then picks the hovered column as target; if the pointer is
     * past every column, toIndex keeps its last value.
     */
    private void moveColumn(int clientX) {
      int pointer = clientX - columnWidth / 2;
      ghostColumnStyle.setLeft(pointer - table.getAbsoluteLeft(), Style.Unit.PX);

      for (int i = 0; i < columnXPositions.length - 1; ++i) {
        if (clientX < columnXPositions[i + 1]) {
          // Hovering a column to the right of the source marks that column's right boundary.
          // Example with [0, 100, 250, 330] and fromIndex 1: hovering column 2 marks 330, hovering
          // column 0 marks 0.
          int adjustedIndex = i > fromIndex ? i + 1 : i;
          int lineXPos = columnXPositions[adjustedIndex] - table.getAbsoluteLeft();
          // The last boundary is moved a full marker width inward, inner boundaries are centred,
          // and the first boundary stays as is.
          if (adjustedIndex == columnXPositions.length - 1) {
            lineXPos -= ghostLineWidth;
          } else if (adjustedIndex > 0) {
            lineXPos -= ghostLineWidth / 2;
          }
          ghostLineStyle.setLeft(lineXPos, Style.Unit.PX);
          toIndex = i;
          break;
        }
      }
    }
  }

  // Renders the title with a filter icon whose class shows whether the grid reports this field as
  // filtered.
  static class CustomCell extends AbstractCell<String> {
    private String filterColumnFunc;
    private String fieldName;
    private ConfigurableDataGrid grid;
    /**
     * Placeholders: {0} title, {1} window function name, {2} icon class, {3} text alignment of the
     * grid column.
     */
    private String cell = "<div style=\"position: relative; \"><div style=\"overflow: hidden; text-align: {3}; margin-right: 20px; padding-right: 5px; border-right: 1px solid #ccc; \">{0}</div>" +
            "<div title=\"Filtro rápido\" onclick=\"{1}(event)\" class=\"{2}\"></div></div>";

    public CustomCell(String filterColumnFunc, ConfigurableDataGrid grid, String fieldName) {
      // Consuming mousemove lets hovering over the header reach onBrowserEvent and create the
      // resize handle.
      super("mousemove");
      this.filterColumnFunc = filterColumnFunc;
      this.fieldName = fieldName;
      this.grid = grid;
    }

    @Override
    public void render(Context context, String value, SafeHtmlBuilder sb) {
      // A null title renders nothing, so no filter icon appears either.
      if (value == null) return;
      String className = grid.isColumnFiltered(fieldName) ? "ConfigurableDataGrid-iconFilterSelected" : "ConfigurableDataGrid-iconFilter";
      // Only the title passes through SimpleHtmlSanitizer; the other values are inserted as given.
      String titleHtml = SimpleHtmlSanitizer.sanitizeHtml(value).asString();
      sb.appendHtmlConstant(cell.replace("{0}", titleHtml).replace("{1}", filterColumnFunc).replace("{2}", className).replace("{3}", grid.getColumnByName(fieldName).getAlign()));
    }
  }

  /**
   * Called when the column is resized.
   */
  protected void columnResized(int newWidth) {
    // Every column width must be a string ending in "px" that parses as a number, or parseDouble
    // throws.
    int columnIndex = table.getColumnIndex(customColumn.getColumn());
    int totalTableWidth = table.getOffsetWidth();
    int totalColumnsWidth = 0;

    // Sums all columns except the resized one and the last, which is recomputed below.
    for (int i = 0; i < table.getColumnCount() - 1; i++) {
      if (columnIndex != i) {
        totalColumnsWidth += Double.parseDouble(table.getColumnWidth(table.getColumn(i)).replace("px", ""));
      }
    }

    // Seta a largura da coluna
    table.setColumnWidth(customColumn.getColumn(), newWidth);
    // Example: table 800, other columns 300 and new width 150 give the last column 800 − 455 =
    // 345; a negative remainder becomes 0.
    int lasColumnIndex = table.getColumnCount() - 1;
    if (lasColumnIndex >= 0) {
      table.setColumnWidth(table.getColumn(lasColumnIndex), Math.max(0, totalTableWidth - (totalColumnsWidth + newWidth + 5)));
    }
  }

  /**
   * Called when the column is moved via a drag.
   */
  protected void columnMoved(int fromIndex, int toIndex) {
    // Removal happens first, so toIndex counts positions in the list without the moved column;
    // this header is inserted with it.
    table.removeColumn(fromIndex);
    table.insertColumn(toIndex, customColumn.getColumn(), this, true);
  }

  public interface EventHandlerHeader {
    void onEvent(NativeEvent event);
  }

  // getWidth receives the pointer's clientX and returns the x that the resize logic uses in its
  // place.
  public interface ColumnWidthChangeHandler {
    int getWidth(int currentWidth);
  }
}
