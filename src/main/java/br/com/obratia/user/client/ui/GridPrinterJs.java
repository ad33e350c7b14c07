/*
 * Builds an XML description of a VirtualDataGrid's visible columns and displayed rows, sends it to
 * a server builder service for a PDF or a spreadsheet, and opens the returned file in a new
 * window. The constructor wires an OptionButton whose two items carry the values pdf and xls.
 * Choosing one calls export with a flag that picks the service, the column width rule and how
 * numbers are written. The title set by setGridTitle goes in the gridTitle attribute, as an empty
 * text when none was set.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.OptionButton.OptionItem;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

/**
 * Impressão/exportação (PDF ou planilha) das linhas de um VirtualDataGrid, no mesmo formato do GridPrinter
 */
public class GridPrinterJs extends Composite {

	private static final String GERAR_PDF = "pdf";
	private static final String GERAR_XLS = "xls";
	/**
	 * Column types whose formatted values are turned back into plain numbers for spreadsheets; the
	 * type is matched with indexOf, so it is tested as a substring of this text.
	 */
	private static final String NUMBER_TYPES = "I-C-F";

	/**
	 * Shared by every instance and created through deferred binding.
	 */
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);

	private VirtualDataGrid grid;
	private String title;

	public GridPrinterJs(VirtualDataGrid grid) {
		this.grid = grid;
		OptionButton optBtn = new OptionButton();
		optBtn.getElement().getStyle().setPadding(0, Unit.PX);
		optBtn.setWidth("45px");
		optBtn.setHeight("22px");
		optBtn.setTitle("Impressão da Grade");
		// The button works as a menu: it selects no item on open and keeps its own text after a
		// choice, so it keeps showing the print icon.
		optBtn.setEnableAutoSelectOnOpen(false);
		optBtn.setEnableUpdateTextOnSelection(false);
		optBtn.setShowItemIconOnMenu(true);
		optBtn.setDefaultIcon(CleanThemeResource.INSTANCE.iconPrint());
		optBtn.addItem("Exportar como PDF", GERAR_PDF, CleanThemeResource.INSTANCE.iconPdf());
		optBtn.addItem("Exportar como planilha", GERAR_XLS, CleanThemeResource.INSTANCE.iconExcel());
		optBtn.setChangeHandler(new OptionButton.ChangeHandler() {
			@Override
			public void onChange(OptionItem item) {
				// Any item other than pdf exports a spreadsheet.
				export(GERAR_PDF.equals(item.getValue()));
			}
		});
		initWidget(optBtn);
	}

	public void setGridTitle(String title) {
		this.title = title;
	}

	/** Linhas na ordem em que a grade as mostra: a ordenação da jqxGrid não reordena a lista */
	private static native JsArray<JsGenericData> rowsAsShown(com.google.gwt.dom.client.Element grid, JsArray<JsGenericData> list) /*-{
		return $wnd.$(grid).jqxGrid('getdisplayrows').map(function (row) { return list[row.boundindex]; });
	}-*/;

	private void export(final boolean isPDF) {
		JsArray<JsGenericData> list = rowsAsShown(grid.getElement(), grid.getList());
		// Nothing is sent for an empty grid; the user only sees an error message.
		if (list.length() == 0) {
			MessageUtils.showError("Grade vazia.");
			return;
		}

		Document document = XMLParser.createDocument();
		Element dados = document.createElement("grid");
		dados.setAttribute("gridTitle", StringUtils.getNullAsEmpty(title));

		JsArray<VirtualColumn> cols = grid.getVisibleColumnList();
		Element columns = document.createElement("columns");
		int maxColumns = 0;
		int bandWidth = 0;
		for (int i = 0; i < cols.length(); i++) {
			VirtualColumn col = cols.get(i);
			int width = col.getCustomWidth();
			Element column = document.createElement("column");
			column.setAttribute("index", String.valueOf(i + 1));
			column.setAttribute("label", col.getLabelHeader());
			// For PDF each width is cut by 14%, so a 200 px column is written as 172; the running
			// band width still adds the full width.
			column.setAttribute("width", String.valueOf(isPDF ? (int) (width - (width * 0.14)) : width));
			column.setAttribute("id", col.getDataField());
			// Type C columns are sent as type F.
			column.setAttribute("type", "C".equalsIgnoreCase(col.getType()) ? "F" : col.getType());
			column.setAttribute("align", col.getAlign());
			column.setAttribute("useFooter", col.useAggregates() ? "S" : "N");
			columns.appendChild(column);
			// For PDF, columns are taken until the sum of unreduced widths passes 900, and the
			// column that crosses the limit is still included: with widths 400, 400 and 200 the
			// loop stops after the third (sum 1000) and maxColumns is 3. Spreadsheets take every
			// visible column.
			maxColumns++;
			bandWidth += width;
			if (isPDF && bandWidth > 900) {
				break;
			}
		}
		dados.appendChild(columns);

		Element rows = document.createElement("rows");
		for (int r = 0; r < list.length(); r++) {
			JsGenericData linha = list.get(r);
			Element row = document.createElement("row");
			// Only the first maxColumns columns are written, matching the columns element; each
			// cell element is named c1, c2 and so on after the column index.
			for (int i = 0; i < maxColumns; i++) {
				VirtualColumn col = cols.get(i);
				String value = linha.getValueAsString(col.getDataField());
				// Formatting runs only when the column has a formatter and the value is not null;
				// for spreadsheets, numeric types then lose their formatting characters so the
				// cell holds a number.
				if (col.getCellValueFormatter() != null && value != null) {
					value = col.getCellValueFormatter().format(col.getDataField(), value);
					if (!isPDF && NUMBER_TYPES.indexOf(col.getType()) > -1) {
						value = StringUtils.removeCharsParaNumero(value);
					}
				}
				// Backslashes are written as the marker {*} before the text goes into the XML.
				if (value != null && value.indexOf("\\") > -1) {
					value = value.replace("\\", "{*}");
				}
				Element c = document.createElement("c" + (i + 1));
				c.appendChild(document.createTextNode(StringUtils.getNullAsEmpty(value)));
				row.appendChild(c);
			}
			rows.appendChild(row);
		}
		dados.appendChild(rows);

		// The response carries a file key in the valor attribute of chavePDF or chaveXLS; it is
		// appended to the file viewer URL built by GridPrinter.getUrlString and opened in a new
		// window.
		serviceProxy.call(isPDF ? "mge@GridPDFBuilderSP.buildPDF" : "mge@GridXLSBuilderSP.buildXLS", dados, new XMLCallback() {
			@Override
			public void onResult(Element response) {
				String chave = XMLUtils.getFirstChild(response, isPDF ? "chavePDF" : "chaveXLS").getAttribute("valor");
				Window.open(GridPrinter.getUrlString("/mge/visualizadorArquivos.mge?chaveArquivo=" + chave), "_blank", "");
			}

			@Override
			public boolean onError(ServiceProxyException exception) {
				return false;
			}
		});
	}
}
