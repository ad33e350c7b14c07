/*
 * Exports a configurable data grid from a print-icon menu button. For PDF or spreadsheet, the
 * visible columns and rows become an XML element that is sent to a server service, and the
 * returned key opens a file viewer. For the cube, a viewer page opens and pulls metadata and rows
 * back through window-level functions. PDF and spreadsheet rows are serialized in scheduled
 * batches of 100 that advance the shared rowStart cursor, while the cube feed pages 500 rows per
 * call through indexRow. A wait popup is shown when an option is picked and is hidden on every
 * outcome.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ConfigurableDataGrid.CustomColumn;
import br.com.obratia.user.client.ui.OptionButton.OptionItem;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.RepeatingCommand;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

import java.util.Collection;
import java.util.List;

public class GridPrinter extends Composite {

	/**
	 * Menu item values compared against OptionItem.getValue() to choose the export branch.
	 */
	private static final String GERAR_PDF = "pdf";
	private static final String GERAR_XLS = "xls";
	private static final String GERAR_CUBO = "cubo";
	/**
	 * A column's type counts as numeric when its code occurs in this string, such as "I", "C" or
	 * "F".
	 */
	private static final String NUMBER_TYPES = "I-C-F";

	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);

	private ConfigurableDataGrid grid;
	private String title;
	/**
	 * Created lazily on first export and reused afterwards; every element built here belongs to
	 * this document.
	 */
	private Document document;
	private boolean permissaoParaExportar = true;
	private String entityName;
	private String uid;
	private PopupPanel popupWaitMessage;
	/**
	 * Cursor for getNextRows. It is reset to 0 each time the cube is chosen and after the feed
	 * runs out.
	 */
	private int indexRow;
	/**
	 * Cursor for the incremental PDF/spreadsheet batches. It is reset to 0 before each scheduling.
	 */
	private int rowStart;
	/**
	 * Count of columns written to the header, which caps the cells per row in processRows so rows
	 * match the header.
	 */
	private int maxColumns;
	private Frame iframe;
	private TitlePopup popup;

	/**
	 * Constrói o objetos
	 * 
	 * @param grid
	 */
	public GridPrinter(ConfigurableDataGrid grid) {
		this.grid = grid;
		OptionButton optBtn = new OptionButton();
		optBtn.getElement().getStyle().setPadding(0, Unit.PX);
		optBtn.getElement().getStyle().setPaddingRight(3, Unit.PX);
		optBtn.getElement().getStyle().setPaddingLeft(3, Unit.PX);
		optBtn.setWidth("45px");
		optBtn.setHeight("22px");
		optBtn.setTitle("Impressão da Grade");
		optBtn.setEnableAutoSelectOnOpen(false);
		optBtn.setEnableUpdateTextOnSelection(false);
		optBtn.setShowItemIconOnMenu(true);
		optBtn.setDefaultIcon(CleanThemeResource.INSTANCE.iconPrint());
		optBtn.addItem("Exportar como PDF", GERAR_PDF, CleanThemeResource.INSTANCE.iconPdf());
		optBtn.addItem("Exportar como planilha", GERAR_XLS, CleanThemeResource.INSTANCE.iconExcel());
		if (!UserAgentUtils.isMobile()) {
			optBtn.addItem("Visualizar em cubo...", GERAR_CUBO, CleanThemeResource.INSTANCE.iconCube());
		}

		// The wait popup is shown before the work starts, so each exit path in choosedPrintType
		// must hide it.
		optBtn.setChangeHandler(new OptionButton.ChangeHandler() {
			@Override
			public void onChange(final OptionItem item) {
				showPopupInformativo();
				choosedPrintType(item);
			}
		});

		initWidget(optBtn);
	}

	private void choosedPrintType(final OptionItem item) {

		// Without export permission only PDF is allowed; the spreadsheet and cube are refused
		// before any work is done.
		if (!this.permissaoParaExportar && !GERAR_PDF.equals(item.getValue())) {
			this.removePopUpInformativo();
			MessageUtils
					.showError("Usuário não possui permissão para exportar relatórios. Utilize a visualização em PDF.");
			return;
		}

		if (GERAR_PDF.equals(item.getValue()) || GERAR_XLS.equals(item.getValue())
				|| GERAR_CUBO.equals(item.getValue())) {

			if (this.document == null) {
				this.document = XMLParser.createDocument();
			}
			// On an empty list nothing is sent, and the error branch at the end hides the wait
			// popup.
			final List<GenericData> gridList = this.grid.getList();
			if (gridList.size() > 0) {
				if (!GERAR_CUBO.equals(item.getValue())) {
					final Element dados = this.document.createElement("grid");
					final Collection<CustomColumn> cols = this.grid.getVisibleColumnList();
					dados.setAttribute("gridTitle", StringUtils.getNullAsEmpty(this.title));

					if (StringUtils.getEmptyAsNull(this.entityName) != null) {
						dados.setAttribute("entityName", this.entityName);
					}

					// For PDF, columns are added until their summed custom width exceeds 900. The
					// column that crosses the limit is kept: widths 400, 400 and 200 keep all
					// three and drop a fourth. The sum uses the unreduced widths.
					int bandWidth = 0;
					int maxBandWidth = 900;
					int columnIndex = 1;
					maxColumns = 0;
					final Element metaDadosColumns = this.document.createElement("columns");
					for (final CustomColumn col : cols) {
						if (col.getDataField() != null && col.isVisible()) {
							metaDadosColumns.appendChild(this.buildDataColumnPDF(col, columnIndex));
							columnIndex++;
							maxColumns++;
							bandWidth += col.getCustomWidth();
							if (GERAR_PDF.equals(item.getValue()) && bandWidth > maxBandWidth) {
								break;
							}
						}
					}
					dados.appendChild(metaDadosColumns);

					final Element rows = this.document.createElement("rows");
					this.rowStart = 0;
					// The repeating command runs until processRows returns false, so large grids
					// are serialized in steps instead of one blocking loop.
					Scheduler.get().scheduleIncremental(new RepeatingCommand() {
						@Override
						public boolean execute() {
							return processRows(gridList, rows, cols, null, dados, item.getValue(), maxColumns);
						}
					});
				} else {
					// The window functions are registered once per instance under a generated UID,
					// which is passed to the cube page in the URL.
					if (this.uid == null) {
						this.uid = StringUtils.generateUID();
						registerCubeMethods(this.uid, this);
					}

					// The cube feed restarts from the first row on every open.
					this.indexRow = 0;
					final String resourceID = DefaultSankhyaApplication.get().getResourceID();
					final String url = StringUtils.stringSubstitutor(
							"/mge/cubeViewer.jsp?&DESCRICAO={0}&RESOURCEID={1}&UID={2}&LOCALE={3}&HTML5=S",
							StringUtils.getNullAsEmpty(this.title), resourceID, this.uid, "pt_BR");
					this.showPopup("Cubo", url);
				}
			} else {
				this.removePopUpInformativo();
				MessageUtils.showError("Grade vazia.");
			}
		}
	}

	/**
	 * Desktop opens a new browser window. Mobile builds the iframe popup on first use and reuses
	 * it on later calls.
	 */
	private void showPopup(String title, String url) {
		if (!UserAgentUtils.isMobile()) {
			openNewWindow(title, url);
			return;
		}

		if (this.iframe == null) {
			this.iframe = new Frame();
			this.popup = new TitlePopup();
			this.popup.setWidget(this.iframe);
			this.popup.setAutoHideEnabled(false);
			this.popup.setGlassEnabled(true);
			this.popup.setModal(true);
			// Closing the mobile popup also hides the wait message.
			this.popup.addCloseHandler(new CloseHandler<PopupPanel>() {
				@Override
				public void onClose(CloseEvent<PopupPanel> event) {
					removePopUpInformativo();
				}
			});

			// Keeps the iframe 100 px smaller than the window in each dimension as the window
			// resizes.
			Window.addResizeHandler(new ResizeHandler() {
				@Override
				public void onResize(ResizeEvent event) {
					iframe.setWidth((event.getWidth() - 100) + "px");
					iframe.setHeight((event.getHeight() - 100) + "px");
				}
			});
		}

		this.iframe.setWidth((Window.getClientWidth() - 100) + "px");
		this.iframe.setHeight((Window.getClientHeight() - 100) + "px");
		this.iframe.setUrl(url);
		this.popup.setTitle(title);
		this.popup.center();
	}

	/**
	 * The new window is 50 px narrower and shorter than the current client area and is placed at
	 * 10,10.
	 */
	private void openNewWindow(String windowTitle, String url) {
		int width = Window.getClientWidth() - 50;
		int height = Window.getClientHeight() - 50;
		StringBuffer sb = new StringBuffer();
		sb.append("width=").append(width).append("px,");
		sb.append("height=").append(height).append("px,");
		sb.append("top=10,left=10,scrollbars=no,resizable=no,toolbar=no,status=no,menubar=no");

		Window.open(getUrlString(url), "_blank", sb.toString());
	}

	public static String getUrlString(String path) {
		return path;
	}

	/**
	 * Each call serializes up to 100 rows from rowStart. With 250 rows it handles 0–99, then
	 * 100–199, then 200–249, and only then attaches the rows and sends the XML. Returning true
	 * asks the scheduler to run it again.
	 */
	private boolean processRows(List<GenericData> gridList, Element rowsElem, Collection<CustomColumn> cols,
			List<CustomColumn> requiredColumns, final Element dados, final String type, int maxColumns) {
		int end = Math.min(this.rowStart + 100, gridList.size());
		GenericData linha;
		Element row;
		int columnIndex;

		for (int i = this.rowStart; i < end; i++) {
			linha = gridList.get(i);
			row = this.document.createElement("row");
			columnIndex = 1;

			// Skips the same columns as the header loop and stops once maxColumns cells are
			// written, so cell tags c1..cN line up with the header indexes.
			for (CustomColumn col : cols) {
				if (col.getDataField() == null || !col.isVisible()) {
					continue;
				}
				row.appendChild(buildDataRow(col, columnIndex, linha, type));
				columnIndex++;
				if (columnIndex > maxColumns) {
					break;
				}
			}

			rowsElem.appendChild(row);
		}

		this.rowStart = end;
		if (end < gridList.size()) {
			return true;
		}

		dados.appendChild(rowsElem);
		enviarXmlToServer(GERAR_PDF.equals(type), dados);

		return false;
	}

	/**
	 * The PDF flag chooses both the service name and the response child that holds the file key.
	 */
	private void enviarXmlToServer(final boolean isPDF, final Element dados) {
		serviceProxy.call(isPDF ? "mge@GridPDFBuilderSP.buildPDF" : "mge@GridXLSBuilderSP.buildXLS", dados,
				new XMLCallback() {
					@Override
					public void onResult(Element response) {
						// The key is read from the "valor" attribute of chavePDF or chaveXLS and
						// appended to the viewer URL.
						String chave = XMLUtils.getFirstChild(response, isPDF ? "chavePDF" : "chaveXLS")
								.getAttribute("valor");
						showPopup(isPDF ? "PDF" : "Planilha", "/mge/visualizadorArquivos.mge?chaveArquivo=" + chave);
						removePopUpInformativo();
					}

					@Override
					public boolean onError(ServiceProxyException exception) {
						removePopUpInformativo();
						return false;
					}
				});
	}

	/**
	 * Produces one cell element named "c" plus the column index. The cube gets plain formatted
	 * numbers, the spreadsheet gets formatter output stripped to numeric characters, and other
	 * cases get the column formatter's text when one is set.
	 */
	private Element buildDataRow(CustomColumn col, int columnIndex, GenericData linha, String tipoImpressao) {

		String value = linha.getValueAsString(col.getDataField());
		if (GERAR_CUBO.equals(tipoImpressao) && NUMBER_TYPES.indexOf(col.getType()) > -1) {
			try {
				value = NumberUtils.getFloatFormat(NumberUtils.getDouble(value));
				// Outside pt_BR, dots and commas are swapped through a placeholder, so "1.234,56"
				// becomes "1,234.56". If parsing fails the raw value is kept.
				if (!"pt_BR".equalsIgnoreCase(LocaleInfo.getCurrentLocale().getLocaleName())) {
					value = value.replace(".", "@").replace(",", ".").replace("@", ",");
				}
			} catch (Exception ignored) {
			}
		} else {
			if (col.getCellValueFormatter() != null) {
				if (GERAR_XLS.equals(tipoImpressao) && NUMBER_TYPES.indexOf(col.getType()) > -1) {
					value = StringUtils.removeCharsParaNumero(col.getCellValueFormatter().format(col.getDataField(), value));
				} else {
					value = col.getCellValueFormatter().format(col.getDataField(), value);
				}
			}
		}

		// Backslashes are written as "{*}" in the cell text.
		if ((value != null) && (value.indexOf("\\") > -1)) {
			value = value.replace("\\", "{*}");
		}

		Element returnElem = this.document.createElement("c" + columnIndex);
		Node textNode = this.document.createTextNode(value);
		returnElem.appendChild(textNode);

		return returnElem;
	}

	private Element buildDataColumn(CustomColumn col, int columnIndex) {
		Element columnElem = this.document.createElement("column");
		columnElem.setAttribute("index", String.valueOf(columnIndex));
		columnElem.setAttribute("label", col.getLabelHeader());
		columnElem.setAttribute("width", String.valueOf(col.getCustomWidth()));
		columnElem.setAttribute("id", col.getDataField());
		// Type "C" is reported as "F"; every other type code is passed through unchanged.
		columnElem.setAttribute("type", "C".equalsIgnoreCase(col.getType()) ? "F" : col.getType());
		columnElem.setAttribute("align", col.getAlign());
		columnElem.setAttribute("useFooter", col.useFooter() ? "S" : "N");
		return columnElem;
	}

	/**
	 * PDF header widths are cut by 14%. A width of 200 becomes 200 - 28 = 172, and the int cast
	 * truncates fractions.
	 */
	private Element buildDataColumnPDF(CustomColumn col, int columnIndex) {
		Element columnElem = buildDataColumn(col, columnIndex);

		int newWidth = Integer.valueOf(columnElem.getAttribute("width"));
		newWidth = (int) (newWidth - (newWidth * 0.14));

		columnElem.setAttribute("width", String.valueOf(newWidth));
		return columnElem;
	}

	/**
	 * Called from the cube page through the registered window function. Columns of type "B" and
	 * columns wider than 1000 are left out, and getNextRows uses the same filter so the indexes
	 * match.
	 */
	public Object getMetadadosColumns() {

		final Element root = this.document.createElement("columns");
		int columnIndex = 1;
		for (final CustomColumn col : this.grid.getVisibleColumnList()) {
			if (!"B".equals(col.getType()) && col.getCustomWidth() <= 1000 && col.isVisible()) {
				root.appendChild(this.buildDataColumn(col, columnIndex));
				columnIndex++;
			}
		}

		return root.toString();
	}

	/**
	 * Returns the next 500 rows as an XML string and advances indexRow. With 1200 rows the calls
	 * return 500, 500 and 200 rows, then "" once nothing is left, which also rewinds the cursor
	 * for another pass.
	 */
	public Object getNextRows() {
		final List<GenericData> gridList = this.grid.getList();
		Element elem;
		Element rowsElem = this.document.createElement("rows");
		Element row;
		int columnIndex;
		GenericData linha;
		// This uses the same document created by choosedPrintType, which runs before any cube
		// call.
		int end = Math.min(this.indexRow + 500, gridList.size());

		for (int i = this.indexRow; i < end; i++) {
			linha = gridList.get(i);
			row = this.document.createElement("row");
			columnIndex = 1;

			for (CustomColumn col : this.grid.getVisibleColumnList()) {
				if (!"B".equals(col.getType()) && col.getCustomWidth() <= 1000 && col.isVisible()) {
					elem = this.buildDataRow(col, columnIndex, linha, GERAR_CUBO);
					row.appendChild(elem);
					columnIndex++;
				}
			}
			rowsElem.appendChild(row);
		}

		if (rowsElem.getChildNodes().getLength() > 0) {
			this.indexRow = end;
			return rowsElem.toString();
		}

		this.indexRow = 0;
		return "";
	}

	/**
	 * The wait popup is created once and re-centered on each use.
	 */
	private void showPopupInformativo() {
		if (this.popupWaitMessage == null) {
			this.popupWaitMessage = MessageUtils.waitMessage("Processando dados...");
		}
		this.popupWaitMessage.center();
	}

	public void removePopUpInformativo() {
		if (this.popupWaitMessage != null) {
			this.popupWaitMessage.hide();
		}
	}

	/**
	 * Exposes getMetadadosColumns and getNextRows as global functions on the host window, named
	 * with the UID followed by "GridPrinter_getMetaData" and "GridPrinter_getNextRows".
	 */
	private native void registerCubeMethods(String uid, GridPrinter printer) /*-{
		var registroFull = uid + "GridPrinter_";
		$wnd[registroFull + "getMetaData"] = function() {
			return printer.@br.com.obratia.user.client.ui.GridPrinter::getMetadadosColumns()();
		};
		$wnd[registroFull + "getNextRows"] = function() {
			return printer.@br.com.obratia.user.client.ui.GridPrinter::getNextRows()();
		};
	}-*/;

	public String getGridTitle() {
		return this.title;
	}

	public void setGridTitle(String title) {
		this.title = title;
	}

	public void setPermissaoParaExportar(boolean permissaoParaExportar) {
		this.permissaoParaExportar = permissaoParaExportar;
	}

	public boolean getPermissaoParaExportar() {
		return permissaoParaExportar;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

}
