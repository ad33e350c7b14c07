/*
 * Renders one tree-menu row for a GenericData item as an HTML string. The row is indented by its
 * HIERARCHY value, gets an open or closed arrow from TreeGridBundle when HASCHILDREN is "S", and
 * shows a bold label read from the field named by setFieldName. The GWT widgets are built only so
 * their element can be serialized into the SafeHtmlBuilder, and they are never attached. Pressing
 * Enter selects the value in the model given to setSelectionMode, so both setters must be called
 * before the cell renders or handles keys.
 */
package br.com.obratia.user.client.ui.treegrid;

import br.com.obratia.user.client.ui.GenericData;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.SelectionModel;

public class ItemMenuCell extends AbstractCell<GenericData> {

	private String fieldName;
	private SelectionModel<GenericData> selectionModel;

	public ItemMenuCell() {
		// Keydown must be among the consumed events, because AbstractCell only calls
		// onEnterKeyDown for keydown events the cell receives.
		super("keydown", "touchmove", "touchstart", "touchend");		
	}

	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	}

	public void setSelectionMode(SelectionModel<GenericData> selectionModel){
		this.selectionModel = selectionModel;
	}

	@Override
	protected void onEnterKeyDown(com.google.gwt.cell.client.Cell.Context context, Element parent, GenericData value, NativeEvent event, ValueUpdater<GenericData> valueUpdater){
		super.onEnterKeyDown(context, parent, value, event, valueUpdater);	
		// setSelectionMode must have been called first, since selectionModel is otherwise null
		// here.
		selectionModel.setSelected(value, true);
	}
	
	@Override
	public void render(com.google.gwt.cell.client.Cell.Context context, GenericData value, SafeHtmlBuilder sb) {

		double padding = value.getValueAsDouble("HIERARCHY");

		FlowPanel row = new FlowPanel();
		row.setStyleName("menuListItem");
		row.getElement().getStyle().setTextAlign(Style.TextAlign.LEFT);

		FlowPanel content = new FlowPanel();		

		// first hierarchy level has no indentation; each level indents 16px
		if(padding==1){
			padding = 0;
		}
		// Level 2 becomes 32px and level 3 becomes 48px, while a level-1 item was cleared to 0
		// above and gets no indent.
		padding = padding * 16;

		content.getElement().getStyle().setPaddingLeft(padding, Style.Unit.PX);		
		content.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);

		if("S".equals(value.getValueAsString("HASCHILDREN"))){

			Image arrow = null;

			if("S".equals(value.getValueAsString("ISOPEN"))){
				arrow = new Image(TreeGridBundle.INSTANCE.arrowBottom16());
			}else{
				arrow = new Image(TreeGridBundle.INSTANCE.arrowRight16());
			}

			arrow.getElement().getStyle().setFloat(Style.Float.LEFT);
			content.add(arrow);
		}else if(padding > 0){
			// leaves get extra space where the arrow would be
			double newPadding = padding + 16;
			// A level-2 leaf gets 32 + 16 = 48px, which lines its text up with siblings that carry
			// a 16px arrow. A level-1 leaf stays at 0 because its padding is not above zero.
			content.getElement().getStyle().setPaddingLeft(newPadding, Style.Unit.PX);
		}

		Label lblDescricao = new Label(value.getValueAsString(fieldName));
		
		Boolean exibirToolTip = value.getValueAsBoolean("TOOLTIP");
		// A missing TOOLTIP value counts as false.
		if(exibirToolTip != null && exibirToolTip){
			lblDescricao.setTitle(value.getValueAsString(fieldName));
		}
		
		lblDescricao.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		lblDescricao.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
		lblDescricao.getElement().getStyle().setPaddingLeft(6, Style.Unit.PX);

		if(value.getValueAsString("COLOR") != null){
			lblDescricao.getElement().getStyle().setColor(value.getValueAsString("COLOR"));
		}

		content.add(lblDescricao);

		row.add(content);

		sb.appendHtmlConstant(row.getElement().getString());

	}
}
