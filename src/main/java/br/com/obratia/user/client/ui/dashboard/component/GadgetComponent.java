/*
 * Wraps one dashboard gadget described by an XML source element, giving chart and grid subclasses
 * shared field metadata, value formatting, event dispatch and legend control. The constructor
 * parses the source's metadata fields into a map keyed by field name, which getFormatedValue then
 * uses to format raw values by field type and mask. New data arrives through setValue, which
 * stores it as refreshData and calls the overridable updateControls hook. Click and change actions
 * go through dispatchEvent, which fills a copy of a parameter template with record values before
 * firing the matching event.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.IGenericData;
import br.com.obratia.user.client.ui.JsGenericData;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.FormatterUtil;
import br.com.obratia.user.util.Moment;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.Numbro;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.Map;

public class GadgetComponent extends SimplePanel  implements HasValue<Element>, RequiresResize, ProvidesResize  {

	/**
	 * XML element the gadget was built from; refresh feeds it back through setValue.
	 */
	protected Element source;
	/**
	 * Field metadata keyed by the field's name attribute; stays null when the source has no
	 * metadata element.
	 */
	protected Map<String, GadgetFieldMetadata> metadata;

	/**
	 * Latest data element passed to setValue, kept for subclasses to read in updateControls.
	 */
	protected Element refreshData;
	private String id;
	/**
	 * Toggled by showTitle and hideTitle; the empty update methods in this class do not read these
	 * flags.
	 */
	protected boolean showTitle = true;
	protected boolean showLegend = true;

	public GadgetComponent(Element source) {

		this.setWidth("100%");
		this.setHeight("100%");
		this.source = source;

		// Runs inside the constructor, so a subclass override executes before that subclass's own
		// field initializers.
		loadMetadata();

	}


	protected void loadMetadata() {
		// Only the first metadata element is read; a later field with the same name replaces the
		// earlier entry in the map.
		if(source.getElementsByTagName("metadata").item(0) != null){
			metadata = new HashMap<String, GadgetComponent.GadgetFieldMetadata>();
			NodeList fields = ((Element) source.getElementsByTagName("metadata").item(0)).getElementsByTagName("field");
			for(int i=0;i < fields.getLength(); i++){
				Element fieldElem = (Element) fields.item(i);
				metadata.put(fieldElem.getAttribute("name"), new GadgetFieldMetadata(fieldElem));
			}
		}
	}

	protected String getFormatedValue(String fieldName, String value){

		// With no metadata at all, every value formats to an empty string, not the raw value.
		if(metadata == null) return "";

		GadgetFieldMetadata field = metadata.get(fieldName);

		if(field != null){
			if("C".equals(field.type) || "I".equals(field.type) || "F".equals(field.type)){

				if(!StringUtils.isEmpty(field.mask)){
					return FormatterUtil.formatDecimalByMaskAsNative(value, field.mask);
				}

				if(StringUtils.isEmpty(value)) return "";
				// Unparseable text becomes zero rather than an error, so a non-empty non-number
				// still shows a formatted zero.
				Numbro numbro = Numbro.numbro(NumberUtils.getDoubleOrZero(value));

				if("I".equalsIgnoreCase(field.type)){
					return numbro.format("#");
				}
				return numbro.format("#,###.##");
			}
			else if("D".equals(field.type) || "T".equals(field.type)){
				// Parsing first tries day-first with time, then falls back to ISO date only; a
				// value matching neither yields an empty string.
				Moment date =Moment.moment(value, "DD/MM/YYYY HH:mm:ss");
				if(!date.isValid()){
					date = Moment.moment(value, "YYYY-MM-DD");
					if(!date.isValid()) return "";
				}

				if(!StringUtils.isEmpty(field.mask)){
					return date.format(Moment.convertFormatFlexToMoment(field.mask));
				}
				// Without a mask, type D shows only the date part, while type T returns the
				// original text unchanged.
				if("D".equals(field.type)){
					return date.format("DD/MM/YYYY");
				}

				return value;
			}
			else if("H".equals(field.type)){
				return FormatterUtil.getTimeFormatter(value, field.mask);
			}
			else if("S".equals(field.type)){
				// Type S text is HTML-escaped; any unknown type, or a field missing from the map,
				// returns the value untouched.
				String str = StringUtils.escapeHtmlEntities(value);
				return str;
			}
		}

		return value;
	}

	/*
	 * Ponto de extensão chamado quando o gadget recebe novos dados (refreshData).
	 */
	protected void updateControls() {
	}


	public void updateChartTitle() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void dispatchEvent(JSONObject userData, Element paramElem, GwtEvent.Type eventType ) {

		// Substitui os parâmetros iniciados por $ pelos valores do registro
		Element paramElemCopy = (Element)paramElem.cloneNode(true);
		// Each child of the copied template whose text starts with "$" is replaced by the record
		// field named after the "$", so "$code" takes the value of key "code"; unmatched
		// parameters keep their literal text.
		for(int i=0;i < paramElemCopy.getChildNodes().getLength(); i++){
			Node param = paramElemCopy.getChildNodes().item(i);
			String paramName = XMLUtils.getNodeValue(param);
			if(paramName.startsWith("$") && userData.containsKey(paramName.substring(1))){
				String value = "";
				// JSON strings use their bare value, while numbers and other JSON values use
				// toString, so the number 42 becomes the text "42".
				if(userData.get(paramName.substring(1)).isString() != null){
					value = userData.get(paramName.substring(1)).isString().stringValue();
				}else{
					value = userData.get(paramName.substring(1)).toString();
				}
				XMLUtils.setNodeValue(param, value);
			}
		}

		// An event type other than these three fires nothing.
		if(GadgetClickEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetClickEvent(paramElemCopy));
		}
		else if(GadgetClickLauncherEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetClickLauncherEvent(paramElemCopy));
		}
		else if(GadgetChangeEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetChangeEvent(paramElemCopy, getId()));
		}
	}

	/**
	 * Builds a detached refresh-details element naming this gadget's id as ui-list, so listeners
	 * of GadgetChangeEvent can tell an automatic refresh from a user change.
	 */
	public void dispatchEventAutoRefresh() {
		Document document = XMLParser.createDocument();
		Element element = document.createElement("refresh-details");
		element.setAttribute("ui-list", getId());
		element.setAttribute("auto-refresh", "true");
		fireEvent(new GadgetChangeEvent(element, getId()));
	}

	/**
	 * Same substitution as the JSON overload, but values come from getValueAsString and are
	 * trimmed before being written.
	 */
	public void dispatchEvent(IGenericData userData, Element paramElem, GwtEvent.Type eventType ) {

		// Substitui os parâmetros iniciados por $ pelos valores do registro
		Element paramElemCopy = (Element)paramElem.cloneNode(true);
		for(int i=0;i < paramElemCopy.getChildNodes().getLength(); i++){
			Node param = paramElemCopy.getChildNodes().item(i);
			String paramName = XMLUtils.getNodeValue(param);
			if(paramName.startsWith("$") && userData.containsKey(paramName.substring(1))){
				String value =  userData.getValueAsString(paramName.substring(1));
				XMLUtils.setNodeValue(param, value.trim());
			}
		}

		if(GadgetClickEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetClickEvent(paramElemCopy));
		}
		else if(GadgetClickLauncherEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetClickLauncherEvent(paramElemCopy));
		}
		else if(GadgetChangeEvent.TYPE.equals(eventType)){
			fireEvent(new GadgetChangeEvent(paramElemCopy, getId()));
		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Element> handler) {
		return null;
	}

	@Override
	public Element getValue() {
		return null;
	}

	@Override
	public void setValue(Element value) {
		// The data is stored before the hook runs so that updateControls can read it.
		this.refreshData = value;
		updateControls();
	}

	@Override
	public void setValue(Element value, boolean fireEvents) {
		// The fireEvents flag is ignored; this always behaves like the one-argument setValue.
		setValue(value);
	}

	/**
	 * Holds one field's settings from a metadata field element, plus the aggregate list exported
	 * to the client table.
	 */
	public class GadgetFieldMetadata {

		public String name;
		public String label;
		public String type;
		public String mask;
		public boolean visible;
		public boolean useFooter;
		public String useAggregator;
		public boolean useCustomFormatter;
		public JsArray<JsGenericData> aggregatesCustom = ((JsArray<JsGenericData>) JsArray.createArray().cast());

		public GadgetFieldMetadata(Element fieldElem){

			this.name = fieldElem.getAttribute("name");
			this.label = fieldElem.getAttribute("label");
			this.type = fieldElem.getAttribute("type");
			this.mask = fieldElem.getAttribute("mask");
			// Visible unless the attribute says "false" in any case.
			this.visible = !"false".equalsIgnoreCase(fieldElem.getAttribute("visible"));
			this.useFooter = canUseFooter(fieldElem.getAttribute("useFooter"), this.type);
			// The value "true" means a SUM aggregate; any other value, such as an aggregator name,
			// is kept as given.
			this.useAggregator = "true".equalsIgnoreCase(fieldElem.getAttribute("useFooter"))?"SUM":fieldElem.getAttribute("useFooter");
			this.useCustomFormatter = false;

			NodeList formatterFieldList = fieldElem.getElementsByTagName("formatter");
			if(formatterFieldList != null && formatterFieldList.getLength() > 0){
				useCustomFormatter = true;
			}

			// Explicit aggregates elements take priority over the useFooter shortcut.
			NodeList aggregatesFieldList = fieldElem.getElementsByTagName("aggregates");
			if(aggregatesFieldList != null && aggregatesFieldList.getLength() > 0) {
				for(int i=0; i<aggregatesFieldList.getLength(); i++){
					JsGenericData data = JsGenericData.newInstance();
					NamedNodeMap attrMap = aggregatesFieldList.item(i).getAttributes();
					if(attrMap!=null){
						// The aggregator name is read from the element's first attribute, whatever
						// its name.
						Node attrNode = attrMap.item(0);
						if(attrNode!=null){
							data.addValue("Aggregator", attrNode.getNodeValue());
						}
						// A PER aggregate also takes its text and custom value from the element's
						// first and second child nodes.
						if(attrNode!=null && "PER".equals(attrNode.getNodeValue())){
							data.addValue("Text" , XMLUtils.getNodeValue(aggregatesFieldList.item(i).getChildNodes().item(0)));
							data.addValue("Personalized" , XMLUtils.getNodeValue(aggregatesFieldList.item(i).getChildNodes().item(1)));
						}
					}

					aggregatesCustom.push(data);
				}
			}
			else if(!StringUtils.isEmpty(this.useAggregator) && useFooter) {
				// A plain SUM on a non-H field adds no entry, so the list stays empty; an H field
				// or any other aggregator gets a single entry.
				if("H".equalsIgnoreCase(this.type) || !"SUM".equals(this.useAggregator)) {
					JsGenericData data = JsGenericData.newInstance();
					data.addValue("Aggregator", this.useAggregator);
					aggregatesCustom.push(data);
				}
			}
		}

		private boolean canUseFooter(String useFooter, String type){
			if(useFooter != null){
				return !"false".equalsIgnoreCase(useFooter);
			}else{
				if("F-C".indexOf(type) > -1){
					//Habilita footer para os tipos F e C.
					return true;
				}
				return false;
			}
		}

		public JSONObject toJson() {
			JSONObject result = new JSONObject();

			// Null string properties are left out of the JSON instead of written as null.
			if (name != null) {
				result.put("name", new JSONString(name));
			}
			if (label != null) {
				result.put("label", new JSONString(label));
			}

			if (type != null) {
				result.put("type", new JSONString(type));
			}

			if (mask != null) {
				result.put("mask", new JSONString(mask));
			}

			result.put("visible", JSONBoolean.getInstance(visible));

			result.put("useFooter", JSONBoolean.getInstance(useFooter));

			if (useAggregator != null) {
				result.put("useAggregator",new JSONString(useAggregator));
			}

			result.put("useCustomFormatter", JSONBoolean.getInstance(useCustomFormatter));

			if (aggregatesCustom != null) {
				result.put("aggregatesCustom", new JSONArray(aggregatesCustom));
			}

			// Every exported column gets the same fixed minimum width of 80.
			result.put("minWidth", new JSONNumber(80));
			return result;
		}
	}

	public Image getGadgetIcon(String type) {
		Image image = null;
		// Maps the gadget type name to its theme icon; grid, ag-grid and pivot-table share the
		// grid icon, and an unknown type returns null.
		if("column".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconColumnGadget());
		}else if("bar".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconBarGadget());
		}else if("line".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconLineGadget());
		}else if("pie".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconPieGadget());
		}else if("donut".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconDonutGadget());
		}else if("simplevalue".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconSimpleValueGadget());
		}else if("grid".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconGridGadget());
		}
		else if("ag-grid".equals(type)){
		  image = new Image(CleanThemeResource.INSTANCE.iconGridGadget());
		}
		else if("pivot-table".equals(type)){
      image = new Image(CleanThemeResource.INSTANCE.iconGridGadget());
		}
		else if("gauge".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconGaugeGadget());
		}
		else if("analise-rentabilidade".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconAnaliseRentGadget());
		}
		else if("geochart".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconGeochartGadget());
		}
		else if("geomap".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconGeomapGadget());
		}
		else if("treemap".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconTreeMap());
		}
		else if("bubble".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconBubbleGadget());
		}
		else if("scatter".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconScatterGadget());
		}
		else if("radar".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconRadarGadget());
		}
		else if("funnel".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconFunnelGadget());
		}
		else if("area".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconAreaGadget());
		}
		else if("html5".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconHtml5Gadget());
		}
		else if("ireport".equals(type)){
			image = new Image(CleanThemeResource.INSTANCE.iconIReportGadget());
		}

		if(image != null){
			// Centers the icon's background image in its element.
			image.getElement().getStyle().setProperty("backgroundPosition", "center");
		}

		return image;
	}

	@Override
	public void onResize() {
	}

	public Element getSource(){
		return source;
	}

	public void refresh() {
		// Re-renders from the original source element instead of the last refreshData.
		setValue(source);
	}

	public void showTitle() {
		this.showTitle = true;
	}

	public void hideTitle() {
		this.showTitle = false;
	}

	public void printChart() {
	}

	public void showLegend() {
		this.showLegend = true;
	}

	public void hideLegend() {
		this.showLegend = false;
	}

	public void updateChartLegend() {
	}

	protected void updateChartLegend(JavaScriptObject chart, boolean showLegend){
		// This overload always keeps the axes visible and changes only the legend.
		this.updateChartLegend(chart, showLegend, true);
	}

	/**
	 * Updates the given chart object in place: show sets legend.enabled, and enabled sets
	 * visibility of both the y and x axes together.
	 */
	protected native void updateChartLegend(JavaScriptObject chart, boolean show, Boolean enabled) /*-{
		chart.update({
			legend: {
				enabled: show,
			},
			yAxis: {
				visible: enabled,
			},
			xAxis: {
				visible: enabled,
			},
		});
	}-*/;

	public void updateChartDataLabels(String idSerie, boolean showDataLabels) {
	}
}
