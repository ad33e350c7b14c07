package br.com.obratia.user.client.ui;

public interface IDataGridColumn {

	String getType();

	String getDataField();

	String getLabelHeader();

	int getCustomWidth();

}
