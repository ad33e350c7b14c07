/*
 * Renders a Widget as cell HTML. A TreeGridImgContainer becomes a wrapper div holding its second
 * child's element markup followed by its first child, a Canvas, as an image data URL. Any other
 * widget is written as its toString text.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.layout.TreeGridImgContainer;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Cell para renderização dos widgets.
 * 
 */
public class WidgetResourceCell extends AbstractCell<Widget> {
	
	public WidgetResourceCell() {
		super();
	}

	/**
	 * 
	 * Metodo que renderiza a Widget dentro da celula.
	 */
	@Override
	public void render(com.google.gwt.cell.client.Cell.Context context, Widget value, SafeHtmlBuilder sb) {
		
		// A null value renders nothing, leaving the cell empty.
		if (value == null) {
			return;
		}
		
		if(value instanceof TreeGridImgContainer){
			
			TreeGridImgContainer panel = (TreeGridImgContainer) value;
			
			Widget widgetCanvas = panel.getWidget(0);
			SimplePanel widgetEvolutivo = (SimplePanel) panel.getWidget(1);
			// When child 0 is not a Canvas nothing is appended, so the cell stays empty.
			if(widgetCanvas instanceof Canvas){
				String dataURL = ((Canvas) widgetCanvas).toDataUrl();
				
				sb.append(SafeHtmlUtils.fromTrustedString("<div class='imgTreeGridContainer'>"));
				sb.append(SafeHtmlUtils.fromTrustedString(widgetEvolutivo.getElement().getString()));
				sb.append(SafeHtmlUtils.fromTrustedString("<img class='imgTreeGrid' src='"+dataURL+"'/>"));
				sb.append(SafeHtmlUtils.fromTrustedString("</div>"));
			}			
			
		}else{
			
			// The toString text goes into the cell as HTML, without escaping.
			sb.appendHtmlConstant(value.toString());
		}
		
	}
}
