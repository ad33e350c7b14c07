/*
 * Renders a dashboard gadget as a pivot table by building a JavaScript program as a string and
 * evaluating it in the page, where a jQuery pivotUI plugin draws it. buildScript reads the field
 * list from the gadget's XML metadata, the rows from refreshData, and either a saved configuration
 * or an initial layout. It then assembles the pivotUI call with the date derivers, sorters and
 * converters that the nested DateMask enum produces. renderizarPivotTable evaluates that script
 * after a delay, and the generated onRefresh callback sends the current layout back through a
 * global saveConfiguration function to a server service.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ConfigurableDataGrid.CustomColumn;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GadgetPivotTable extends GadgetComponent implements HasGadgetIcon {
	
	/**
	 * Pixel size used by getFontSize on ordinary browsers; concatenated as a double it becomes
	 * "12.0px".
	 */
	private static final double NORMAL_FONT_SIZE = 12.0;
	/**
	 * Used by getFontSize when the user agent is a TV, in em units, giving "2.0em".
	 */
	private static final double TV_FONT_SIZE = 2.0;
	
	private static final String CONTAINER_NAME = "pivotContainer";
	private static final String CONTAINER_LOADER_NAME = "pivotLoader";
	/**
	 * Delay in milliseconds before the generated script is evaluated; the native code reads it
	 * directly through a JSNI field reference.
	 */
	private static final int TIMEOUT = 2000;
	
	/**
	 * Shared by all instances, and used only by the static customSave to persist layouts.
	 */
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	
	private ScrollPanel content;
	private HTML title;
	/**
	 * When non-null, overrides the computed font size and is taken as a pixel count.
	 */
	private String tamTexto;
	
	/**
	 * Maps each date column label to its DateMask. derivedAttributes fills it, and sorterFunctions
	 * and convertFunctions read it, so it must be filled before they run. Entries are keyed by
	 * label, so a rebuild overwrites them rather than duplicating them.
	 */
	private Map<String,DateMask> maskByDateAttributeMap = new LinkedHashMap<String, DateMask>();

	private String pivotID;
	private String loadingID;
	
	public GadgetPivotTable(Element source, boolean isFluidLayout) {
		super(source);
		
		// One unique id suffix for both DOM ids, so several pivot gadgets on one page never
		// address each other's container or loader through the jQuery id selectors.
		String uid = DOM.createUniqueId();
		pivotID = CONTAINER_NAME + "-" + uid;
		loadingID = CONTAINER_LOADER_NAME + "-" + uid;
		
		getElement().getStyle().setPadding(5, Style.Unit.PX);
		if (isFluidLayout) {
			// With border-box, the 5px padding is counted inside the widget's size instead of
			// growing it in a fluid layout.
			getElement().getStyle().setProperty("boxSizing", "border-box");
		}
		
		content = new ScrollPanel();
		content.setWidth("100%");
		content.setHeight("100%");
		
		DivElement pivotContainer = Document.get().createDivElement();
		pivotContainer.setId(pivotID);
		pivotContainer.addClassName(CONTAINER_NAME);
		
		SpanElement spanLoader = Document.get().createSpanElement();
		spanLoader.setClassName("loader");
		spanLoader.setInnerText("Gerando visualiza\u00e7\u00e3o...");
		
		DivElement loaderContainer = Document.get().createDivElement();
		loaderContainer.setId(loadingID);
		loaderContainer.addClassName(CONTAINER_LOADER_NAME);
		loaderContainer.appendChild(spanLoader);

		// Both divs go straight into the scroll panel's element. The pivot container receives the
		// table, and the loader shows the waiting text until onRefresh hides it or an error
		// replaces it.
		content.getElement().appendChild(pivotContainer);
		content.getElement().appendChild(loaderContainer);
		
		setWidget(content);
	}
	
	@Override
	protected void updateControls() {
		// Building the script also registers the global saveConfiguration function, because
		// buildScript calls exportSaveConfiguration first.
		String script = buildScript();
		if (script == null || script.isEmpty()) {
			// showError writes the message into the loader div and drops the loading class from
			// the pivot container.
			showError("Datasource vazio", pivotID, loadingID);
		}
		
		renderizarPivotTable(script, pivotID, loadingID);
	}
	
	/**
	 * Emits a rendererOptions object with two maps keyed by column label: fieldTypes holds each
	 * column's type and fieldMasks its mask. Two columns give, for example, rendererOptions:{
	 * fieldTypes: {"A": "D" ,"B": "N" }, fieldMasks: {...}}. The comma flag puts a comma before
	 * every entry except the first.
	 */
	private String rendererOptions(){
		StringBuilder sb = new StringBuilder();
		Map<String, CustomColumn> columns = getColumnMap();
		String attributeType;
		String attributeName;

		sb.append("rendererOptions:{ fieldTypes: {");
		boolean commaFlag = false;
		for (Map.Entry<String, CustomColumn> column : columns.entrySet()) {
			attributeType = column.getValue().getType();
			attributeName = column.getValue().getLabelHeader();
			if (commaFlag) {
				sb.append(",");
			} else {
				commaFlag = true;
			}
			sb.append(toJsString(attributeName)).append(": ").append(toJsString(attributeType)).append(" ");
		}

		sb.append("}, fieldMasks: {");

		commaFlag = false;
		for (Map.Entry<String, CustomColumn> column : columns.entrySet()) {
			attributeName = column.getValue().getLabelHeader();
			// getMask is looked up by the map key, the field name, while the output is keyed by
			// the label header.
			String mask = getMask(column.getKey());

			if (commaFlag) {
				sb.append(",");
			} else {
				commaFlag = true;
			}
			sb.append(toJsString(attributeName)).append(": ").append(toJsString(mask)).append(" ");
		}
		sb.append("}}");
		return sb.toString();
	}

	/**
	 * Emits one derived attribute per column of type "D". The visible label is rebuilt by the
	 * plugin's dateFormat deriver from the raw column label+"_", using the format of the DateMask
	 * matched to the column's mask. It also records that DateMask in maskByDateAttributeMap for
	 * the sorters and converters. Columns of any other type add nothing, so with no date columns
	 * the result is derivedAttributes:{}.
	 */
	private String derivedAttributes() {
		StringBuilder sb = new StringBuilder();
		Map<String, CustomColumn> columns = getColumnMap();
		
		sb.append("derivedAttributes:{");
		boolean commaFlag = false;
		for (Map.Entry<String, CustomColumn> column : columns.entrySet()) {
			if(column.getValue().getType().equals("D")){
				if (commaFlag) {
					sb.append(",");
				} else {
					commaFlag = true;
				}
				
				String attributeName = column.getValue().getLabelHeader();
				String mask = getMask(column.getKey());
				// An unknown mask falls back to DDMMYYYY inside lookupByMask, and getFormat then
				// falls back to that constant's first format.
				DateMask attributeMask = DateMask.lookupByMask(mask);
				
				sb.append(toJsString(attributeName)).append(": $wnd.$.pivotUtilities.derivers.dateFormat(")
				.append(toJsString(attributeName+"_")).append(", ")
				.append(toJsString(attributeMask.getFormat(mask)))
				.append(")");
				
				maskByDateAttributeMap.put(attributeName,attributeMask);
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Expects metadata to hold an entry for the given field name. It returns the trimmed mask, or
	 * "DD/MM/YYYY" when the field has no mask.
	 */
	private String getMask(String  columnName){
		GadgetFieldMetadata gadgetFieldMetadata = metadata.get(columnName);
		if(gadgetFieldMetadata.mask != null){
			return gadgetFieldMetadata.mask.trim();
		}
		
		return "DD/MM/YYYY";
	}

	/**
	 * Clears every jQuery handler bound on document, marks the container as loading and starts an
	 * empty pivotUI on it. The script is then evaluated after TIMEOUT milliseconds. Because eval
	 * is called directly, the script runs in this function's scope and can use $wnd. On failure it
	 * logs the data the plugin holds, the message, the error and the script, and puts a notice in
	 * the loader div.
	 */
	private native void renderizarPivotTable(String script, String pivotId, String loadingId) /*-{
	    $wnd.$(document).unbind();
	    $wnd.$(document).off();
		$wnd.$('#' + pivotId).addClass('loading');
		$wnd.$('#' + pivotId).pivotUI({},{});
		setTimeout(function() {
			try{
				eval(script);
			}catch(err) {
				var msg = "Falha ao renderizar grid: " + err.message;
				msg += "\n\n Gere o script a partir do botão copiar e cole para depurar";
				msg += "\n Dados usados: " + $wnd.$("#" + pivotId).data("pivotUIOptions").json;
				msg += "\n\n Script usado: ";
				$wnd.$('#' + pivotId).removeClass('loading');
				$wnd.$('#' + loadingId).html("<p>Erro encontrado. Gere o script a partir da opção de 'debug'</p>");
				console.log($wnd.$("#" + pivotId).data("pivotUIOptions").json);
				console.log(msg);
				console.log(err);
				console.log(script);
			}
		}, @br.com.obratia.user.client.ui.dashboard.component.GadgetPivotTable::TIMEOUT);
	}-*/;
	
	
	private native void showError(String message, String pivotId, String loadingId) /*-{
		$wnd.$('#' + pivotId).removeClass('loading');
		$wnd.$('#' + loadingId).html(message);
	}-*/;
	
	

	private String extendsFunctions() {
		return DateMask.exportAllFunctions();
	}

	private static String toJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					sb.append("\\u").append("0000".substring(hex.length())).append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Produces $wnd.$("#id").pivotUI([[headers]].concat(JSON.parse("[rows]")),
	 * $wnd.$.extend({options}, savedConfig?, {onRefresh}), false, "pt"), preceded by the shared
	 * date functions. Those functions come first because the sorters and converters refer to them
	 * by name. The header row and the rows are joined into a single array, which becomes the data
	 * given to pivotUI.
	 */
	public String buildScript() {
		exportSaveConfiguration();
		
		StringBuilder sb = new StringBuilder();
		StringBuilder emptyValue = new StringBuilder();
		String value = "";
		
		sb.append(extendsFunctions()).append("\n");
		sb.append("$wnd.$(\"#" + pivotID + "\").pivotUI(");
		sb.append("[[");
		// Expects the gadget XML to contain a metadata element; its field children, in document
		// order, define the column order of the header row.
		NodeList fields = ((Element) source.getElementsByTagName("metadata").item(0)).getElementsByTagName("field");
		List<String> hiddenAttributes = new LinkedList<String>();

		emptyValue.append("[");
		for (int i = 0; i < fields.getLength(); i++) {
            Element fieldElem = (Element) fields.item(i);
            // A date field's raw column is named label+"_" and hidden; derivedAttributes then
            // shows a formatted column under the plain label.
            if (fieldElem.getAttribute("type").equals("D")) {
            	hiddenAttributes.add(fieldElem.getAttribute("label"));
            	sb.append(toJsString(fieldElem.getAttribute("label") + "_"));
			} else {
				sb.append(toJsString(fieldElem.getAttribute("label")));
			}
            // Builds a row of empty strings, one per field, for example ["",""] for two fields. It
            // is used when no data arrives, so the plugin still gets a row matching the header.
            emptyValue.append("\"\"");
            
            if(i < fields.getLength() - 1){
            	sb.append(",");
            	emptyValue.append(",");
            }
		}
		sb.append("]]");
		emptyValue.append("]");
		
		if (refreshData != null && refreshData.getElementsByTagName("data-provider").getLength() > 0) {
			NodeList rows = ((Element)refreshData.getElementsByTagName("data-provider").item(0)).getElementsByTagName("cdata");
			value = XMLUtils.getNodeValue(rows.item(0));
		}
		// The cdata content is wrapped in brackets and parsed as JSON, so it is expected to be
		// comma-separated row arrays. An empty value is replaced by the single blank row.
		String rows = value.isEmpty() ? emptyValue.toString() : value;
		sb.append(".concat(JSON.parse(").append(toJsString("[" + rows + "]")).append(")),");

		sb.append("$wnd.$.extend({");
		sb.append("renderers: $wnd.$.extend($wnd.$.pivotUtilities.renderers, $wnd.$.pivotUtilities.gchart_renderers),");
		// Must come before sorterFunctions and convertFunctions, which read the map this call
		// fills.
		sb.append(derivedAttributes()).append(",");
		sb.append(hiddenAttributes(hiddenAttributes)).append(",");
		sb.append(rendererOptions()).append(",");
		sb.append(sorterFunctions(maskByDateAttributeMap)).append(",");
		sb.append(convertFunctions(maskByDateAttributeMap)).append(",");


		// A saved config is merged after the default options through $.extend, so its keys take
		// precedence. The initial layout is written only when no saved config exists.
		Element customconfigElem = XMLUtils.getFirstChild(source, "config");
		String customConfig = null;
		if (customconfigElem != null) {
			customConfig = XMLUtils.getNodeValue(customconfigElem);
		} else {
			Element initialElem = XMLUtils.getFirstChild(source, "initial");
			if(initialElem != null){
				sb.append(initialState(initialElem));
			}
		}
		// Any trailing comma left by convertFunctions or initialState sits just before this brace,
		// which JavaScript object literals accept.
		sb.append("}, ");
		if (customConfig != null) {
			sb.append("JSON.parse(").append(toJsString(customConfig)).append("), ");
		}
		
		sb.append("{onRefresh: function(config) {");
		sb.append(" $wnd.$('#" + pivotID + "').removeClass('loading');");
		sb.append(" $wnd.$('#" + loadingID + "').css('display', 'none');");

		// The layout is copied through JSON, and every key set by this builder is deleted. Only
		// the user's layout choices, such as rows, cols, renderer and aggregator names, reach
		// saveConfiguration along with the gadget's id attribute.
		sb.append(" var config_copy = JSON.parse(JSON.stringify(config));");
    	sb.append(" delete config_copy[\"aggregators\"];");
    	sb.append(" delete config_copy[\"renderers\"];");
    	sb.append(" delete config_copy[\"derivedAttributes\"];");
    	sb.append(" delete config_copy[\"sorters\"];");
    	sb.append(" delete config_copy[\"convertFunctions\"];");
    	sb.append(" delete config_copy[\"rendererOptions\"];");
    	sb.append(" delete config_copy[\"localeStrings\"];");
    	sb.append(" delete config_copy[\"hiddenAttributes\"];");
		sb.append(" $wnd.saveConfiguration(JSON.stringify(config_copy),"+toJsString(source.getAttribute("id"))+");}");

		sb.append("}), false, \"pt\");");
		return sb.toString();
	}
	
	/**
	 * Publishes customSave as window.saveConfiguration. $entry routes the call through GWT's entry
	 * handling so Java code can run from the plugin's callback.
	 */
	private native void exportSaveConfiguration() /*-{
		$wnd.saveConfiguration = $entry(@br.com.obratia.user.client.ui.dashboard.component.GadgetPivotTable::customSave(Ljava/lang/String;Ljava/lang/String;));
	}-*/;
	
	/**
	 * Stores the layout JSON as the text of a config element keyed "GadgetPivotTable:"+id with
	 * tipo "T", and sends it to the saveConf service. The callback ignores the response.
	 */
	private static void customSave(String json, String id) {
		com.google.gwt.xml.client.Document doc = XMLParser.createDocument();
		Element configElem = doc.createElement("config");
		
		configElem.setAttribute("chave", "GadgetPivotTable:"+id);
		configElem.setAttribute("tipo", "T");
		
		configElem.appendChild(doc.createTextNode(json));		
		
		serviceProxy.call("mge@SystemUtilsSP.saveConf", configElem, new XMLCallback() {
			@Override
			public void onResult(Element response) { }
			
			@Override
			public boolean onError(ServiceProxyException e) { 
				return false; 
			}
		}, 0);
	}

	/**
	 * Each helper returns a "key": value fragment ending in a comma, so the fragments can be
	 * concatenated straight into the options object. Each child element (column-ini, line-ini,
	 * rendererName-ini, aggregatorName-ini, vals-ini) is read without a presence check.
	 */
	private String initialState(Element initialElem) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(translateAndJoinElement(XMLUtils.getFirstChild(initialElem, "column-ini"), "cols"));
		sb.append(translateAndJoinElement(XMLUtils.getFirstChild(initialElem, "line-ini"), "rows"));
		
		sb.append(makeJsonElementFromConstant(initialElem, "rendererName", "rendererName-ini", Renderer.class));
		sb.append(makeJsonElementFromConstant(initialElem, "aggregatorName", "aggregatorName-ini", Aggregator.class));
		
		sb.append(translateAndJoinElement(XMLUtils.getFirstChild(initialElem, "vals-ini"), "vals"));
		
		return sb.toString();
	}

	/**
	 * The child text must be an enum constant name, or Enum.valueOf throws
	 * IllegalArgumentException. For example TABELA_BARRAS yields "rendererName":"Tabela com
	 * Barras", through the enum's toString. The value is inserted without escaping.
	 */
	private <T extends Enum<T>> String makeJsonElementFromConstant(Element elem, String tag, String child, Class<T> enumType) {
		String nodeValue = XMLUtils.getNodeValue(XMLUtils.getFirstChild(elem, child));
		Enum<T> valueOf = Enum.valueOf(enumType, nodeValue);
		return makeJsonElement(tag, valueOf.toString());
	}

	private String makeJsonElement(String tag, String value) {
		StringBuilder sb = new StringBuilder();
		
		sb.append('\"');
		sb.append(tag);
		sb.append('\"');
		
		sb.append(':');
		
		sb.append('\"');
		sb.append(value);
		sb.append('\"');
		
		sb.append(',');
		
		return sb.toString();
	}

	private String translateAndJoinElement(Element elem, String tag) {
		StringBuilder sb = new StringBuilder();
		
		// Splits on exactly ", ", so "A, B" gives two fields, while "A,B" stays one. Each part is
		// then replaced by its label when metadata knows it, for example "cols": ["Label A","B"],.
		String[] array = XMLUtils.getNodeValue(elem).split(", ");
		sb.append('\"');
		sb.append(tag);
		sb.append('\"');
		sb.append(": [");
		for (int i = 0; i < array.length; ++i) {
			sb.append(toJsString(getLabelFieldIfPossible(array[i])));
			if (i < array.length - 1) {
				sb.append(',');
			}
		}
		sb.append("],");
		return sb.toString();
	}

	/**
	 * Field names from the initial layout are replaced by their labels because the pivot columns
	 * are keyed by label. Unknown names pass through unchanged.
	 */
	private String getLabelFieldIfPossible(String field) {
		GadgetFieldMetadata fieldMetadata = metadata.get(field);
		if (fieldMetadata != null)
			return fieldMetadata.label;
		
		return field;
	}
	
	/**
	 * Emits a sorters function that returns, for each date label, the name of its compareDates
	 * function, and null for any other attribute.
	 */
	public String sorterFunctions(Map<String,DateMask> maskByDateAttributeMap){

        StringBuilder sb = new StringBuilder();

        sb.append("sorters: function (attr){ \n");
		for (Map.Entry<String, DateMask> entry : maskByDateAttributeMap.entrySet()) {
            sb.append("if (attr == "+toJsString(entry.getKey())+"){\n");
            sb.append("return ").append(entry.getValue().getCompareFunctionName()).append(";\n");
            sb.append("}\n");
        }
        sb.append("return null;");
        sb.append("}");
        
        return sb.toString();
    }

    /**
     * Emits convertFunctions keyed by date label, each naming the convertDates function of that
     * label's DateMask, with a comma after every entry.
     */
    public String convertFunctions(Map<String,DateMask> maskByDateAttributeMap){
        StringBuilder sb = new StringBuilder();
        
        sb.append("convertFunctions: { ");
        for (Map.Entry<String, DateMask> entry : maskByDateAttributeMap.entrySet()) {
            sb.append(toJsString(entry.getKey())).append(" : ");
            sb.append(entry.getValue().getConvertFunctionName()).append(",");
        }
        sb.append("}");
        
        return sb.toString();
    }

	/**
	 * Appends "_" to each name, so ["Data"] becomes hiddenAttributes:["Data_"]. This hides the raw
	 * date columns that buildScript named the same way.
	 */
	public String hiddenAttributes(List<String> attributesNamesList){
		StringBuilder sb = new StringBuilder();
		sb.append("hiddenAttributes:[");

		
		for(int i = 0; i < attributesNamesList.size(); i++) {
			String attributeName = attributesNamesList.get(i);
		    sb.append(toJsString(attributeName + "_"));
			if(i < attributesNamesList.size()-1){
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Rebuilt from metadata on every call, keyed by field name in metadata iteration order; a
	 * later entry with the same name replaces an earlier one.
	 */
	private Map<String, CustomColumn> getColumnMap() {
		Map<String, CustomColumn> avaliableColumns = new LinkedHashMap<String, CustomColumn>();
		
		for (Map.Entry<String, GadgetFieldMetadata> entry : metadata.entrySet()) {
			GadgetFieldMetadata gadgetFieldMetadata = entry.getValue();
			CustomColumn column = new CustomColumn(gadgetFieldMetadata.type, gadgetFieldMetadata.name, gadgetFieldMetadata.label);
			
			avaliableColumns.put(gadgetFieldMetadata.name, column);
		}
		
		return avaliableColumns;
	}



	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon("grid");
	}
	
	private String getFontSize(){
		// On a TV the result is "2.0em", otherwise "12.0px". A non-null tamTexto such as "14"
		// replaces either with "14px".
		String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE + "em" : NORMAL_FONT_SIZE + "px";
		
		if (tamTexto != null) {
			fontSize = tamTexto + "px";
		}
		
		return fontSize;
	}
	
	/**
	 * Constant names are the values stored in the rendererName-ini XML element, and toString
	 * returns the display name written into the pivot options.
	 */
	private enum Renderer {
		TABELA("Tabela"),
		TABELA_BARRAS("Tabela com Barras"),
		MAPA_CALOR("Mapa de Calor"),
		MAPA_CALOR_LINHA("Mapa de Calor por Linhas"),
		MAPA_CALOR_COLUNA("Mapa de Calor por Colunas"),
		GRAFICO_LINHA("Gr\u00e1fico de Linhas"),
		GRAFICO_COLUNA("Gr\u00e1fico de Colunas"),
		GRAFICO_COLUNA_EMPILHADA("Gr\u00e1fico de Colunas Empilhadas"),
		GRAFICO_AREAS("Gr\u00e1fico de \u00e1reas");
		
		private String internalName;
		
		private  Renderer(String nome) {
			internalName = nome;
		}
		
		@Override
		public String toString() {
			return internalName;
		}
	}
	
	/**
	 * Constant names are read from aggregatorName-ini. The display names are emitted verbatim,
	 * HTML entities included.
	 */
	private enum Aggregator {
		CONTAGEM("Contagem"),
		CONTAGEM_FRACAO_TOTAL("Contagem como Fra&ccedil;&atilde;o do Total"),
		CONTAGEM_FRACAO_LINHA("Contagem como Fra&ccedil;&atilde;o da Linha"),
		CONTAGEM_FRACAO_COLUNA("Contagem como Fra&ccedil;&atilde;o da Coluna"),
		CONTAGEM_FRACAO_VALORES("Contagem de Valores &uacute;nicos"),
		LISTA_VALORES("Lista de Valores &uacute;nicos"),
		
		SOMA("Soma"),
		SOMA_INTEIRO("Soma de Inteiros"),
		MEDIA("M\u00e9dia"),
		SOMA_FRACAO_TOTAL("Soma como Fra&ccedil;&atilde;o do Total"),
		SOMA_FRACAO_LINHA("Soma como Fra&ccedil;&atilde;o da Linha"),
		SOMA_FRACAO_COLUNA("Soma como Fra&ccedil;&atilde;o da Coluna"),
		SOMA_SOBRE_SOMA("Soma sobre Soma"),
		
		LIMITE_SUPERIOR("Limite Superior a 80%"),
		LIMITE_INFERIOR("Limite Inferior a 80%");
		
		private String internalName;
		
		private  Aggregator(String nome) {
			internalName = nome;
		}
		
		@Override
		public String toString() {
			return internalName;
		}
	}

	/**
	 * Each constant pairs a dateFormat pattern for the derived column with the masks that select
	 * it, plus a JavaScript converter that turns a date string into a sortable integer. For
	 * example, DDMMYYYY turns "25/12/2023" into parseInt("20231225"), which is 20231225. The
	 * compare function built on the converter returns 1 when the first date's number is greater
	 * and -1 otherwise. Converters return null when the pattern does not match.
	 */
	private enum DateMask {
		DDMMYYYY(  "%d/%m/%y", "DD/MM/YYYY","DD/MM/YY") {	
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\d{2})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[3] + dates[2] + dates[1]); ");
			}
		},
		DDMMMYYYY( "%d/%n/%y", "DD/MMM/YYYY","DD/MMM/YY") {	
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\w{3})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[3] + ('0' + mthNames.indexOf(dates[2])).slice(-2) + dates[1]); ");
			}
		},
		MMDDYYYY("%m/%d/%y", "MM/DD/YYYY","MM/DD/YY") {		
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\d{2})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[3] + dates[1] + dates[2]); ");
			}
		},	
		YYYYMMDD( "%y/%m/%d", "YYYY/MM/DD","YY/MM/DD") {	
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2,4})[\\/\\-\\s](\\d{2})[\\/\\-\\s](\\d{2})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[1] + dates[2] + dates[3]); ");
			}
		},
		MMYYYY("%m/%y", "MM/YYYY", "MM/YY") {
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[2] + dates[1]) ");
			}
		},
		MMMYYYY("%n/%y", "MMM/YYYY", "MMM/YY") {
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\w{3})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[2] + ('0' + mthNames.indexOf(dates[1])).slice(-2)) ");
			}
		},
		DDMM("%d/%m", "DD/MM") {
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\d{2})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[2] + dates[1]) ");
			}
		},
		DDMMM("%d/%n", "DD/MMM") {
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\d{2})[\\/\\-\\s](\\w{3})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(mthNames.indexOf(dates[2]) + dates[1]) ");
			}
		},
		EEEEEDDMMMMMYYYY("%w %d %n %y", "EEEEE DD MMMMM YYYY","EEEEE DD MMMMM YY") {
			@Override
			protected void generateConvertFunction(StringBuilder sb) {
				sb.append("var pattern = /(\\w{3})[\\/\\-\\s](\\d{2})[\\/\\-\\s](\\w{3})[\\/\\-\\s](\\d{2,4})/; ");
				sb.append("var dates = date.match(pattern); ");
				sb.append("if (!dates) { ");
				sb.append("		return dates;");
				sb.append("}");
				sb.append("return parseInt(dates[4] + ('0' + mthNames.indexOf(dates[3])).slice(-2) + dates[2]) ");
			}
		};
		
		private Map<String, String> mask;

		/**
		 * Registers every mask under three separators with the format rewritten the same way.
		 * DDMMYYYY thus maps six keys, for example "DD-MM-YY" to "%d-%m-%y". LinkedHashMap keeps
		 * "/" with the first mask as the first entry, which getFormat uses as its fallback.
		 */
		private DateMask(String format, String ...masks) {
			this.mask = new LinkedHashMap<String, String>();

			for(Character separator : new Character[]{'/', ' ', '-'}) {
				for(String mask : masks) {
					this.mask.put(mask.replace('/', separator), format.replace('/', separator));
				}
			}
		}

		private DateMask(Map<String, String> mask) {
			this.mask = mask;
		}

		protected abstract void generateConvertFunction(StringBuilder sb);
		
		public String getConvertFunction() {
			StringBuilder sb = new StringBuilder();
			
			// #NAME# is replaced by the constant name, for example producing convertDatesDDMMYYYY.
			// That matches getConvertFunctionName, which the generated convertFunctions and
			// sorters rely on.
			sb.append("function convertDates#NAME#(date){ ");
			
			generateConvertFunction(sb);
			
				
			sb.append("}");
			
			return sb.toString().replaceAll("#NAME#", this.name());
		}
		
		public String getCompareFunction() {
			StringBuilder sb = new StringBuilder();
			
			sb.append("function compareDates#NAME#(date1, date2){");
			sb.append("  var d1 = convertDates#NAME#(date1);");
			sb.append("  var d2 = convertDates#NAME#(date2);");
			sb.append("  return d1 > d2 ? 1 : -1; }");
			
			return sb.toString().replaceAll("#NAME#", this.name());
		}
		
		public String getCompareFunctionName() {
			return "compareDates"+this.name();
		}
		
		public String getConvertFunctionName() {
			return "convertDates" + this.name();
		}
		
		public static String exportAllFunctions() {
			StringBuilder sb = new StringBuilder();

			// Converters for month-name masks look up three-letter month abbreviations in this
			// array with indexOf.
			sb.append("var mthNames = ['Jan', 'Fev', 'Mar', 'Abr', 'Mai', 'Jun', 'Jul', 'Ago', 'Set', 'Out', 'Nov', 'Dez'];");

			for (DateMask dateMask : DateMask.values()) {
				sb.append(dateMask.getCompareFunction());
				sb.append(dateMask.getConvertFunction());
			}
			
			return sb.toString();
		}

		public String getFormat(String mask) {
			String formato = this.mask.get(mask);

		  	if (formato != null) {
				return formato;
			} else {
				// como fallback, tentar usar o primeiro formato válido
				return this.mask.entrySet().iterator().next().getValue();
			}
        }


        /**
         * Matches the mask exactly against each constant's keys in declaration order, and returns
         * DDMMYYYY when none matches.
         */
        public static DateMask lookupByMask(String mask) {
            for(DateMask dateMask : DateMask.values()) {
		        if (dateMask.mask.containsKey(mask)) {
                    return dateMask;
                }
            }

		    return DDMMYYYY;
        }
		
	}
}
