package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.VirtualDataGrid;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.util.Map;

/**
 * Draws one grid cell on a canvas 2D context and returns the canvas image as a data URL.
 */
public class CustomCellRenderer implements VirtualDataGrid.CellRenderer {

	private VirtualDataGrid dataGrid;
	private RegExp pattern;
	private RegExp patternSrc;
	private Map<String, Map<String, String>> formatRules;

	public CustomCellRenderer(VirtualDataGrid dataGrid) {
		this.dataGrid = dataGrid;
		// Group 1 runs to the next double quote or the end of the string, not to a semicolon.
		pattern = RegExp.compile("background-color\\s*:\\s*([^\"]+)");		
		patternSrc = RegExp.compile("src:(\\w*)");				
	}

	public Map<String, Map<String, String>> getFormatRules() {
		return formatRules;
	}

	@Override
	public void setFormatRules(Map<String, Map<String, String>> formatRules) {
		this.formatRules = formatRules;
	}

	public String getBackgroundColor(String style) {
		MatchResult matcher = pattern.exec(style);
		boolean matchFound = matcher != null;		
		
		if (matchFound) {			
			String value = matcher.getGroup(1);
				
			return value;
		}
		return "transparent";		
	}

	public String getFormatRule(String row, String col) {
		// Normalizes the row so "07" and "7" share a key. A non-numeric row such as "header"
		// throws NumberFormatException.
		row = String.valueOf(Integer.parseInt(row));
		if(formatRules != null && formatRules.containsKey(row)){
			return formatRules.get(row).get(col);						
		}
		return null;		 
	}

	public Integer getRowId(int rowIndex) {
		return dataGrid.getRowUniqueID(rowIndex);
	}

	/**
	 * For example, "src:ok" gives "ok.png". An empty word after "src:" gives ".png", and no match
	 * gives an empty string.
	 */
	public String getSrcImage(String style) {
		MatchResult matcher = patternSrc.exec(style);
		boolean matchFound = matcher != null;
		if (matchFound) {
			String value = matcher.getGroup(1);
			return value+".png";
		}
		return "";
	}

	/**
	 * Cells outside the header row and the linha column get a 5% tint 25px tall plus a solid 1px
	 * top line. Only the first "/", "*AC*" and "*N*" are removed. Because width is
	 * function-scoped, ORDEM text is centred on clientWidth in those cells and on canvas.width
	 * otherwise.
	 */
	@Override
	public native String render(String value, String row, String col, String style, JavaScriptObject element) /*-{

		// Pré-processamento
		var thisInstance = this;

		// Entrada (seco = CanvasRenderingContext2D)
		var seco = element;
		var fill = thisInstance.@br.com.obratia.user.client.ui.dashboard.component.CustomCellRenderer::getBackgroundColor(Ljava/lang/String;)(style);

		// ###########################################
		// Montar quadrado com a referência da célula
		// ###########################################

		var preTxt = value;
		if (typeof value == 'object') {
			preTxt = value.toString();
		}

		var width = element.canvas.width;

		if ((col !== 'linha') && (row !== 'header')) {

			seco.globalAlpha = 0.05;
			seco.fillStyle = fill;

			// tamanho da célula (width/height)
			var width = element.canvas.clientWidth;
			var height = 25;

			// pinta a célula
			seco.fillRect(0, 0, width, height + .5);

			seco.fillStyle = fill;

			seco.fillRect(0, 0, width, 1);
			seco.globalAlpha = 1.0;

			seco.textMode = 'regular';
			
		}

		if (typeof preTxt === 'string' || preTxt instanceof String) {
			preTxt = preTxt.replace("\/", "");
			preTxt = preTxt.replace('*AC*', "");
			preTxt = preTxt.replace('*N*', "");

			seco.font = "bold 12px Helvetica, Arial";
			
			//Alinhamento da coluna de ordem
			if(col === 'ORDEM'){
				seco.textAlign = "center";
				var posTxt = width / 2;
				seco.fillText(preTxt, posTxt, 16);
			}else{
				seco.textAlign = "left";
				seco.fillText(preTxt, 2, 16);
			}
			
		}

		if (typeof preTxt === 'number' || preTxt instanceof Number) {			
			
			//Alinhamento da coluna de ordem
			if(col === 'ORDEM'){
				seco.textAlign = "center";
				var posTxtNum = width / 2;
				seco.fillText(preTxt, posTxtNum, 16);
			}else{
				seco.textAlign = "left";
				seco.fillText(preTxt, 2, 16);
			}
		}

		// Saida (res)
		return element.canvas.toDataURL();
	}-*/;
}
