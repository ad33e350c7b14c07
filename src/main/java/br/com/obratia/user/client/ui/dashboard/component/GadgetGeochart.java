/*
 * Renders a Google GeoChart inside a dashboard gadget, configured by the gadget's XML definition.
 * The constructor reads the XML into a GeochartMetadata and lays out an optional title bar. onLoad
 * turns that metadata into a JSON config and creates the chart through native JavaScript, which
 * calls back into this class when loading finishes and when a region is selected. Each refresh
 * (updateControls) rebuilds dataProvider from the refreshData rows and redraws the chart. A click
 * maps the selected row back to its dataProvider entry and fires one gadget event.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.layout.HBox;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;

public class GadgetGeochart extends GadgetComponent implements HasGadgetIcon {
	private static final String COUNTRIES_GEOCHART = "countries";
	private static final String PROVINCES_GEOCHART = "provinces";

	/**
	 * Handle returned by createGeochart; it stays null until onLoad passes all its field checks,
	 * so onLoad retries the setup on every later attach until it succeeds.
	 */
	private JavaScriptObject geochart;
	private FlowPanel chartWidget;
	/**
	 * Set by the native load callback; updateControls does nothing until it is true.
	 */
	private boolean isLoaded;
	/**
	 * Generated once per instance and used as the DOM id of chartWidget.
	 */
	private String uiID;
	private HTML title;
	private VBox content;
	/**
	 * Rows of the last refresh in XML order; onRegionClick indexes it with the chart's selected
	 * row number.
	 */
	private JSONArray dataProvider;
	private GeochartMetadata geochartMetadata;
    private OptionButton btnOpt;
    private boolean evoCard;

    /**
     * A header (title, and a config button when allowed) is built only when the XML has a title
     * element; otherwise chartWidget fills the whole gadget.
     */
    public GadgetGeochart(Element source){
		super(source);
		setWidth("100%");
		setHeight("100%");
		uiID = StringUtils.generateUID();

		chartWidget = new FlowPanel();
		chartWidget.setWidth("100%");
		chartWidget.setHeight("100%");
		
		geochartMetadata = buildGeochartMetadata(source);
		
		if (source.getElementsByTagName("title").getLength() > 0) {

			content = new VBox();
			content.setWidth("100%");
			content.setHeight("100%");
			content.setFill(true);

			title = new HTML();
			title.setStyleName("Dashboard-Gadget-Title");
			title.getElement().getStyle().setMarginTop(5, Style.Unit.PX);
			title.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
			title.getElement().getStyle().setProperty("fontSize", "12px");
			title.setHTML(sanitizeTitle(XMLUtils.getNodeValue(source.getElementsByTagName("title").item(0))));
			
			FlowPanel fPanel = new FlowPanel();
			fPanel.getElement().getStyle().setProperty("minHeight", "24px");
			fPanel.add(title);
		
			// The evoCard URL parameter, in any letter case, suppresses the config button just
			// like mobile and TV clients do.
			if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
				evoCard = true;
			}
			
			if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV()&& !evoCard) {
				createConfigButton();
				btnOpt.getElement().getStyle().setTop(50,Style.Unit.PCT);
				btnOpt.getElement().getStyle().setRight(0,Style.Unit.PX);
				fPanel.add(btnOpt);
			}
			HBox hBox = new HBox();			
			hBox.add(fPanel);

			content.add(hBox);
			// Giving the chart a flex value of 1 lets it take the space left below the
			// fixed-height title bar.
			content.add(chartWidget, 1);
			
			getElement().addClassName("gadgetGeo");		
			
			setWidget(content);
			
		} else {
			setWidget(chartWidget);
		}
	}
	
	/**
	 * Only children that are present and non-empty set a field, so missing settings keep their
	 * Java defaults (null or false).
	 */
	private GeochartMetadata buildGeochartMetadata(Element source) {
		GeochartMetadata metadata = new GeochartMetadata();
		
		// Config Dashboard - Geochart (Legenda)
		if(XMLUtils.hasChild(source, "country")){
			metadata.country = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "country")));
		}
		
		if(XMLUtils.hasChild(source, "legend")) {
			Element legendElem = (Element) source.getElementsByTagName("legend").item(0);
			
			if(legendElem.hasAttribute("show")){
				String showLegend = StringUtils.getEmptyAsNull(legendElem.getAttribute("show"));
				
				if("true".equalsIgnoreCase(showLegend)) {
					metadata.showLegend = true;
				}
			}
			
			// Colors and values are comma-separated lists, e.g. colors="#f00,#0f0" and
			// values="0,100"; values are read only when colors are present.
			if(legendElem.hasAttribute("colors")){
				String strColors = StringUtils.getEmptyAsNull(((Element) legendElem).getAttribute("colors"));
					
				if(strColors != null ) {
					metadata.colorsLegend = strColors.split(",");
					
					if(legendElem.hasAttribute("values")){
						String strValues = StringUtils.getEmptyAsNull(((Element) legendElem).getAttribute("values"));
						
						if(strValues != null ) {
							metadata.colorsValuesLegend  = strValues.split(",");
						}
					}
				}
			}
		}
		
		if(XMLUtils.hasChild(source, "region-marker")) {
			Element regionElem = (Element) source.getElementsByTagName("region-marker").item(0);
			
			if(XMLUtils.hasChild(regionElem, "latitude")){
				String latitudeField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(regionElem, "latitude")));
				
				if(latitudeField != null) {
					metadata.regionLatitudeField = latitudeField;
					// A leading "$" marks a field reference, so "$lat" is stored as "lat" to match
					// the keys of each data row.
					metadata.regionLatitudeField = metadata.regionLatitudeField.replace("$", "");
				}
			}
			
			if(XMLUtils.hasChild(regionElem, "longitude")){
				String longitudeField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(regionElem, "longitude")));
				
				if(longitudeField != null) {
					metadata.regionLongitudeField = longitudeField;
					metadata.regionLongitudeField = metadata.regionLongitudeField.replace("$", "");
				}
			}
			
			if(XMLUtils.hasChild(regionElem, "name")){
				String nameField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(regionElem, "name")));
				
				if(nameField != null) {
					metadata.regionNameField = nameField;
					metadata.regionNameField = metadata.regionNameField.replace("$", "");
				}
			}
			
			if(XMLUtils.hasChild(regionElem, "value")){
				String valueField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(regionElem, "value")));
				
				if(valueField != null) {
					metadata.regionValueField = valueField;
					metadata.regionValueField = metadata.regionValueField.replace("$", "");
				}
			}

			// Several click handlers may be stored, but dispatchClickEvent uses just one of them.
			if (XMLUtils.hasChild(regionElem, "on-click")) {
				metadata.onClick = (Element) regionElem.getElementsByTagName("on-click").item(0);
			}

			if (XMLUtils.hasChild(regionElem, "on-click-launcher")) {
				metadata.onClickLauncher = (Element) regionElem.getElementsByTagName("on-click-launcher").item(0);
			}

			if (XMLUtils.hasChild(regionElem, "refresh-details")) {
				metadata.onRefreshDetails = (Element) regionElem.getElementsByTagName("refresh-details").item(0);
			}

			return metadata;
		}
		
		return metadata;
	}
	
	/**
	 * Builds the chart once. Missing or unknown region name or value fields show an error and
	 * return before the chart is created.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		if (geochart == null) {
			chartWidget.getElement().setId(uiID);
			//gera configuracao do geochart:
			JSONObject config = new JSONObject();	
			//resolucao do geo-chart
			if(geochartMetadata.country != null){
				config.put("resolution", new JSONString(PROVINCES_GEOCHART));
				config.put("region", new JSONString(geochartMetadata.country));
			}else{
				config.put("resolution", new JSONString(COUNTRIES_GEOCHART));
				config.put("region", new JSONString("world"));
			}
			
			//configuracao da legenda
			config.put("legend", JSONBoolean.getInstance(geochartMetadata.showLegend));
			
			//cores da legenda
			if (geochartMetadata.colorsLegend != null) {
				JSONArray colors = new JSONArray();
				for (int i = 0; i < geochartMetadata.colorsLegend.length; i++) {
					colors.set(i, new JSONString(geochartMetadata.colorsLegend[i]));
				}
				config.put("colors", colors);
			}
			
			//valores para as cores da legenda
			if (geochartMetadata.colorsValuesLegend != null) {
				JSONArray colorsValues = new JSONArray();
				for (int i = 0; i < geochartMetadata.colorsValuesLegend.length; i++) {
					// Values that are not numbers are skipped and their index is left unset, so
					// positions still line up with the colors list.
					try {
						colorsValues.set(i, new JSONNumber(Double.parseDouble(geochartMetadata.colorsValuesLegend[i])));
					} catch(NumberFormatException nex) {}					
				}
				config.put("colorsValues", colorsValues);
			}
			
			if (geochartMetadata.regionNameField == null) {
				MessageUtils.showError("Oops, voc\u00ea esqueceu de informar o campo que representa a regi\u00e3o em seu geogr\u00e1fico. Verifique seu gadget. (gadget->region-marker->name)");
				return;
			}
			
			GadgetFieldMetadata regionNameFieldMetadata = metadata.get(geochartMetadata.regionNameField);
			
			if (regionNameFieldMetadata == null) {
				MessageUtils.showError("Oops, n\u00e3o encontramos os metadados do campo "+geochartMetadata.regionNameField +" em seu geogr\u00e1fico. Verifique seu gadget. (gadget->region-marker->name)");
				return;
			}
			
			JSONObject columnRegion = new JSONObject();	
			columnRegion.put("field", new JSONString(geochartMetadata.regionNameField));
			columnRegion.put("label", new JSONString(regionNameFieldMetadata.label));
			
			//configuracao de region/lat/long  
			if(geochartMetadata.regionLatitudeField != null && geochartMetadata.regionLongitudeField != null){
				columnRegion.put("latlng", JSONBoolean.getInstance(true));
				columnRegion.put("latitudeField", new JSONString(geochartMetadata.regionLatitudeField));
				columnRegion.put("longitudeField", new JSONString(geochartMetadata.regionLongitudeField));			
			}
			config.put("columnRegion", columnRegion);
			
			if (geochartMetadata.regionValueField == null) {
				MessageUtils.showError("Oops, voc\u00ea esqueceu de informar o campo que representa o valor em seu geogr\u00e1fico. Verifique seu gadget. (gadget->region-marker->value)");
				return;
			}
			
			GadgetFieldMetadata regionValueFieldMetadata = metadata.get(geochartMetadata.regionValueField);
			
			if (regionValueFieldMetadata == null) {
				MessageUtils.showError("Oops, n\u00e3o encontramos os metadados do campo "+geochartMetadata.regionValueField +". Verifique seu gadget. (gadget->region-marker->value)");
				return;
			}
			
			JSONObject columnValue = new JSONObject();	
			columnValue.put("field", new JSONString(geochartMetadata.regionValueField));
			columnValue.put("label", new JSONString(regionValueFieldMetadata.label));
			
			// Type "C" marks a currency field; doUpdateData then copies a number pattern onto the
			// value column.
			if ("C".equals(regionValueFieldMetadata.type)) {
				columnValue.put("currency", JSONBoolean.getInstance(true));
			}
			
			config.put("columnValue", columnValue);
			
			// Passing this lets the native code call onLoadGeochart and onRegionClick on this
			// instance.
			geochart = createGeochart(config.getJavaScriptObject(), chartWidget.getElement(), this);
		}
	}

	//executado via JSNI
	public void onLoadGeochart() {
		// Called from createGeochart once the first empty draw has been issued; it enables
		// updateControls and loads any data already received.
		isLoaded = true;
		updateControls();
	}
	
	//executado via JSNI
	public void onRegionClick(final int index) {
		// index is the row of the chart's selection. Data table rows are built from dataProvider
		// in order, minus the header, so row 2 is dataProvider entry 2.
		if(geochartMetadata != null) {
			final JSONObject jdata = dataProvider.get(index).isObject(); 
			GenericData gdata = convertJSONtoGenericData(jdata);
			dispatchClickEvent(gdata);
		}
	}

	/**
	 * Only string and number values are copied; numbers become Java double strings, so origIndex 3
	 * is stored as "3.0".
	 */
	private GenericData convertJSONtoGenericData(JSONObject json) {
		GenericData gdata = new GenericData();
		
		for(String key : json.keySet()){		
			if(json.get(key).isString() != null) {
				gdata.addValue(key, json.get(key).isString().stringValue());
			} else if(json.get(key).isNumber() != null) {
				gdata.addValue(key, String.valueOf(json.get(key).isNumber().doubleValue()));
			}
		}
		
		return gdata;
	}
	
	/**
	 * Only the first configured handler fires, in the order onClick, onClickLauncher,
	 * onRefreshDetails; with none set the click is ignored.
	 */
	private void dispatchClickEvent(GenericData genericData) {
		if (geochartMetadata.onClick != null) {
			dispatchEvent(genericData, geochartMetadata.onClick, GadgetClickEvent.TYPE);
		} else if (geochartMetadata.onClickLauncher != null) {
			dispatchEvent(genericData, geochartMetadata.onClickLauncher, GadgetClickLauncherEvent.TYPE);
		} else if (geochartMetadata.onRefreshDetails != null) {
			dispatchEvent(genericData, geochartMetadata.onRefreshDetails, GadgetChangeEvent.TYPE);
		}
	}
	
	/**
	 * Draws an empty table so the chart exists right away and keeps the config on the chart object
	 * for doUpdateData. The select listener reports only the first selected row, then clears the
	 * selection so the same region can be clicked again. onLoadGeochart is called synchronously,
	 * before this function returns.
	 */
	private native JavaScriptObject createGeochart(JavaScriptObject config,	com.google.gwt.dom.client.Element domElement, GadgetGeochart gadgetGeochart)  /*-{
		var geochart = new $wnd.google.visualization.GeoChart(domElement);
		var options = {};
		
		//configuracao da legenda
		options['legend'] = config.legend;
			
		//cores da legenda
		if(config.colors) {
			options['colors'] = config.colors;
		}
		
		if(config.colorsValues) {
			options['colorAxis'] = { values: config.colorsValues};
		}

	    geochart.config = config;
	    geochart.draw($wnd.google.visualization.arrayToDataTable([]), options);
	    
	    // Listener para eventos de click
	    $wnd.google.visualization.events.addListener(geochart, 'select', function() {
	        var selection = geochart.getSelection();
	        if(selection.length > 0) {
	            gadgetGeochart.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeochart::onRegionClick(I)(selection[0].row);
	            geochart.setSelection([]);
	        }
	    });
	    
	    // Notificando que carga foi concluída para carregar os dados
	    if(typeof(gadgetGeochart.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeochart::onLoadGeochart()) != "undefined") {
	    	gadgetGeochart.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeochart::onLoadGeochart()();
	    }
	    
	    return geochart;
	}-*/;
	
	/**
	 * The header row is the keys of the first entry, without origIndex, and each row lists its
	 * values in its own key order, so every entry must have the same fields in the same order.
	 * Value, latitude and longitude fields go through parseFloat; e.g. {uf:"SP", total:"12.5",
	 * origIndex:0} with value field total gives header ["uf","total"] and row ["SP",12.5]. Drawing
	 * waits for the charts library to load the geochart package. With coordinates, columns 0 to 2
	 * get annotation, tooltip and style roles. A currency value column copies its pattern from a
	 * second table that is built without a header.
	 */
	private native void doUpdateData(JavaScriptObject dataProvider, JavaScriptObject geochart) /*-{
		var config = geochart.config;
		// a tabela do google recebe cada linha como array, na ordem das colunas, e os nomes delas na primeira
		var numbers = [config.columnValue.field, config.columnRegion.latitudeField, config.columnRegion.longitudeField];
		var rows = [];
		for (var i = 0; i < dataProvider.length; i++) {
			var fields = Object.keys(dataProvider[i]).filter(function(field) { return field != 'origIndex'; });
			if (i == 0) {
				rows.push(fields);
			}
			rows.push(fields.map(function(field) { return numbers.indexOf(field) > -1 ? parseFloat(dataProvider[i][field]) : dataProvider[i][field]; }));
		}
		$wnd.google.charts.load('current', {'packages':['geochart']});
	    $wnd.google.charts.setOnLoadCallback(function () {
	    	var dataTable = $wnd.google.visualization.arrayToDataTable(rows);
	    	var geochartOptions = {
	    		region : config.region,
	    		resolution : config.resolution,
	    		
	    		displayMode : (config.displayMode ? 'regions' : 'markers') ,
				colorAxis : {colors : config.colors},
		 	}
	    	
	    	var data = $wnd.google.visualization.arrayToDataTable(rows.slice(1), true);
	    	
	    	if(config.columnRegion) {
	    		if(config.columnRegion.latlng) {
	    			dataTable.setColumnProperties(0, { 
    	                role: 'tooltip', 
    	                sourceColumn: config.columnRegion.field
    	            });
	    			dataTable.setColumnProperties(1, { role: 'style' });
	    		}
	    		
	    		geochartOptions.legend = config.legend;
	    		
	    		if(config.columnRegion.latlng) {
	    			dataTable.setColumnProperties(0, { role: 'annotation' });
	    			dataTable.setColumnProperties(1, { role: 'tooltip' });
	    			dataTable.setColumnProperties(2, { role: 'style' });
	    			
	    			geochartOptions.sizeAxis = { 
		                minValue: 0,  
		                maxSize: 20 
		            }; 
	    		} else {
	    			geochartOptions['sizeAxis'] = {
						'minValue':'40',
						'maxValue':'80'
					}
	    		}
	    		
	    		if(config.columnValue) {
		    		if(config.columnRegion.latlng) {
			    		if(config.columnValue.currency) {
			    			dataTable.setColumnProperties(5, { label: config.columnValue.label, type :'number', pattern : data.getColumnPattern(5)});
			    		} else {
			    			dataTable.setColumnProperties(5, { label: config.columnValue.label, type :'number'});
			    		}
		    		}
		    	}
	    	}
	    	
	    	geochart.draw(dataTable, geochartOptions);
    	});
	}-*/;
	
	/**
	 * Requires both data from a refresh and a finished chart load; calls made before either are
	 * ignored, and onLoadGeochart covers data that came first.
	 */
	@Override
	protected void updateControls() {
		if (refreshData != null && isLoaded) {
			doUpdateControls();			
		}
	}
	
	private void doUpdateControls() {
		
		// The title is refreshed only when titles are shown and the header was built in the
		// constructor.
		if(showTitle) {
			if(refreshData.getElementsByTagName("title").getLength()>0 && title != null){
				Element elem = (Element) refreshData.getElementsByTagName("title").item(0);
				title.setHTML(sanitizeTitle(XMLUtils.getNodeValue(elem)));
			}
		}
		
		// Every child of each row is cast to Element, so the data-provider rows must hold only
		// element children; each becomes a string value keyed by its tag name.
		NodeList rows = XMLUtils.getFirstChild(refreshData,"data-provider").getElementsByTagName("row");
		
		dataProvider = new JSONArray();
		
		for(int i = 0; i < rows.getLength(); i++) {
			NodeList fields = rows.item(i).getChildNodes();
			
			JSONObject userData = new JSONObject();
			for(int j = 0; j < fields.getLength(); j++){				
				Element field = (Element) fields.item(j);
				userData.put(field.getNodeName(), new JSONString(XMLUtils.getNodeValue(field)));
			}
			// origIndex records the row position; doUpdateData drops it from the chart columns,
			// but it stays in the data passed on clicks.
			userData.put("origIndex", new JSONNumber(i));
			dataProvider.set(i, userData);
		}
		
		// Replaces the whole table on each refresh instead of adding rows.
		doUpdateData(dataProvider.getJavaScriptObject(), geochart);
	}

	/**
	 * Sanitizing keeps simple formatting tags in the title while it is set as HTML; a missing
	 * value gives an empty title.
	 */
	private static SafeHtml sanitizeTitle(String html) {
		return SimpleHtmlSanitizer.sanitizeHtml(html == null ? "" : html);
	}

	private void createConfigButton(){
		// Tells the button whether the gadget XML has a title element.
		boolean hasTitle = XMLUtils.getFirstChild(source,"title")!= null;
		btnOpt = new GadgetConfigButton(this, hasTitle,false);
	}
	
	/**
	 * Sets the title as plain text. When titles are hidden or the refresh has no title, null is
	 * passed, which clears the text.
	 */
	@Override
	public void updateChartTitle(){
		String titleText = null;
		if (showTitle) {
			if(this.refreshData.getElementsByTagName("title").getLength()>0){
				Element elem = XMLUtils.getFirstChild(refreshData,"title");
				titleText = XMLUtils.getNodeValue(elem);
			}
		}
		if (title != null) {
			title.setText(titleText);
		}
	}

	/**
	 * Resizing redraws the chart, since updateControls rebuilds and draws the data again at the
	 * new size.
	 */
	@Override
	public void onResize() {
		if (content != null) {
			content.onResize();
		}
		updateControls();
	}

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon("geochart");
	}
	
	/**
	 * Plain holder for the settings read from the gadget XML; the field names have their "$"
	 * prefix already removed.
	 */
	public static class GeochartMetadata {
		String regionLatitudeField;
		String regionLongitudeField;
		String regionNameField;
		String regionValueField;
		boolean showLegend;
		String[] colorsLegend;
		/**
		 * Parallel to colorsLegend; only read when colors are present.
		 */
		String[] colorsValuesLegend;
		String country;
		
		Element onClick;
		Element onClickLauncher;
		Element onRefreshDetails;
	}	
}
