/*
 * Two-column table form. Each added widget must be a FormItem: its label, with a trailing colon
 * and required flag, goes right-aligned in column 0, and the item goes in column 1. Label cells
 * align to the top unless setVerticalAlign set another alignment, and an optional width applies to
 * the label cell.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.StringUtils;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

public class Form extends FlexTable {
	private HasVerticalAlignment.VerticalAlignmentConstant verticalAlign;

	@Override
	public void add(Widget child) {
		add(child, null);
	}

	public void add(Widget child, String labelWidth) {
		// After the first row, one index is skipped. An empty table uses row 0; with 1 row the
		// next item goes to row 2, and with 3 rows to row 4.
		int newRow = (getRowCount() == 0 ? getRowCount() : getRowCount() + 1);

		// Any widget that is not a FormItem throws ClassCastException here.
		FormItem formItem = (FormItem) child;
		LabelForm labelForm = new LabelForm((StringUtils.isEmpty(formItem.getLabel())) ? "" : formItem.getLabel() + ":",
				formItem.isRequired());
		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.setWidth("100%");
		hPanel.add(labelForm);
		hPanel.setCellHorizontalAlignment(labelForm, HasHorizontalAlignment.ALIGN_RIGHT);

		setWidget(newRow, 0, hPanel);
		setWidget(newRow, 1, formItem);

		if (verticalAlign != null) {
			getCellFormatter().setVerticalAlignment(newRow, 0, verticalAlign);
		} else {
			getCellFormatter().setVerticalAlignment(newRow, 0, HasVerticalAlignment.ALIGN_TOP);
		}

		if (labelWidth != null) {
			getCellFormatter().setWidth(newRow, 0, labelWidth);
		}
	}

	public void setVerticalAlign(HasVerticalAlignment.VerticalAlignmentConstant verticalAlign) {
		this.verticalAlign = verticalAlign;
	}
}
