/*
 * Shows a dashboard gadget as an iframe whose page and prompt parameters come from a server call.
 * init sends the gadget id to DynaGadgetBuilderSP.getGadgetInfo and fills the title, source URL
 * and prompt parameter map from the XML reply. loadModule then builds the frame and tells the
 * viewer the gadget is ready. Once the page inside the frame exposes dashboardModule, refresh
 * gathers the current prompt values from the viewer into JSON and passes them either
 * Base64-encoded in the URL fragment or through a script call into the frame. The id must be set
 * before init, and the dash window before the reply arrives.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.CheckListBox;
import br.com.obratia.user.client.ui.dashboard.component.DashWindow;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.Promise;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GadgetLoader extends SimplePanel implements IGadget{

	/**
	 * One proxy shared by every instance, created through GWT deferred binding.
	 */
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);
	
	private IDashboardViewer context;
	private String id;
	private String source;
	/**
	 * Prompt parameters keyed by id; a repeated id in the reply replaces the earlier entry.
	 */
	private HashMap<String, PromptParam> promptParams;
	
	private static final String DT_INI_PARAM_SUFIX = ".INI";
	private static final String DT_FIN_PARAM_SUFIX = ".FIN";
	
	private Frame moduleFrame;
	private DashWindow dashWindow;
	private String gadgetTitle;
	private Timer dashBoardLoadedTimer;
	/**
	 * When true, refresh puts the parameters in the frame URL; when false, it hands them to the
	 * loaded module by script.
	 */
	private boolean useUrlParams = true;
	private Promise iframeLoadPromise;
	
	public GadgetLoader() {
		this(true);
	}
	
	public GadgetLoader(boolean useUrlParams) {
		iframeLoadPromise = new Promise();
		this.useUrlParams = useUrlParams;
		promptParams = new HashMap<String, PromptParam>();
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setGadgetTitle(String title) {
		this.gadgetTitle = title;
		// Needs setDashWindow to have been called first, otherwise this throws a
		// NullPointerException.
		this.dashWindow.setDashWindowTitle(title);
	}
	
	@Override
	public String getGadgetTitle() {
		return gadgetTitle;
	}

	@Override
	public void clearLevelPath() {
	}

	@Override
	public void init(final IDashboardViewer context) {
		this.context = context;
		
		Element parameters = XMLParser.createDocument().createElement("parameters");
		// The service finds the gadget by this attribute, so setId must come before init.
		parameters.setAttribute("NUGADGET", id);
		
		serviceProxy.call("DynaGadgetBuilderSP.getGadgetInfo", parameters, new XMLCallback() {
			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
			
			@Override
			public void onResult(Element response) {
				Element gadget = XMLUtils.getFirstChild(response, "gadget");
				setGadgetTitle(gadget.getAttribute("title"));
				source = gadget.getAttribute("source");
				if(XMLUtils.hasChild(gadget, "prompt-parameters")) {
					NodeList promptParamsElems = XMLUtils.getFirstChild(gadget, "prompt-parameters").getElementsByTagName("parameter");
					for(int i = 0; i < promptParamsElems.getLength(); i++) {
						PromptParam pParam = new PromptParam();
						Element promptParamElem = (Element) promptParamsElems.item(i);
						pParam.setId(promptParamElem.getAttribute("id"));
						pParam.setDescription(promptParamElem.getAttribute("description"));
						pParam.setOrder(promptParamElem.getAttribute("order"));
						pParam.setRequired("true".equals(promptParamElem.getAttribute("required")));
						pParam.setKeepLast("true".equals(promptParamElem.getAttribute("keep-last")));
						pParam.setKeepDate("true".equals(promptParamElem.getAttribute("keep-date")));
						pParam.setMetadata(promptParamElem.getAttribute("metadata"));
						pParam.setValueDefault(promptParamElem.getAttribute("default"));
						// Commas become points, so a value like "1,5" parses as 1.5; a missing
						// attribute gives 0.
						pParam.setRangeIni(promptParamElem.getAttribute("range-ini") != null ? Double.valueOf(promptParamElem.getAttribute("range-ini").replace(",", ".")) : 0D);
						pParam.setRangeEnd(promptParamElem.getAttribute("range-end") != null ? Double.valueOf(promptParamElem.getAttribute("range-end").replace(",", ".")) : 0D);
						pParam.setLimitChar(promptParamElem.getAttribute("limit-char") != null ? Integer.valueOf(promptParamElem.getAttribute("limit-char")) : 0);
						pParam.setPrecision(promptParamElem.getAttribute("precision") != null ? Integer.valueOf(promptParamElem.getAttribute("precision")) : 0);
						
						NodeList pParamItems = ((Element) promptParamsElems.item(i)).getElementsByTagName("item");
						if(pParamItems.getLength() > 0) {
							List<CheckListBox.CheckListData> list = new ArrayList<CheckListBox.CheckListData>();
							boolean isMultiList = "multilist".equals(pParam.getType());
							boolean isText = "text".indexOf(StringUtils.getNullAsEmpty(pParam.getMetadata()).toLowerCase()) > -1;
							for(int j = 0; j < pParamItems.getLength(); j++) {

								Element pParamItem = (Element) pParamItems.item(j);
								String valueAsString = pParamItem.getAttribute("value");
								// Text values of a multilist are wrapped in single quotes, so abc
								// is stored as 'abc' before the values are joined later.
								if (isMultiList && isText) {
									valueAsString = "'" + valueAsString + "'";
								}
								list.add(new CheckListBox.CheckListData(pParamItem.getAttribute("label"), valueAsString));
								
							}
							pParam.setList(list);
						}
						promptParams.put(pParam.getId(), pParam);
					}
				}
				// Runs only after the reply is parsed, so the frame is built with the final source
				// and parameters.
				loadModule();
			}
		}, 0);
	}
	
	private void loadModule() {
		// With no source, no frame is added and the viewer never receives gadgetReady.
		if(source != null) {
			moduleFrame = new Frame();
			moduleFrame.setWidth("100%");
			moduleFrame.setHeight("100%");
			moduleFrame.setStyleName("GadgetLoader-Frame");
			
			moduleFrame.addLoadHandler(new LoadHandler() {
				@Override
				public void onLoad(LoadEvent event) {
					// Poll until the module inside the frame is ready, then refresh once
					Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
						@Override
						public boolean execute() {
							// Returning true keeps the 250 ms poll going while the module is
							// absent; once it appears, refresh runs and false stops the poll.
							boolean result = !isDashboardModuleLoaded(moduleFrame.getElement());
							if(!result) {
								refresh();
							}
							return result;
						}
					}, 250);					
				}
			});
			
			setWidget(moduleFrame);

			context.gadgetReady(this);
		}
	}
	
	/**
	 * Reads the frame's window and reports whether the page has set a dashboardModule global.
	 */
	private native boolean isDashboardModuleLoaded(com.google.gwt.user.client.Element iframe) /*-{
		var win = iframe.contentWindow;
		return !!(win && win.dashboardModule);
	}-*/;

	@Override
	public Collection<PromptParam> getPromptParams() {
		return promptParams.values();
	}

	@Override
	public void setDashWindow(DashWindow dashWindow) {
		this.dashWindow = dashWindow;
	}

	@Override
	public DashWindow getDashWindow() {
		return null;
	}

	@Override
	public void onResize() {
	}

	@Override
	public void refresh() {
		if(StringUtils.isNotNull(source)) {
			String url = source + "#";
			JSONObject json = new JSONObject();
			// _id always carries the gadget id alongside the prompt values.
			json.put("_id", new JSONString(id));
			
			for(PromptParam pParam : promptParams.values()) {
				Object value = context.getPromptParamValue(pParam.getId());
				// Parameters with no value in the viewer are left out of the JSON.
				if(value != null) {
					if("date".equals(pParam.getType())) {
						json.put(pParam.getId(), new JSONString(DateUtils.getDateFormat((Date) value)));
					} else if("datetime".equals(pParam.getType())) {
						json.put(pParam.getId(), new JSONString(DateUtils.getDateTimeFormat((Date) value)));
					} else if("dateperiod".equals(pParam.getType())) {
						Date[] period = (Date[]) value;
						// A period splits into two keys, so a parameter DT gives DT.INI and
						// DT.FIN, each formatted as a date.
						json.put(pParam.getId() + DT_INI_PARAM_SUFIX, period[0] != null ? new JSONString(DateUtils.getDateFormat(period[0])) : null);
						json.put(pParam.getId() + DT_FIN_PARAM_SUFIX, period[1] != null ? new JSONString(DateUtils.getDateFormat(period[1])) : null);
					} else if("multilist".equals(pParam.getType())) {						
						String values = null;
						if(value != null) {
							@SuppressWarnings("unchecked")
							Collection<CheckListBox.CheckListData> valueList = (Collection<CheckListBox.CheckListData>) value;
							CheckListBox checkList = null;
							// An optional multilist with nothing checked sends every item from its
							// widget instead.
							if(!pParam.isRequired() && valueList.isEmpty()) {
								checkList = (CheckListBox) context.getPromptParamWidget(pParam.getId());
								valueList = checkList.getListDataProvider().getList();
							}
							
							// Values are joined with commas, so items 1, 2 and 3 give "1,2,3".
							for(CheckListBox.CheckListData data : valueList) {
								if(values == null) {
									values = data.getValue();
								} else {
									values += "," + data.getValue();
								}
							}
						}
						json.put(pParam.getId(), values != null ? new JSONString(values) : null);
					} else {
						json.put(pParam.getId(), new JSONString(value.toString()));
					}
				}
			}
			
			if(useUrlParams) {
				// The random number makes each refresh produce a different URL, even when the
				// parameters are unchanged.
				moduleFrame.setUrl(url + Base64.encode(json.toString().getBytes(), true) + "/" + Random.nextInt());				
			} else {
				// Parameters go in by script first, then the URL is changed with a random suffix.
				updateIframeParams(json.toString());
				moduleFrame.setUrl(url + "/" + Random.nextInt());
			}
		}
	}

	private void updateIframeParams (String json) {
		// The call is skipped unless the frame exists and its module is loaded, since
		// dashboardModuleSetParams is called on the frame's window.
		if(moduleFrame!=null 
				&& isDashboardModuleLoaded(moduleFrame.getElement()))
		doUpdateIframeParams (moduleFrame.getElement(), json); 
	}
	
	private native void doUpdateIframeParams (com.google.gwt.user.client.Element iframe,String json) /*-{
		iframe.contentWindow.dashboardModuleSetParams(json);
	}-*/;

	@Override
	public Widget getThumbBox() {
		return null;
	}
}
