/*
 * Column properties of an IDataGrid as getter and setter pairs: visibility, header label, custom
 * width, sortability, type, data field and alignment.
 */
package br.com.obratia.user.client.ui;

/**
 * Coluna de uma grade ({@link IDataGrid}).
 */
public interface IDataGridColumn {

	boolean isVisible();

	void setVisible(boolean visible);

	String getLabelHeader();

	void setLabelHeader(String labelHeader);

	int getCustomWidth();

	void setCustomWidth(int customWidth);

	boolean getSortable();

	void setSortable(boolean sortable);

	String getType();

	void setType(String type);

	String getDataField();

	void setDataField(String dataField);

	String getAlign();

	void setAlign(String align);

}
