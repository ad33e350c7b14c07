package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.GenericData;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.cellview.client.Header;

import java.util.List;

/**
 * Classe utilizada para somar as colunas do footer do dashboard
 */
public class DataGridFooter extends Header<String> {
	
	private final ConfigurableDataGrid.CustomColumn customColum;
	private final ConfigurableDataGrid grid;
	
	public DataGridFooter(ConfigurableDataGrid.CustomColumn column, ConfigurableDataGrid grid) {
		super(new TextCell());
		this.customColum = column;
		this.grid = grid;
	}
	
	@Override
	public String getValue() //Retorna o total da coluna do footer
	{
		List<GenericData> lis = grid.getList();
		// An empty grid shows a blank footer rather than a formatted zero.
		if (lis.size() == 0) { //Caso não tenha nenhum lançamento, não busca o total
			return "";
		}
		double tot = 0;
		for (GenericData genericData : lis) {
			tot += genericData.getValueAsDouble(customColum.getDataField()); //Soma todas as linhas dessa coluna
		}
		// The total goes through the column's own formatter as text, so 1234.5 is passed as
		// "1234.5".
		return customColum.getCellValueFormatter().format(customColum.getDataField(),String.valueOf(tot)); //Aplica a formatação para o total da coluna
	}

	/**
	 * Returning false keeps a click on the footer from sorting the grid.
	 */
	public boolean onPreviewColumnSortEvent(Cell.Context context, Element elem, NativeEvent event) {
		return false; //Não deixa o dashboard ordenar o totalizador
	}
}
