/*
 * Summarises the rows loaded in another grid: one row per visible numeric column, showing that
 * column's sum, average, count of distinct values, largest and smallest value. The constructor
 * first defines the six display columns, then scans the source grid and fills the rows. It throws
 * IllegalArgumentException when the source grid has no rows.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.dashboard.component.HtmlHeader;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.xml.client.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatisticsGrid extends ConfigurableDataGrid {

	private List<GenericData> statisticsRows;
	/**
	 * The first label heads the column that holds each analysed column's name; the other five must
	 * stay in the order computeStatistics appends its values, since each value is stored under the
	 * label at the same position.
	 */
	private final static List<String> labels = Arrays.asList("Colunas", "Soma", "Média", "Ocorrências", "Maior", "Menor");
	private boolean hasColumn;

	public StatisticsGrid(Element source, VirtualDataGrid grid) {
		super.setEnableFilterColumn(false);
		super.setUseFilterColumn(false);
		buildDataGrid(source);
		computeStatistics(grid);
	}

	private void buildDataGrid(Element source) {
		// Type S is used for the name column and F for the five statistics; rows are later keyed
		// by these same labels.
		super.addColumnAsType("S", labels.get(0), labels.get(0)).setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		// Alinha o cabecalho da primeira coluna a direita
		final CustomColumn cc = (CustomColumn) getColumnByName(labels.get(0));
		cc.setAlign("right");
		final String labelHeader = "<div style=\"text-align: right;\">" + cc.getLabelHeader() + "</div>";
		cc.setHeader(new HtmlHeader(labelHeader));
		for (int i = 1; i < labels.size(); i++) {
			addColumnAsType("F", labels.get(i), labels.get(i));
		}
	}

	private void computeStatistics(VirtualDataGrid grid) {
		Map<IDataGridColumn, List<Double>> statistics = new HashMap<IDataGridColumn, List<Double>>();
		JsArray<JsGenericData> items = grid.getList();

		// This check also keeps average from dividing by zero.
		if (items.length() == 0) {
			throw new IllegalArgumentException("N\u00e3o h\u00e1 registros na grade.");
		}

		// Infos das colunas sendo analisadas
		JsArray<VirtualColumn> visibleColumns = grid.getVisibleColumnList();
		List<IDataGridColumn> columns = new LinkedList<IDataGridColumn>();
		statisticsRows = new ArrayList<GenericData>();

		int columnsLength = visibleColumns.length();
		for (int i = 0; i < columnsLength; i++) {
			IDataGridColumn column = visibleColumns.get(i);
			if (checkNumericType(column.getType().toUpperCase())) {
				List<Double> columnStatistics = new ArrayList<Double>();
				List<Double> values = new ArrayList<Double>();

				int itemsLength = items.length();
				for (int z = 0; z < itemsLength; z++) {
					JsGenericData item = items.get(z);
					Double valueAsDouble = item.getValueAsDouble(column.getDataField());
					values.add(valueAsDouble);
				}

				Double sumValues = sum(values);
				columnStatistics.add(sumValues);
				columnStatistics.add(average(sumValues, values));
				columnStatistics.add(count(values));
				columnStatistics.add(max(values));
				columnStatistics.add(min(values));

				statistics.put(column, columnStatistics);
				columns.add(column);
			}
		}

		this.hasColumn = !columns.isEmpty();

		for (IDataGridColumn c : columns) {
			GenericData rowValues = new GenericData();
			List<Double> statisticsValues = statistics.get(c);

			rowValues.addValue(labels.get(0), c.getLabelHeader());
			for (int i = 0; i < statisticsValues.size(); i++) {
				// Statistic i goes under label i + 1; for the values 2, 4, 4 the row holds sum 10,
				// average 3.33…, distinct count 2, max 4 and min 2.
				rowValues.addValue(labels.get(i + 1), statisticsValues.get(i).toString());
			}

			statisticsRows.add(rowValues);
		}

		// The finished rows become the grid's list before the data provider is refreshed.
		setList(statisticsRows);
		refreshDataprovider();
	}

	private boolean checkNumericType(String type) {
		return "C-I-F".indexOf(type) > -1;
	}

	
	private Double sum(List<Double> values) {
		Double sum = 0d;
		
		for (Double value : values) {
			sum += value;
		}
		return sum;
	}

	private Double average(Double sumValues, List<Double> values) {
		return sumValues / values.size();
	}

	private Double count(List<Double> values) {
		// Equal values collapse in the set, so this counts distinct values: 2, 4, 4 gives 2.
		Set<Double> domain = new HashSet<Double>();
		for (Double value : values) {
			domain.add(value);
		}

		return new Double(domain.size());
	}

	private Double max(List<Double> values) {
		// Starting at the most negative finite double lets any real value replace it; min mirrors
		// this with the largest double.
		Double max = -Double.MAX_VALUE;

		for (Double value : values) {
			if (value.compareTo(max) > 0) {
				max = value;
			}
		}
		return max;
	}

	private Double min(List<Double> values) {
		Double min = Double.MAX_VALUE;

		for (Double value : values) {
			if (value.compareTo(min) < 0) {
				min = value;
			}
		}
		return min;
	}

	public boolean hasColumn() {
		return this.hasColumn;
	}
}
