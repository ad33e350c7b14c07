/*
 * Builds and refreshes a dashboard level from an XML element. setValue stores the element, and the
 * first usable value creates one gadget widget per known child element, nested in percentage-sized
 * FluidPanels when container elements exist. Every value then pushes each child element to the
 * gadget registered under its id. Gadget click, change and launcher events are re-fired from this
 * container, so outside listeners need only register here. In dashboard player mode it also puts a
 * per-gadget JavaScript function on the window that runs a query through the shared XML service
 * proxy and returns the rows as a JSON string.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetChangeHandler;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickHandler;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherHandler;
import br.com.obratia.user.client.ui.dashboard.component.DashWindow;
import br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid;
import br.com.obratia.user.client.ui.dashboard.component.GadgetAnaliseRentabilidade;
import br.com.obratia.user.client.ui.dashboard.component.GadgetBubbleChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetChartBase;
import br.com.obratia.user.client.ui.dashboard.component.GadgetComponent;
import br.com.obratia.user.client.ui.dashboard.component.GadgetFunnelChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGaugeChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGeochart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGeomap;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGrid;
import br.com.obratia.user.client.ui.dashboard.component.GadgetHtml5;
import br.com.obratia.user.client.ui.dashboard.component.GadgetIReport;
import br.com.obratia.user.client.ui.dashboard.component.GadgetPieChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetPivotTable;
import br.com.obratia.user.client.ui.dashboard.component.GadgetScatterChart;
import br.com.obratia.user.client.ui.dashboard.component.GadgetSimpleValue;
import br.com.obratia.user.client.ui.dashboard.component.GadgetTreeMap;
import br.com.obratia.user.client.ui.layout.FluidPanel;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.FastClickUtil;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.Map;

public class LevelContainer extends VBox implements HasValue<Element> {

	private static final String ELEMENT_NAME_SIMPLE_VALUE = "simple-value";
	private static final String ELEMENT_NAME_CHART = "chart";
	private static final String ELEMENT_NAME_GRID = "grid";
	private static final String ELEMENT_NAME_AG_GRID = "ag-grid";
	private static final String RENTABILIDADE_CHART_TYPE = "analise-rentabilidade";
	private static final String COLUMN_CHART_TYPE = "column";
	private static final String BAR_CHART_TYPE = "bar";
	private static final String PIZZA_CHART_TYPE = "pizza";
	private static final String DONUT_CHART_TYPE = "donut";
	private static final String GAUGE_CHART_TYPE = "gauge";
	private static final String BUBBLE_CHART_TYPE = "bubble";
	private static final String SCATTER_CHART_TYPE = "scatter";
	private static final String RADAR_CHART_TYPE = "radar";
	private static final String FUNNEL_CHART_TYPE = "funnel";
	private static final String ELEMENT_NAME_PIVOT_TABLE = "pivot-table";
	private static final String ELEMENT_NAME_GEOMAP = "geomap";
	private static final String ELEMENT_NAME_GEOCHART = "geochart";
	private static final String ELEMENT_NAME_TREEMAP = "tree-map";
	private static final String ELEMENT_NAME_HTML5 = "html5component";
	private static final String ELEMENT_NAME_IREPORT = "ireportcomponent";
	

	/**
	 * Latest element passed to setValue; its nuDsb, nuGadget and isDashboardPlayer attributes are
	 * read while gadgets are built.
	 */
	private Element refreshData;
	/**
	 * Gadgets keyed by their id attribute. An empty map is what triggers creation, and a repeated
	 * id replaces the earlier entry, so only the last widget with that id gets refreshed.
	 */
	private Map<String, HasValue> gadgetComponents;
	private GadgetClickHandler navigateToHandler;
	private GadgetChangeHandler refreshDetailHandler;
	private GadgetClickLauncherHandler resourceIdLauncherHandler;
	private DashWindow dashWindow;
	/**
	 * The args child element, captured while walking the children and handed to HTML5 and iReport
	 * gadgets; it only reaches gadgets built after it in document order.
	 */
	private Element args;
	
	/**
	 * Created once, only when a pivot table is built while a DashWindow is attached, and then
	 * added to that window's top bar.
	 */
	private HTML btnConfigPivot;
	/**
	 * Set when any container descendant exists and never reset afterwards; passed to several
	 * gadget constructors.
	 */
	private boolean isFluidLayout;
	private String levelID;
	private NavigationData navigationData;
	/**
	 * Shared by every instance and created through GWT deferred binding.
	 */
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	

	public LevelContainer() {
		setFill(true);
		gadgetComponents = new HashMap<String, HasValue>();
		// The handlers must exist before any gadget is created, because each gadget registers them
		// as it is built.
		createHandlers();
		
	}

	@Override
	public Element getValue() {
		return null;
	}

	/**
	 * The value must not be null, since its attributes are read right after updateControls.
	 */
	@Override
	public void setValue(Element value) {
		this.refreshData = value;
		updateControls();
		// Only the exact string true registers the query bridge under nuGadget, so a later value
		// with the same nuGadget rebinds that window function to this instance.
		if("true".equals(value.getAttribute("isDashboardPlayer"))){
			String nuGadget = value.getAttribute("nuGadget");
			registerDashExternalCall(this,nuGadget);
			
		}
		
	}

	/**
	 * Keeps one shared window object keyed by gadget id, creating it on first use, and stores
	 * under the id a function that forwards query, params and both callbacks to executeQuery on
	 * the given instance.
	 */
	private native void registerDashExternalCall(LevelContainer LevelContainer, String gadgetId)/*-{
        console.log('###registrando na window registerDashExternalCall_'+gadgetId)
        if(!$wnd.registerDashExternalCall) $wnd.registerDashExternalCall = {};
        $wnd.registerDashExternalCall[gadgetId] = function(query, params, callbackJsSucessFunction,callbackJsErrorFunction){
                LevelContainer.@br.com.obratia.user.client.ui.dashboard.LevelContainer::executeQuery(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;)(query, params,callbackJsSucessFunction,callbackJsErrorFunction);
        }
	}-*/;
	/**
	 * Runs a query for page JavaScript and answers through the success or error callback. Each
	 * value in params must be an object with type and value; it becomes a param child, in key
	 * order, after a maxRows config of -1.
	 */
	public void executeQuery(String query,JavaScriptObject params,JavaScriptObject callbackJsSucessFunction,JavaScriptObject callbackJsErrorFunction) {
    	
    	JSONObject jsonParams = new JSONObject(params);
    	Document xmlDoc = XMLParser.createDocument();
		
		Element xmlQuery = xmlDoc.createElement("querydata");
		xmlQuery.setAttribute("query", query);
	
		Element xmlConfig = xmlDoc.createElement("config");
		xmlConfig.setAttribute("name", "maxRows");
		xmlConfig.setAttribute("value", "-1");
		
		xmlQuery.appendChild(xmlConfig);
		
		if(params != null){
			for (String key : jsonParams.keySet()) {
				Element xmlParam = xmlDoc.createElement("param");
				JSONObject obj = (JSONObject) jsonParams.get(key);
				// toString yields JSON text, so stripping every double quote turns "abc" into abc;
				// quotes inside the value are removed as well.
				String type = obj.get("type").toString().replace("\"", ""); 
				String value = obj.get("value").toString().replace("\"", ""); 
				xmlParam.setAttribute("type",type);
				xmlParam.setAttribute("value",value);
	
				xmlQuery.appendChild(xmlParam);
			}
		}
		
		serviceProxy.call("ExecQuerySP.execQuery",xmlQuery, new XMLCallback() {
			@Override
			public void onResult(Element response) {
				
				// A first child named queryExecResult is handled as a failure: its attribute map
				// is rendered into the message, and the quote and line-feed entities in it are
				// turned back into characters before the error callback gets the text.
				if(response.getFirstChild().getNodeName().toString() == "queryExecResult"){
					
					 String msgErro = "ERRO AO EXECUTAR QUERY: " + response.getFirstChild().getAttributes().toString()+"";
					 
					 msgErro = msgErro.replaceAll("&quot;", "\"");
					 msgErro = msgErro.replaceAll("&#10;", "\n");
					 
					 executeNativeJsFunction(callbackJsErrorFunction, msgErro);
					 return;	
				}else{
					try {
					     
					     // The column count comes from the children of the response's first child,
					     // and every line element is expected to hold at least that many children.
					     int columnsSize = response.getFirstChild().getChildNodes().getLength();
	
					     int rowsSize = 0;
					     if(response.getElementsByTagName("line")!=null)
					         rowsSize = (response.getElementsByTagName("line").getLength());
					    
					     StringBuffer jsonResultBuff = new StringBuffer("[");
					     
					     if(rowsSize > 0){
					           for ( int j = 0; j < rowsSize; j++) {
					             jsonResultBuff.append("{");
					             for ( int i = 0; i < columnsSize; i++) {
					                  
					                  // Within a cell, attribute 0 supplies the key and attribute
					                  // 1, when present, the value; both pass through
					                  // DynaGadget.escapeJson, and every value is emitted as a
					                  // string.
					                  NamedNodeMap attributes = response.getElementsByTagName("line").item(j).getChildNodes().item(i).getAttributes();
	
					                  String columnValue = DynaGadget.escapeJson(attributes.item(0).toString());
					                  String rowValue = (attributes.item(1)==null) ? "" : DynaGadget.escapeJson(attributes.item(1).toString());
										   
						              // Example: columns A and B with one line holding 1 and x
						              // yield [{"A": "1","B":"x"}]. Commas go between cells and
						              // between rows, never after the last one.
						              if ((i+1)==columnsSize){
						                   jsonResultBuff.append("\"").append(columnValue).append("\"").append(":").append("\"").append(rowValue).append("\"");
						              }else{
						                   jsonResultBuff.append("\"").append(columnValue).append("\"").append(": ").append("\"").append(rowValue).append("\"").append(",");
						              }					             
					              } 
					             	if ((j+1)==rowsSize){
					                    jsonResultBuff.append("}");
					             	} else{
					                    jsonResultBuff.append("},");
					             	}
					           }
					      } else{
					             // With no line elements, the result is one object that maps every
					             // column name to an empty string, so callers still see the column
					             // set.
					             jsonResultBuff.append("{");
					             for ( int i = 0; i < columnsSize; i++) {
					                   String nomeColuna = DynaGadget.escapeJson(response.getFirstChild().getChildNodes().item(i).getAttributes().item(0).getNodeValue());
	
					                   jsonResultBuff.append("\"").append(nomeColuna).append("\"").append(":").append("\"").append("\"");
					                   if ((i+1)==columnsSize)
					                       jsonResultBuff.append("}");
					                   else
					                       jsonResultBuff.append(",");
					             } 
					       }
					     jsonResultBuff.append("]");
					     
					     executeNativeJsFunction(callbackJsSucessFunction, jsonResultBuff.toString());
					     return;
						  
					}catch(Exception e){
						// Failures while walking the XML go to the error callback as the exception
						// object, not as text.
						executeNativeJsFunction(callbackJsErrorFunction, e);
					}
				}
				 
				
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				// A transport or service failure also reaches the error callback as the exception
				// object.
				executeNativeJsFunction(callbackJsErrorFunction, e);
				return false;
			}
		}, 0);
    	
    }
  /**
   * Calls the callback only when it is truthy and returns its result; with no callback, nothing
   * happens.
   */
  private static native String executeNativeJsFunction( JavaScriptObject callback,Object message)/*-{
    if(callback)
        return callback(message);
  }-*/;
	
	/**
	 * Copied into grid and ag-grid source elements at build time, so set it before the first
	 * setValue.
	 */
	public void setLevelID(String id) {
		this.levelID = id;
	}

	/**
	 * Returns the icon of the first gadget implementing HasGadgetIcon in HashMap iteration order,
	 * which is not fixed when several qualify, or null if none does.
	 */
	public Widget getThumbBox() {
		for (HasValue component : gadgetComponents.values()) {
			if (component instanceof HasGadgetIcon)
				return ((HasGadgetIcon) component).getGadgetIcon();
		}
		return null;
	}

	/**
	 * Creation runs only while the map is empty, so a value with no recognised gadget elements
	 * makes the next call try creation again. Every call then refreshes from the stored value.
	 */
	private void updateControls() {
		if (refreshData == null) {
			return;
		}
		if (gadgetComponents.isEmpty()) {
			createComponents();
		}
		refreshComponents(refreshData.getChildNodes());
	}

	/**
	 * Recurses through container elements to reach gadgets at any depth. Every child node is cast
	 * to Element, so the data must hold element children only.
	 */
	private void refreshComponents(NodeList childNodes) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Element dataUI = (Element) childNodes.item(i);
			if ("container".equals(dataUI.getNodeName())) {
				refreshComponents(dataUI.getChildNodes());
			} else {
				String id = dataUI.getAttribute("id");
				if (gadgetComponents.containsKey(id)){
					gadgetComponents.get(id).setValue(dataUI);
					
					// Grids get the current navigationData again on each refresh, so a later
					// setNavigationData takes effect with the next value.
					if (gadgetComponents.get(id) instanceof GadgetGrid)
						
						((GadgetGrid) gadgetComponents.get(id)).setNavigationData(navigationData);
					
					if(gadgetComponents.get(id) instanceof GadgetAgGrid)
						
					((GadgetAgGrid) gadgetComponents.get(id)).setNavigationData(navigationData);
				}
				
			}
		}
	}

	private void createComponents() {
		// A container element anywhere in the tree, not only at the top, switches to the nested
		// layout.
		if (refreshData.getElementsByTagName("container").getLength() > 0) {
			isFluidLayout = true;
			createGadgetComponentsWithLayout();
		} else {
			createGadgetComponentsWithoutLayout();
		}
	}

	/**
	 * Builds the nested layout under a single root panel styled raiz, then adds it with the same
	 * second argument, 1, that the flat path uses for non-simple gadgets.
	 */
	private void createGadgetComponentsWithLayout() {
		FluidPanel content = new FluidPanel();
		content.setWidth("100%");
		content.setHeight("100%");
		content.addStyleName("raiz");
		NodeList children = refreshData.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			createComponents((Element) children.item(i), refreshData, content);
		}
		this.add(content, 1);
		
	}

	/**
	 * Dispatches by element name: containers become panels, args is remembered, and anything else
	 * is offered to buildGadgetComponent.
	 */
	private void createComponents(Element source, Element sourceParent, ComplexPanel parent) {
		if ("container".equals(source.getNodeName())) {
			createContainerComponents(source, sourceParent, parent);
		}else if("args".equals(source.getNodeName())){
			this.args = source;
		} else {
			createGadgetComponents(source, parent);
		}
	}

	/**
	 * The parent's orientacao decides the axis. V, or no attribute, stacks vertically, so the
	 * height share is computed and width stays 100%; any other value gives a width share and full
	 * height. Top-level containers use the root element as their parent.
	 */
	private void createContainerComponents(Element source, Element sourceParent, ComplexPanel parent) {
		boolean verticalParent = true;
		
		double percentWidth = 100;
		double percentHeight = 100;
		if (sourceParent.hasAttribute("orientacao"))
			verticalParent = sourceParent.getAttribute("orientacao").equals("V");
		if (verticalParent)
			percentHeight = resolvePercent(source, sourceParent);
		else
			percentWidth = resolvePercent(source, sourceParent);
		FluidPanel container = new FluidPanel();
		parent.add(container);
		container.setWidth(percentWidth + "%");
		container.setHeight(percentHeight + "%");
		for (int i = 0; i < source.getChildNodes().getLength(); i++) {
			createComponents((Element) source.getChildNodes().item(i), source, container);
		}
	}

	private void createGadgetComponents(Element dataUI, ComplexPanel panel) {
		GadgetComponent gadgetComponent = this.buildGadgetComponent(dataUI);
		if (gadgetComponent != null) {
			gadgetComponent.setWidth("100%");
			gadgetComponent.setHeight("100%");
			gadgetComponent.setId(dataUI.getAttribute("id"));
			gadgetComponent.addHandler(navigateToHandler, GadgetClickEvent.TYPE);
			gadgetComponent.addHandler(refreshDetailHandler, GadgetChangeEvent.TYPE);
			gadgetComponent.addHandler(resourceIdLauncherHandler, GadgetClickLauncherEvent.TYPE);
			gadgetComponents.put(dataUI.getAttribute("id"), gadgetComponent);
			panel.add(gadgetComponent);
			
		}
	}
	/**
	 * In the flat path, simple values get 0 and every other gadget 1 as the second add argument;
	 * elements with no matching gadget type are skipped.
	 */
	private void createGadgetComponentsWithoutLayout() {
		int childrens = refreshData.getChildNodes().getLength();
		for (int i = 0; i < childrens; i++) {
			Element dataUI = (Element) refreshData.getChildNodes().item(i);
			if("args".equals(dataUI.getNodeName())){
				this.args = dataUI;
				continue;
			}
			GadgetComponent gadgetComponent = this.buildGadgetComponent(dataUI);
			if (gadgetComponent != null) {
				gadgetComponent.setWidth("100%");
				gadgetComponent.setHeight("100%");
				gadgetComponent.setId(dataUI.getAttribute("id"));
				gadgetComponent.addHandler(navigateToHandler, GadgetClickEvent.TYPE);
				gadgetComponent.addHandler(refreshDetailHandler, GadgetChangeEvent.TYPE);
				gadgetComponent.addHandler(resourceIdLauncherHandler, GadgetClickLauncherEvent.TYPE);
				gadgetComponents.put(dataUI.getAttribute("id"), gadgetComponent);
				this.add(gadgetComponent, (gadgetComponent instanceof GadgetSimpleValue) ? 0 : 1);
			}
		}
	}

	/**
	 * Returns this element's tamanhoRelativo as a percentage of the sum over all siblings, itself
	 * included; siblings lacking the attribute add nothing, and a missing attribute on the element
	 * itself counts as 0. Example: weights 1, 1 and 2 give the weight-2 container 2*100/4 = 50.
	 */
	private double resolvePercent(Element source, Element sourceParent) {
		double percent = 0;
		if (source.hasAttribute("tamanhoRelativo")){
			percent = Double.valueOf(source.getAttribute("tamanhoRelativo"));
		}
		double percentTotal = 0;
		for (int i = 0; i < sourceParent.getChildNodes().getLength(); i++) {
			Element child = (Element) sourceParent.getChildNodes().item(i);
			if (child.hasAttribute("tamanhoRelativo"))
				percentTotal += Double.valueOf(child.getAttribute("tamanhoRelativo"));
		}
		return (percent * 100) / percentTotal;
	}

	/**
	 * Chooses the gadget class from the element name and, for charts, from the type attribute;
	 * unknown names return null.
	 */
	private GadgetComponent buildGadgetComponent(Element source) {
		GadgetComponent gadgetComponent = null;
		String sourceName = source.getNodeName();
		
		// In dashboard player mode an ag-grid is built as a plain grid. This check ignores case,
		// unlike the one in setValue.
		if(ELEMENT_NAME_AG_GRID.equals(sourceName) && "true".equalsIgnoreCase(refreshData.getAttribute("isDashboardPlayer"))){
			sourceName = "grid";
		}
		if (ELEMENT_NAME_SIMPLE_VALUE.equals(sourceName)) {
			gadgetComponent = new GadgetSimpleValue(source, isFluidLayout);
		} else if (ELEMENT_NAME_CHART.equals(sourceName)) {
			String type = source.getAttribute("type");
			if (RENTABILIDADE_CHART_TYPE.equals(type)) {
				gadgetComponent = new GadgetAnaliseRentabilidade(source);
			} else if (PIZZA_CHART_TYPE.equals(type) || DONUT_CHART_TYPE.equals(type)) {
				gadgetComponent = new GadgetPieChart(source);
			} else if (GAUGE_CHART_TYPE.equals(type)) {
				gadgetComponent = new GadgetGaugeChart(source);
			} else if(BUBBLE_CHART_TYPE.equals(type)){
				gadgetComponent = new GadgetBubbleChart(source);
			} else if(SCATTER_CHART_TYPE.equals(type)){
				gadgetComponent = new GadgetScatterChart(source);
			} else if(FUNNEL_CHART_TYPE.equals(type)){
				gadgetComponent = new GadgetFunnelChart(source);
			} else {
				// Any other chart type, including column, bar and radar, is drawn by
				// GadgetChartBase.
				gadgetComponent = new GadgetChartBase(source);
			}
		} else if (ELEMENT_NAME_GRID.equals(sourceName)) {
			// The source element itself is modified, so the grid can read the dashboard, gadget
			// and level ids from it.
			source.setAttribute("nuDsb", refreshData.getAttribute("nuDsb"));
			source.setAttribute("nuGadget", refreshData.getAttribute("nuGadget"));
			source.setAttribute("levelID", levelID);

			gadgetComponent = new GadgetGrid(source, isFluidLayout);
			((GadgetGrid) gadgetComponent).setNavigationData(navigationData);

		} else if (ELEMENT_NAME_AG_GRID.equals(sourceName)) {
			source.setAttribute("nuDsb", refreshData.getAttribute("nuDsb"));
			source.setAttribute("nuGadget", refreshData.getAttribute("nuGadget"));
			source.setAttribute("levelID", levelID);

			gadgetComponent = new GadgetAgGrid(source, isFluidLayout);
			((GadgetAgGrid) gadgetComponent).setNavigationData(navigationData);

		} else if (ELEMENT_NAME_PIVOT_TABLE.equals(sourceName)) {
			source.setAttribute("nuDsb", refreshData.getAttribute("nuDsb"));
			source.setAttribute("nuGadget", refreshData.getAttribute("nuGadget"));
			// The pivot toggle button is added to the window only once, however many pivot tables
			// are built.
			if (dashWindow != null && btnConfigPivot == null) {
				btnConfigPivot = new HTML();
				btnConfigPivot.setStyleName("DashWindow-btnConfigPivot");
				btnConfigPivot.setWidth("20px");
				btnConfigPivot.setHeight("20px");
				btnConfigPivot.setTitle("Retrair configura\u00e7\u00f5es do Pivot Table");
                btnConfigPivot.addDomHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                    	// The retracted style name records the current state: a click while
                    	// retracted shows the pivot configuration, otherwise it hides it, and the
                    	// title is swapped to describe the next action.
                    	String styleNames = btnConfigPivot.getStyleName();
                        if(styleNames.indexOf("retracted") > -1){
                        	btnConfigPivot.setTitle("Retrair configura\u00e7\u00f5es do Pivot Table");
                        	btnConfigPivot.removeStyleName("retracted");
                            expandPivotContainer(true);
                        }else{
                        	btnConfigPivot.setTitle("Expandir configura\u00e7\u00f5es do Pivot Table");
                        	btnConfigPivot.addStyleName("retracted");
                            expandPivotContainer(false);
                        }
                    }
                }, ClickEvent.getType());
                FastClickUtil.enableFastClick(btnConfigPivot);
				dashWindow.addTopBarButton(btnConfigPivot);
				
			}

			gadgetComponent = new GadgetPivotTable(source, isFluidLayout);
		} else if (ELEMENT_NAME_GEOMAP.equals(sourceName)) {
			gadgetComponent = new GadgetGeomap(source);
		}else if (ELEMENT_NAME_GEOCHART.equals(sourceName)) {
			gadgetComponent = new GadgetGeochart(source);
		}else if (ELEMENT_NAME_TREEMAP.equals(sourceName)) {
			gadgetComponent = new GadgetTreeMap(source);
		}else if (ELEMENT_NAME_HTML5.equals(sourceName)) {
			// HTML5 and iReport gadgets receive args as it stands now, which is null if no args
			// element came earlier.
			source.setAttribute("nuGadget", refreshData.getAttribute("nuGadget"));
			gadgetComponent = new GadgetHtml5(source,args);
		} else if (ELEMENT_NAME_IREPORT.equals(sourceName)) {
			source.setAttribute("nuGadget", refreshData.getAttribute("nuGadget"));
			gadgetComponent = new GadgetIReport(source,args);
		} 
		return gadgetComponent;
	}
	
	/**
	 * Each handler re-fires the gadget's event from this container, so listeners added here see
	 * events from every gadget.
	 */
	private void createHandlers() {
		navigateToHandler = new GadgetClickHandler() {
			@Override
			public void onClick(GadgetClickEvent event) {
				fireEvent(event);
			}
		};
		refreshDetailHandler = new GadgetChangeHandler() {
			@Override
			public void onChange(GadgetChangeEvent event) {
				fireEvent(event);
			}
		};
		resourceIdLauncherHandler = new GadgetClickLauncherHandler() {
			@Override
			public void onClick(GadgetClickLauncherEvent event) {
				fireEvent(event);
			}
		};
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Element> handler) {
		return null;
	}

	/**
	 * The fireEvents flag is ignored; this simply delegates to setValue.
	 */
	@Override
	public void setValue(Element value, boolean fireEvents) {
		setValue(value);
	}


	/**
	 * Must be called before the first pivot table is built, or the configuration button never
	 * appears.
	 */
	public void addDashWindow(DashWindow dashWindow) {
		this.dashWindow = dashWindow;		
	}
	
	/**
	 * Toggles display on the element with id layout8Column-pivot-table and appends " custom" to
	 * layout8Column's class on every call, so the class list grows with each toggle.
	 */
	private native void expandPivotContainer(boolean expanded) /*-{
	var style = 'display:' + (expanded ? 'block' : 'none');
	$doc.getElementById('layout8Column-pivot-table').setAttribute('style', style);
	var div = $doc.getElementById('layout8Column');
	div.className = div.className + ' custom'
	}-*/;

	/**
	 * Stored for grids, which get it at build time and again on every refresh.
	 */
	public void setNavigationData(NavigationData navigationData) {
		this.navigationData = navigationData;		
	}

}
