/*
 * Builds grid test pages from fixed sample rows. mount picks a builder by name prefix or exact
 * name, and names ending in Vazio give the same page with no rows. The builders fill a
 * VirtualDataGrid, ConfigurableDataGrid, SimpleDataGrid or DBTreeGrid and wrap it with printer,
 * counter or pager widgets under fixed element ids. Each call builds new widgets; only the NOMES
 * and CIDADES arrays are shared.
 */
package br.com.obratia.test;

import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.GenericCell;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.GridPrinter;
import br.com.obratia.user.client.ui.GridPrinterJs;
import br.com.obratia.user.client.ui.JsGenericData;
import br.com.obratia.user.client.ui.RowsCounter;
import br.com.obratia.user.client.ui.RowsCounterJs;
import br.com.obratia.user.client.ui.ScrollBox;
import br.com.obratia.user.client.ui.ScrollPager;
import br.com.obratia.user.client.ui.SimpleDataGrid;
import br.com.obratia.user.client.ui.StatisticsGrid;
import br.com.obratia.user.client.ui.VirtualDataGrid;
import br.com.obratia.user.client.ui.treegrid.DBTreeGrid;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

/** Grades montadas com linhas dadas aqui. */
public class MountsGrids {

	/**
	 * Sample names. virtualGrid reads entry i directly, so it must not be asked for more than six
	 * rows, while configurableGrid wraps around with i % NOMES.length.
	 */
	static final String[] NOMES = { "Ana", "Bruno", "Carla", "Diego", "Elisa", "Fábio" };
	/**
	 * Cities paired by index with NOMES and read only by virtualGrid, so the two arrays must keep
	 * the same length.
	 */
	static final String[] CIDADES = { "Recife", "Natal", "Recife", "Belém", "Natal", "Recife" };

	public static Widget mount(String name) {
		// A name such as StatisticsGridVazio matches both its prefix and this suffix, which gives
		// the same grid with 0 rows instead of 6. name must not be null.
		boolean vazio = name.endsWith("Vazio");
		if (name.startsWith("VirtualDataGrid")) {
			return virtualGrid(vazio ? 0 : 6, false);
		}
		if (name.startsWith("StatisticsGrid")) {
			return virtualGrid(vazio ? 0 : 6, true);
		}
		if (name.startsWith("GridPrinter")) {
			ConfigurableDataGrid grid = configurableGrid(vazio ? 0 : 6);
			GridPrinter printer = new GridPrinter(grid);
			printer.setGridTitle("Vendas");
			printer.getElement().setId("printer");
			return panel(printer, grid);
		}
		if ("ScrollPager".equals(name)) {
			// 250 rows on a grid 6000px tall inside a 300px pager leave plenty to scroll through.
			// RowsCounter reads the same grid.
			ConfigurableDataGrid grid = configurableGrid(250);
			grid.setHeight("6000px");
			ScrollPager pager = new ScrollPager();
			pager.setDisplay(grid);
			pager.setHeight("300px");
			pager.getElement().setId("pager");
			RowsCounter counter = new RowsCounter(grid);
			counter.getElement().setId("counter");
			ScrollBox box = new ScrollBox();
			// The content is 3000px wide, far wider than the panel, so the ScrollBox can scroll
			// horizontally.
			box.setWidget(new HTML("<div id='wide' style='width:3000px'>Linha larga</div>"));
			box.getElement().setId("scrollbox");
			return panel(counter, pager, box);
		}
		if ("SimpleDataGrid".equals(name)) {
			// The names are joined with commas here and split on commas again in dynamicItems, so
			// each one becomes one { nome } object. A name containing a comma would be split in
			// two.
			dynamicItems(String.join(",", NOMES));
			return panel(new SimpleDataGrid());
		}
		if ("DBTreeGrid".equals(name)) {
			return treeGrid();
		}
		return null;
	}

	/** Os itens que a página entrega à repetição da SimpleDataGrid (js/test-grid.js). */
	private static native void dynamicItems(String nomes) /*-{
		$wnd.dynamicItems = nomes.split(",").map(function(n) { return { nome: n }; });
	}-*/;

	private static FlowPanel panel(Widget... widgets) {
		FlowPanel p = new FlowPanel();
		p.setSize("800px", "600px");
		for (Widget w : widgets) {
			p.add(w);
		}
		return p;
	}

	/**
	 * Formatter for VALOR in the virtual grid: it adds an R$ prefix and turns every point into a
	 * comma, so 10.5 shows as R$ 10,5.
	 */
	private static VirtualDataGrid.CellValueFormatter valor() {
		return new VirtualDataGrid.CellValueFormatter() {
			public String format(String fieldName, String value) {
				return "R$ " + value.replace('.', ',');
			}
		};
	}

	/**
	 * Builds a four-column VirtualDataGrid with the given number of sample rows (0 or 6), plus a
	 * printer, a counter and a label that shows the selected row's name. With statistics set, it
	 * also adds a StatisticsGrid over the same grid.
	 */
	private static Widget virtualGrid(int rows, boolean statistics) {
		final VirtualDataGrid grid = new VirtualDataGrid();
		grid.setSize("700px", "300px");
		grid.addColumnAsType("I", "CODIGO", "Código", true);
		grid.addColumnAsType("S", "NOME", "Nome", true);
		grid.addColumnAsType("S", "CIDADE", "Cidade", true);
		grid.addColumnAsType("F", "VALOR", "Valor", true, false, valor());
		JsArray<JsGenericData> list = JsArray.createArray().cast();
		for (int i = 0; i < rows; i++) {
			JsGenericData row = JsGenericData.newInstance();
			// The row id and CODIGO both run from 1, one above the array index i.
			row.addValue(VirtualDataGrid.COLUMN_NAME_ROWID, String.valueOf(i + 1));
			row.addValue("CODIGO", String.valueOf(i + 1));
			row.addValue("NOME", NOMES[i]);
			row.addValue("CIDADE", CIDADES[i]);
			// For rows 1 to 6 this gives 10.5, 21.0, 31.5 and so on; String.valueOf keeps the .0
			// on whole values.
			row.addValue("VALOR", String.valueOf((i + 1) * 10.5));
			list.push(row);
		}
		grid.setList(list);

		final Label selected = new Label();
		selected.getElement().setId("selected");
		grid.addSelectionChangeHandler(new VirtualDataGrid.SelectionChangeHandler() {
			public void onChange(int selectedIndex) {
				selected.setText(grid.getRow(selectedIndex).getValueAsString("NOME"));
			}
		});
		RowsCounterJs counter = new RowsCounterJs(rows);
		counter.getElement().setId("counter");
		GridPrinterJs printer = new GridPrinterJs(grid);
		printer.setGridTitle("Vendas");
		printer.getElement().setId("printer");
		FlowPanel p = panel(printer, counter, selected, grid);
		if (statistics) {
			try {
				StatisticsGrid stats = new StatisticsGrid(XMLParser.createDocument().createElement("gadget"), grid);
				stats.setSize("650px", "200px");
				stats.getElement().setId("statistics");
				p.add(stats);
			} catch (IllegalArgumentException e) {
				Label msg = new Label(e.getMessage());
				msg.getElement().setId("statistics");
				p.add(msg);
			}
		}
		return p;
	}

	/**
	 * Builds a two-column ConfigurableDataGrid. Names cycle through NOMES with a running number,
	 * so row 7 is Ana 7 and row 8 is Bruno 8.
	 */
	private static ConfigurableDataGrid configurableGrid(int rows) {
		ConfigurableDataGrid grid = new ConfigurableDataGrid();
		grid.setSize("700px", "250px");
		grid.setUseHtmlHeader(true);
		grid.addColumnAsType("S", "NOME", "Nome");
		// VALOR cells show the point as a comma with no currency prefix, so 10.5 becomes 10,5.
		grid.addColumnAsType("F", "VALOR", "Valor", true, true, new GenericCell.CellValueFormatter() {
			public String format(String columnId, String value) {
				return value.replace('.', ',');
			}
		});
		List<GenericData> list = new ArrayList<GenericData>();
		for (int i = 0; i < rows; i++) {
			GenericData row = new GenericData();
			row.addValue("NOME", NOMES[i % NOMES.length] + " " + (i + 1));
			row.addValue("VALOR", String.valueOf((i + 1) * 10.5));
			list.add(row);
		}
		grid.setList(list);
		return grid;
	}

	/**
	 * Builds one tree row. Besides its values, the row names CODIGO as its own key column and
	 * CODPAI as its parent key column, marks whether it has children (S or N), and marks itself
	 * not open.
	 */
	private static GenericData conta(String codigo, String pai, String descr, boolean filhos, String valor) {
		GenericData d = new GenericData();
		d.addValue(DBTreeGrid.PIVOT_KEY, "CODIGO");
		d.addValue(DBTreeGrid.PARENT_PIVOT_KEY, "CODPAI");
		d.addValue("CODIGO", codigo);
		d.addValue("CODPAI", pai);
		d.addValue("DESCR", descr);
		d.addValue("VALOR", valor);
		d.addValue(DBTreeGrid.HAS_CHILDREN, filhos ? "S" : "N");
		d.addValue(DBTreeGrid.IS_OPEN, "N");
		return d;
	}

	private static Widget treeGrid() {
		DBTreeGrid tree = new DBTreeGrid(250);
		tree.setSize("800px", "400px");
		tree.setColumnTree("DESCR", "Conta");
		tree.getDataGrid().addColumnAsType("F", "VALOR", "Valor");
		List<GenericData> data = new ArrayList<GenericData>();
		// Ativo and Passivo share a parent value that no row uses as its CODIGO, so they are the
		// top rows. Caixa and Bancos point to Ativo, the only row flagged with children, and
		// Ativo's 300 equals 100 + 200.
		data.add(conta("1", "-999999999", "Ativo", true, "300"));
		data.add(conta("11", "1", "Caixa", false, "100"));
		data.add(conta("12", "1", "Bancos", false, "200"));
		data.add(conta("2", "-999999999", "Passivo", false, "50"));
		tree.setHierachicalDataProvider(data);
		tree.setResourceID("br.com.obratia.test.arvore");
		tree.firstColumnLoadConfig();
		tree.getElement().setId("tree");
		return tree;
	}
}
