package br.com.obratia.user.theme.clean.gwt;

import com.google.gwt.user.cellview.client.CellList;

/**
 * Aparência do tema clean para as listas (CellList).
 */
public interface CellListResource extends CellList.Resources {

	/**
	 * Resolved next to this interface; the file must define every class that CellList.Style
	 * declares.
	 */
	@Source("CellList.css")
	CellList.Style cellListStyle();

}
