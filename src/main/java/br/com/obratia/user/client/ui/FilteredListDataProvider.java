/*
 * List provider that, while filtering is enabled and a filter exists, sends each display only the
 * rows the filter accepts and sets the row count to that smaller size. Otherwise rows pass through
 * unchanged. doFilter only refreshes, so a change to the filter's criteria or to the enabled flag
 * shows up on that call.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Permite filtrar uma lista.<br>
 * Exemplo:<br>
 * <code>FilteredListDataProvider<Contato> dp = new
 * FilteredListDataProvider<Contato>(new RegularFilterExample());</code>
 */
public class FilteredListDataProvider<T> extends ListDataProvider<T> {
	private final IFilter<T> filter;
	/**
	 * Off by default; supplying a filter does not turn filtering on.
	 */
	private boolean hasFilter;

	public FilteredListDataProvider(IFilter<T> filter) {
		this.filter = filter;
	}

	public void doFilter() {
		refresh();
	}

	public boolean hasFilter() {
		return hasFilter;
	}

	public void setFilterEnabled(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void updateRowData(HasData display, int start, List values) {
		if (hasFilter() && (filter != null)) {
			List<T> resulted = new ArrayList<T>();
			for (int i = 0; i < values.size(); i++) {
				if (filter.isValid((T) values.get(i))) {
					resulted.add((T) values.get(i));
				}
			}
			// Accepted rows are written from start; for example, 10 rows with 4 accepted show 4
			// rows and a row count of 4.
			display.setRowData(start, resulted);
			display.setRowCount(resulted.size());
		} else {
			super.updateRowData(display, start, values);
			display.setRowCount(values.size());
		}
	}
}
