/*
 * Shows a popup for choosing which values of one grid column to filter on. A checkable list has
 * buttons to check or uncheck every entry, and further buttons clear all quick filters, apply the
 * choice or cancel. The caller sets the column and the handler, fills the list with setList and
 * opens the popup with center. Results go back only through the handler. A flag set by center and
 * cleared by the clear and apply buttons decides whether hiding reports a cancel, so a popup
 * closed by clear or apply is not also reported as cancelled.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.FormatterUtil;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.NumberUtils;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PopupColumnFilter extends TitlePopup {

	private CheckListBox list;

	private PopupColumnFilterHandler handler;
	private IDataGridColumn customColumn;

	/**
	 * Set by center and cleared by the clear and apply buttons just before they hide, so hide
	 * reports onCancel only when the popup closes some other way, such as the Cancelar button.
	 */
	private boolean fireCancelHandler;

	private PopupPanel popupWait;

	public PopupColumnFilter() {

		FlowPanel content = new FlowPanel();

		Button marcarTodos = new IconButton(CleanThemeResource.INSTANCE.iconCheck(), "Marcar todos");
		marcarTodos.getElement().getStyle().setFloat(Style.Float.LEFT);
		marcarTodos.getElement().getStyle().setMarginLeft(65, Style.Unit.PX);
		marcarTodos.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
		marcarTodos.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				list.checkAll(true);
			}
		});

		Button desmarcarTodos = new IconButton(CleanThemeResource.INSTANCE.iconUncheck(), "Desmarcar todos");
		desmarcarTodos.getElement().getStyle().setFloat(Style.Float.LEFT);
		desmarcarTodos.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
		desmarcarTodos.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);
		desmarcarTodos.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				list.checkAll(false);
			}
		});

		list = new CheckListBox();
		list.setWidth("400px");
		list.setHeight("300px");
		list.getElement().getStyle().setClear(Style.Clear.BOTH);
		list.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);

		Button limpar = new Button("Limpar");
		limpar.setTitle("Limpar todos os filtros rápidos");
		limpar.getElement().getStyle().setFloat(Style.Float.LEFT);
		limpar.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				fireCancelHandler = false;
				handler.onClean();
				hide();
			}
		});

		Button aplicar = new Button("Aplicar");
		aplicar.getElement().getStyle().setFloat(Style.Float.RIGHT);
		aplicar.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
		aplicar.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				fireCancelHandler = false;
				// Reports the column's data field with the whole list held by the check list's
				// data provider, so customColumn and handler must already be set when this button
				// is used.
				handler.onFinish(customColumn.getDataField(), list.getListDataProvider().getList());
				hide();
			}
		});

		Button cancelar = new Button("Cancelar");
		cancelar.getElement().getStyle().setFloat(Style.Float.RIGHT);
		cancelar.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});

		content.add(marcarTodos);
		content.add(desmarcarTodos);
		content.add(list);
		content.add(limpar);
		content.add(cancelar);
		content.add(aplicar);

		setContent(content);
	}

	@Override
	public void hide() {

		// Reads handler and customColumn, so both must be set before a popup opened with center is
		// hidden.
		if (fireCancelHandler) {
			handler.onCancel(customColumn.getDataField());
		}

		super.hide();
	}

	@Override
	public void center() {
		fireCancelHandler = true;
		super.center();
	}

	public void setList(final List<CheckListBox.CheckListData> lista) {

		// The wait message is created once and reused on later calls.
		if (popupWait == null) {
			popupWait = MessageUtils.waitMessage();
		}
		popupWait.center();

		// Sorting runs in a deferred command so the wait message can appear first. The list passed
		// in is sorted in place, and the column type is read when the command runs rather than
		// when setList is called.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				Collections.sort(lista, new Comparator<CheckListBox.CheckListData>() {

					@Override
					public int compare(CheckListBox.CheckListData o1, CheckListBox.CheckListData o2) {

						// The column type counts as numeric or date when its code is found inside
						// the code string, e.g. type "C" is found in "I-F-C". Pairs that fit no
						// typed rule compare as plain, case-sensitive strings.
						String str1 = o1.getText();
						String str2 = o2.getText();

						// Tipos numéricos: inteiro, decimal e moeda
						if ("I-F-C".indexOf(customColumn.getType()) > -1) {
							// If either text fails to parse, the exception is swallowed and the
							// comparison falls through to the date check and then to text order.
							try {
								Double db1 = NumberUtils.getDouble(str1);
								Double db2 = NumberUtils.getDouble(str2);
								return db1.compareTo(db2);
							} catch (Exception e) {
							}
						}

						// Tipos de data e hora
						if ("D-T-H".indexOf(customColumn.getType()) > -1) {
							Date dt1 = FormatterUtil.parseDate(str1);
							Date dt2 = FormatterUtil.parseDate(str2);
							// If either date fails to parse, the pair is ordered as text instead.
							if (dt1 != null && dt2 != null) {
								return dt1.compareTo(dt2);
							}
						}

						return str1.compareTo(str2);
					}
				});

				// The sorted list reaches the check list only after sorting, and the wait message
				// is closed afterwards.
				list.setList(lista);
				popupWait.hide();
			}
		});
	}

	/**
	 * Also titles the popup with the column's header label.
	 */
	public void setCustomColumn(IDataGridColumn column) {
		setTitle("Filtro para a coluna \"" + column.getLabelHeader() + "\"");
		customColumn = column;
	}

	public void setPopupColumnFilterHandler(PopupColumnFilterHandler handler) {
		this.handler = handler;
	}

	/**
	 * Callbacks for the three ways the popup ends: apply gives the field and the list, cancel
	 * gives only the field, and clean gives neither.
	 */
	public interface PopupColumnFilterHandler {
		
		public void onFinish(final String dataField, final List<CheckListBox.CheckListData> checkedItems);
		public void onCancel(final String dataField);
		public void onClean();
	}
}
