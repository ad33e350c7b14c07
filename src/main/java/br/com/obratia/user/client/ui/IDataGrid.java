/*
 * Contract for a data grid: columns by index or field name, default hidden fields, XML
 * configuration, and access to rows by index and to the selection.
 */
package br.com.obratia.user.client.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import com.google.gwt.xml.client.Element;

public interface IDataGrid {

	Collection<IDataGridColumn> getAllColumnList();

	IDataGridColumn getColumnByIndex(int index);

	IDataGridColumn getColumnByName(String fieldName);

	int getColumnCount();

	boolean useEmptyColumn();

	void setDefaultHiddenFieldNames(ArrayList<String> defaultHiddenFieldNames);

	ArrayList<String> getDefaultHiddenFieldNames();

	void setConfiguration(Element configXML);

	IGenericData getRow(int rowIndex);

	int getSelectedRowIndex();

	Set<IGenericData> getSelectedRows();

}
