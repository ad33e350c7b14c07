/*
 * Drives one dashboard gadget whose levels are resolved on the server. init fetches the gadget's
 * first level, title, refresh interval and prompt parameters; refresh and navigation then build a
 * parameters XML and call the level-resolving service, placing each returned level in a
 * LevelContainer on a ViewStack keyed by its semicolon-joined level path. The levelPath list
 * records visited levels in drill order and currentLevelPath marks the one shown, which the first,
 * previous and next buttons move along through history tokens. Container events and a
 * window-global object used by embedded HTML5 code drive drilling down, opening apps, running
 * queries and refreshing details. setDashWindow and setId must come before init, since the title,
 * the loading bar and the NUGADGET attribute depend on them.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLCallbackCancelable;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetChangeHandler;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickHandler;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherHandler;
import br.com.obratia.user.client.ui.CheckListBox;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.HCompactBar;
import br.com.obratia.user.client.ui.ViewStack;
import br.com.obratia.user.client.ui.activity.ActivityNavigation;
import br.com.obratia.user.client.ui.dashboard.component.DashWindow;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynaGadget extends Composite implements IGadget {
	/**
	 * Gadget number sent as NUGADGET in every request and used as the key of this gadget's entry
	 * in the window-global registry.
	 */
	private String id;

	/**
	 * Set in init; supplies prompt values and widgets, checks required prompts and receives the
	 * ready, loaded and last-refresh notifications.
	 */
	private IDashboardViewer context;

	/**
	 * Prompt parameters keyed by id, filled once from the init response and read on every level
	 * request.
	 */
	private Map<String, PromptParam> promptParams;
	private DockLayoutPanel rootContainer;
	private DashWindow dashWindow;
	private String gadgetTitle;
	/**
	 * Callback of the pending level-resolve call, kept so the dash window's cancel action can
	 * cancel exactly that request.
	 */
	private XMLCallbackCancelable callbackService;
	/**
	 * Becomes true on the first successful level load so the refresh timer is created only once.
	 */
	private boolean hasRefreshed;
	/**
	 * Interval in milliseconds for scheduleRepeating; stays 0 when the gadget has no refresh-time,
	 * and then no timer is created.
	 */
	private int refreshTime;
	private Timer refreshTimer;

	/**
	 * Id of the root level; also used as the whole path of that level.
	 */
	private String firstLevelId;
	/**
	 * Semicolon-joined path of the level on screen, such as "A;B"; null until the first refresh.
	 */
	private String currentLevelPath;
	/**
	 * Value of currentLevelPath when the last level request was sent; updateLevelControl only
	 * switches the view if the user has not moved since, so a late response does not pull the view
	 * away.
	 */
	private String lastLevelCurrentPathCalled;

	/**
	 * Visited levels in drill order, index 0 being the root; each entry keeps the path its level
	 * was loaded under, and getLevelPathIndex searches it by that path.
	 */
	private ArrayList<NavigationData> levelPath;
	/**
	 * Marks that levelPath was altered, so updateLevelControl knows the nav bar must be repainted.
	 */
	private boolean levelPathChanged;
	/**
	 * Containers already built, keyed by level path, so returning to a level reuses its widget.
	 */
	private Map<String, LevelContainer> levelUI;

	private HTML infoText;
	private HCompactBar navBar;
	private Button btnNavNext;
	private Button btnNavPrevious;
	private Button btnNavFirst;

	private ViewStack viewStack;

	/**
	 * Built once in createHandlers and attached to every LevelContainer in buildLevelContainer.
	 */
	private GadgetClickHandler navigateToHandler;
	private GadgetClickLauncherHandler resourceIdLauncherHandler;
	private GadgetChangeHandler refreshDetailHandler;

	private ClickHandler nextLevelClickHandler;
	private ClickHandler previousLevelClickHandler;
	private ClickHandler firstLevelClickHandler;

	/**
	 * Used for date prompts and both ends of date periods; datetime prompts use the pattern below.
	 */
	private static final DateTimeFormat ddMMyyyy = DateTimeFormat
			.getFormat("dd/MM/yyyy");
	private static final DateTimeFormat ddMMyyyyHHmmSS = DateTimeFormat
			.getFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * A dateperiod prompt P is sent as two values, P.INI and P.FIN.
	 */
	private static final String DT_INI_PARAM_SUFIX = ".INI";
	private static final String DT_FIN_PARAM_SUFIX = ".FIN";

	private static final String TEXT_PARAMETROS_OBRIGATORIOS = "Existem par\u00e2metros obrigat\u00f3rios n\u00e3o preenchidos. Imposs\u00edvel exibir dados.";
	private static final String TEXT_AGUARDE = "Aguarde...";

	/**
	 * Static, so all gadgets share one proxy.
	 */
	private static XMLServiceProxy serviceProxy = GWT
			.create(XMLServiceProxyImpl.class);
	/**
	 * Refresh-detail values remembered across requests by id; resent before the new ones whenever
	 * a refresh-detail request has autoRefresh set.
	 */
	private Map<String, String> previousRefreshDetailParams = new HashMap<String, String>();

	/**
	 * Creates window.dashExternalCall if absent and stores, under the gadget id, a function
	 * returning an object whose four functions forward to this gadget's executeQuery, openLevel,
	 * openApp and refreshHTML5Details; a later call with the same id replaces the entry.
	 */
	private native void registerDashExternalCall(DynaGadget gadget, String id)/*-{
		$wnd.dashExternalCall = $wnd.dashExternalCall || {};
		$wnd.dashExternalCall[id] = function () {
		    return {
		      executeQuery: function(query, params, callbackJsSuccesFunction, callbackJsErrorFunction){
		      	gadget.@br.com.obratia.user.client.ui.dashboard.DynaGadget::executeQuery(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;)(query, params, callbackJsSuccesFunction, callbackJsErrorFunction);
            },
		      openLevel: function(levelID, params){
              gadget.@br.com.obratia.user.client.ui.dashboard.DynaGadget::openLevel(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(levelID, params);
            },
            openApp: function(resourceID, params){
              gadget.@br.com.obratia.user.client.ui.dashboard.DynaGadget::openApp(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(resourceID, params);
              },
		      refreshHTML5Details: function(componentID, masterID, params){
		          gadget.@br.com.obratia.user.client.ui.dashboard.DynaGadget::refreshHTML5Details(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(componentID, masterID, params);
            },
		    };
		};
	 }-*/;

	/**
	 * Builds a querydata element with a maxRows config of -1 and one param element per key of
	 * params, calls ExecQuerySP.execQuery, and hands the result to the success callback as JSON
	 * array text or to the error callback as a message or exception.
	 */
	public void executeQuery(String query, JavaScriptObject params,
			final JavaScriptObject callbackJsSucessFunction,
			final JavaScriptObject callbackJsErrorFunction) {
		JSONObject json = new JSONObject(params);

		Document xmlDoc = XMLParser.createDocument();

		Element xmlQuery = xmlDoc.createElement("querydata");
		xmlQuery.setAttribute("query", query);

		Element xmlConfig = xmlDoc.createElement("config");
		xmlConfig.setAttribute("name", "maxRows");
		xmlConfig.setAttribute("value", "-1");

		xmlQuery.appendChild(xmlConfig);

		if (params != null) {
			// Only type and value are written, not the key, so parameters are told apart only by
			// their order in the element; e.g. {"a":{"type":"I","value":5}} yields param type="I"
			// value="5".
			for (String key : json.keySet()) {
				Element xmlParam = xmlDoc.createElement("param");
				JSONObject obj = (JSONObject) json.get(key);
				// toString of a JSON string includes its quotes, which replace removes; "\"abc\""
				// becomes abc, while a number such as 5 has none.
				String type = obj.get("type").toString().replace("\"", "");
				String value = obj.get("value").toString().replace("\"", "");
				xmlParam.setAttribute("type", type);
				xmlParam.setAttribute("value", value);
				xmlQuery.appendChild(xmlParam);
			}
		}

		serviceProxy.call("ExecQuerySP.execQuery", xmlQuery, new XMLCallback() {
			@Override
			public boolean onError(ServiceProxyException ex) {
				executeNativeJsFunction(callbackJsErrorFunction, ex);
				return false;
			}

			@Override
			public void onResult(Element result) {
				// A first child named queryExecResult is treated as a failure; its attributes form
				// the message, with &quot; and &#10; turned back into a quote and a newline.
				if (result.getFirstChild().getNodeName().toString() == "queryExecResult") {
					String msgErro = "ERRO AO EXECUTAR QUERY: "
							+ result.getFirstChild().getAttributes().toString();
					msgErro = msgErro.replaceAll("&quot;", "\"");
					msgErro = msgErro.replaceAll("&#10;", "\n");
					executeNativeJsFunction(callbackJsErrorFunction, msgErro);
				} else {
					try {
						// The number of children of the first child fixes how many children are
						// read from every line element.
						int columnsSize = result.getFirstChild()
								.getChildNodes().getLength();
						int rowsSize = 0;
						if (result.getElementsByTagName("line") != null) {
							rowsSize = result.getElementsByTagName("line")
									.getLength();
						}

						// JSON is built by hand: for keys CODE and NAME and one line it gives
						// [{"CODE": "1","NAME":"x"}], with a comma after each non-last pair and
						// after each non-last object.
						StringBuffer jsonResultBuff = new StringBuffer("[");

						if (rowsSize > 0) { // TEM LINHAS
							for (int j = 0; j < rowsSize; j++) {
								jsonResultBuff.append("{");

								for (int i = 0; i < columnsSize; i++) {
									// Within column i of line j, the first attribute gives the key
									// text and the second the value text, both escaped; a missing
									// second attribute gives an empty string.
									NamedNodeMap attributes = result
											.getElementsByTagName("line")
											.item(j).getChildNodes().item(i)
											.getAttributes();
									String columnValue = escapeJson(attributes.item(0)
											.toString());
									String rowValue = (attributes.item(1) == null ? ""
											: escapeJson(attributes.item(1).toString()));

									if (i + 1 == columnsSize) {
										jsonResultBuff.append("\"")
												.append(columnValue)
												.append("\":\"")
												.append(rowValue).append("\"");
									} else {
										jsonResultBuff.append("\"")
												.append(columnValue)
												.append("\": \"")
												.append(rowValue)
												.append("\",");
									}
								}

								if (j + 1 == rowsSize) {
									jsonResultBuff.append("}");
								} else {
									jsonResultBuff.append("},");
								}
							}
						} else { // NAO TEM LINHAS
							// With no lines, a single object maps every column to an empty string,
							// e.g. [{"CODE":"","NAME":""}], so the caller still sees the columns.
							jsonResultBuff.append("{");
							for (int i = 0; i < columnsSize; i++) {
								String nomeColuna = result.getFirstChild()
										.getChildNodes().item(i).getAttributes()
										.item(0).getNodeValue();
								jsonResultBuff.append("\"").append(escapeJson(nomeColuna))
										.append("\":\"").append("\"");

								if (i + 1 == columnsSize) {
									jsonResultBuff.append("}");
								} else {
									jsonResultBuff.append(",");
								}
							}
						}
						jsonResultBuff.append("]");
						executeNativeJsFunction(callbackJsSucessFunction,
								jsonResultBuff.toString());
					} catch (Exception e) {
						executeNativeJsFunction(callbackJsErrorFunction, e);
					}
				}
			}
		}, 0);
	}

	/**
	 * Serialises through JSONString and strips the surrounding quotes, so quotes, backslashes and
	 * control characters come out escaped for use between quotes; a"b becomes a\"b.
	 */
	static String escapeJson(String s) {
		String quoted = new JSONString(s).toString();
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Calls the JavaScript function with the payload and returns what it returns.
	 */
	private native static String executeNativeJsFunction(JavaScriptObject fun,
			Object payload) /*-{
                                    return fun(payload);
                                    }-*/;

	/**
	 * Converts each param to its JSON text with quotes turned into spaces and trimmed, so "\"10\""
	 * becomes 10, then opens the app; null params pass a null map, and an empty resourceID only
	 * shows a message.
	 */
	public void openApp(String resourceID, JavaScriptObject params) {
		if (!StringUtils.isEmpty(resourceID)) {
			Map<String, Object> paramsMap = new HashMap<>();
			JSONObject paramsJSON = new JSONObject(params);
			for (String key : paramsJSON.keySet()) {
				paramsMap.put(
						key,
						paramsJSON.get(key).toString().replace("\"", " ")
								.trim());
			}

			DefaultSankhyaApplication.openApp(resourceID,
					(params != null ? paramsMap : null));
		} else {
			infoText.setText("ResourceID passado no m\u00e9todo 'openApp' est\u00e1 incorreto. Favor verificar e tentar novamente.");
		}
	}

	/**
	 * JavaScript counterpart of navigateToHandler: issues the current level's token, then a token
	 * for the new level whose path extends the trimmed levelPath with levelID; an empty levelID
	 * only shows a message.
	 */
	public void openLevel(String levelID, JavaScriptObject params) {
		if (!StringUtils.isEmpty(levelID)) {
			NavigationData currentNavData = levelPath
					.get(getLevelPathIndex(currentLevelPath));
			ActivityNavigation.get().goTo(
					DashboardNavigationActivity.generateToken(currentNavData));

			NavigationData newNavData = new NavigationData();
			newNavData.gadgetId = getId();
			newNavData.levelId = levelID;

			// Every value becomes a JSONString, keeping string values and using the JSON text of
			// others (5 becomes "5"), because loadLevel reads each onclick value through
			// isString().
			JSONObject jsonParams = (params != null ? new JSONObject(params) : new JSONObject());
			for (String key : jsonParams.keySet()) {
				JSONValue value = new com.google.gwt.json.client.JSONString(jsonParams.get(key).isString() != null
						? jsonParams.get(key).isString().stringValue() : jsonParams.get(key).toString());
				jsonParams.put(key, value);
			}

			// Flags the level as opened from an HTML5 component; loadLevel does not pass this key
			// on to deeper levels. When params is null the whole object, flag included, is
			// dropped.
			JSONValue value = new com.google.gwt.json.client.JSONString("true");
			jsonParams.put("hasHtml5Component", value);

			newNavData.onCLickParams = (params != null ? jsonParams : null);

			int pathIndex = getLevelPathIndex(currentLevelPath);
			while ((levelPath.size() - 1) < pathIndex) {
				levelPath.remove(levelPath.size() - 1);
			}

			// With levelPath entries A and A;B and the current level A;B, levelID C gives "A;B;C".
			newNavData.path = buildRequestLevelPath(newNavData.levelId, false);
			ActivityNavigation.get().goTo(
					DashboardNavigationActivity.generateToken(newNavData));

		} else {
			infoText.setText("Par\u00e2metros do m\u00e9todo 'openLevel' incorretos. Favor verifica-los e tentar novamente.");
		}
	}

	/**
	 * Packs componentID as ui-list and one param per key, its JSON text with quotes removed, into
	 * a refresh-details element and fires it with masterID on the current container, whose
	 * handlers, including refreshDetailHandler, receive it.
	 */
	public void refreshHTML5Details(String componentID, String masterID,
			JavaScriptObject params) {
		LevelContainer levelContainer = levelUI.get(currentLevelPath);

		JSONObject json = new JSONObject(params);
		com.google.gwt.xml.client.Document doc = com.google.gwt.xml.client.XMLParser
				.createDocument();
		com.google.gwt.xml.client.Element refreshDetailElem = doc
				.createElement("refresh-details");
		refreshDetailElem.setAttribute("ui-list", componentID);

		for (String key : json.keySet()) {
			JSONValue value = json.get(key);
			com.google.gwt.xml.client.Element paramElem = doc
					.createElement("param");
			paramElem.setAttribute("id", key);
			paramElem.appendChild(doc.createTextNode(value.toString()
					.replace("\"", "")));
			refreshDetailElem.appendChild(paramElem);
		}

		levelContainer.fireEvent(new GadgetChangeEvent(refreshDetailElem,
				masterID));
	}

	/**
	 * The three handlers shared by every level container.
	 */
	private void createHandlers() {
		navigateToHandler = new GadgetClickHandler() {
			@Override
			public void onClick(GadgetClickEvent event) {
				// Relies on currentLevelPath being recorded in levelPath; the current level's
				// token is issued before the target's.
				NavigationData currentNavData = levelPath.get(getLevelPathIndex(currentLevelPath));
				
				// Sempre ira voltar o token do nivel atual.
				ActivityNavigation.get().goTo(DashboardNavigationActivity.generateToken(currentNavData));
				
				NavigationData newNavData = new NavigationData();
				newNavData.gadgetId = getId();
				newNavData.levelId = event.getNavigateTo();
				newNavData.onCLickParams = event.getClickParams();
				
				int pathIndex = getLevelPathIndex(currentLevelPath);
				while ((levelPath.size() - 1) < pathIndex) {
					levelPath.remove(levelPath.size() - 1);
				}

				// The trim loop above leaves levelPath unchanged; buildRequestLevelPath drops
				// entries after the current level before appending the target.
				newNavData.path = buildRequestLevelPath(newNavData.levelId, false);
				ActivityNavigation.get().goTo(DashboardNavigationActivity.generateToken(newNavData));
			}
		};

		resourceIdLauncherHandler = new GadgetClickLauncherHandler() {
			@Override
			public void onClick(GadgetClickLauncherEvent event) {
				DefaultSankhyaApplication.openApp(event.getResourceID(),
						event.getPkObject());
			}
		};

		// Copies master id, ui list, params and auto-refresh flag into a fresh NavigationData and
		// reloads the current level, so loadLevel adds a refresh-details element to the request.
		refreshDetailHandler = new GadgetChangeHandler() {
			@Override
			public void onChange(GadgetChangeEvent event) {
				NavigationData navData = new NavigationData();
				navData.masterId = event.getMasterId();
				navData.detailUiList = event.getDetailUiList();
				navData.refreshDetailParams = event.getRefreshDetailParams();
				navData.autoRefresh = event.isAutoRefresh();

				doRefresh(navData);
			}
		};
	}

	/**
	 * Goes to the entry after the current one; updateNavBar enables the button only when such an
	 * entry exists.
	 */
	private ClickHandler createNextLevelHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				NavigationData newNavData = levelPath
						.get(getLevelPathIndex(currentLevelPath) + 1);
				ActivityNavigation.get().goTo(
						DashboardNavigationActivity.generateToken(newNavData));
			}
		};
	}

	/**
	 * Goes to the entry before the current one; enabled only when the current index is above 0.
	 */
	private ClickHandler createPreviousLevelHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				NavigationData lastNavData = levelPath
						.get(getLevelPathIndex(currentLevelPath) - 1);
				ActivityNavigation.get().goTo(
						DashboardNavigationActivity.generateToken(lastNavData));
			}
		};
	}
	
	
	/**
	 * Always goes to levelPath[0]; enabled only from index 2 up, since from index 1 the previous
	 * button reaches the same level.
	 */
	private ClickHandler createFirstLevelHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				NavigationData lastNavData = levelPath.get(0);
				ActivityNavigation.get().goTo(
						DashboardNavigationActivity.generateToken(lastNavData));
			}
		};
	}

	/**
	 * Lays out the nav bar in a zero-height north slot and the ViewStack, showing the waiting
	 * text, in the center; handlers are created before any container can be built, and the nav
	 * buttons start disabled until updateNavBar runs.
	 */
	public DynaGadget() {
		promptParams = new HashMap<String, PromptParam>();
		levelPath = new ArrayList<NavigationData>();
		levelUI = new HashMap<String, LevelContainer>();

		viewStack = new ViewStack(true);
		viewStack.setWidth("100%");
		viewStack.setHeight("100%");
		viewStack.setEnableSwipe(false);

		createHandlers();

		rootContainer = new DockLayoutPanel(Style.Unit.PX);
		rootContainer.setWidth("100%");
		rootContainer.setHeight("100%");

		navBar = new HCompactBar();
		rootContainer.addNorth(navBar, 0);
		// Clearing the slot's overflow lets the bar's content show outside its zero-height slot.
		rootContainer.getWidgetContainerElement(navBar).getStyle()
				.clearOverflow();
		navBar.setWidthHolder("50px");
		navBar.setHeightHolder("12px");
		navBar.setVisible(false);
		navBar.show();

		HorizontalPanel navBarContainer = new HorizontalPanel();
		navBarContainer.getElement().getStyle().setBackgroundColor("white");
		navBar.add(navBarContainer);

		// Buttons are 10px larger in both directions on mobile.
		String widthBtnNav = UserAgentUtils.isMobile() ? "50px" : "40px";
		String heightBtnNav = UserAgentUtils.isMobile() ? "43px" : "33px";

		  // adicionando o botao first
		btnNavFirst = GWT.create(Button.class);
	    btnNavFirst.setTitle("Primeiro");
	    btnNavFirst.setStyleName("navFirst");
	    btnNavFirst.setEnabled(false);
	    btnNavFirst.setWidth(widthBtnNav);
	    btnNavFirst.setHeight(heightBtnNav);

	    firstLevelClickHandler = createFirstLevelHandler();
	    btnNavFirst.addClickHandler(firstLevelClickHandler);

	    // adicionando o botao voltar
		btnNavPrevious = GWT.create(Button.class);
		btnNavPrevious.setTitle("Voltar");
		btnNavPrevious.setStyleName("navPrevious");
		btnNavPrevious.setEnabled(false);
		btnNavPrevious.setWidth(widthBtnNav);
		btnNavPrevious.setHeight(heightBtnNav);
		btnNavPrevious.getElement().getStyle().setMarginLeft(-1, Style.Unit.PX);

		previousLevelClickHandler = createPreviousLevelHandler();
		btnNavPrevious.addClickHandler(previousLevelClickHandler);

		// adicionando o botao avançar
		btnNavNext = GWT.create(Button.class);
		btnNavNext.setTitle("Avan\u00e7ar");
		btnNavNext.setStyleName("navNext");
		btnNavNext.setEnabled(false);
		btnNavNext.setWidth(widthBtnNav);
		btnNavNext.setHeight(heightBtnNav);
		btnNavNext.getElement().getStyle().setMarginLeft(-1, Style.Unit.PX);

		nextLevelClickHandler = createNextLevelHandler();
		btnNavNext.addClickHandler(nextLevelClickHandler);

		navBarContainer.add(btnNavFirst);
		navBarContainer.add(btnNavPrevious);
		navBarContainer.add(btnNavNext);

		infoText = new HTML(TEXT_AGUARDE);
		infoText.setStyleName("Dashboard-Gadget-Empty");
		infoText.setWidth("100%");
		viewStack.add(infoText);

		rootContainer.add(viewStack);

		initWidget(rootContainer);
	}

	/**
	 * Also registers the window-global entry under this id, which embedded HTML5 code uses to
	 * reach this gadget.
	 */
	@Override
	public void setId(String id) {
		this.id = id;
		registerDashExternalCall(this, id);
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Acts only once a level has been shown. With lastLevelCurrentPathCalled cleared,
	 * updateLevelControl records a fresh root entry with path firstLevelId but leaves the view and
	 * currentLevelPath unchanged.
	 */
	@Override
	public void clearLevelPath() {
		if (currentLevelPath != null) {
			levelPath = new ArrayList<NavigationData>();
			levelPathChanged = true;
			lastLevelCurrentPathCalled = null;
			updateLevelControl(firstLevelId, firstLevelId, null);
		}
	}

	/**
	 * Requests the gadget definition for NUGADGET, fills first level, title, refresh time and
	 * prompt parameters, then reports readiness; on error only a message is shown and gadgetReady
	 * is never called.
	 */
	@Override
	public void init(IDashboardViewer context) {
		this.context = context;

		Element parameters = XMLParser.createDocument().createElement(
				"parameters");
		parameters.setAttribute("NUGADGET", id);

		final IGadget gadgetCtx = this;
		serviceProxy.call("DynaGadgetBuilderSP.getGadgetInfo", parameters, new XMLCallback() {
			@Override
			public boolean onError(ServiceProxyException ex) {
				infoText.setText("N\u00e3o foi poss\u00edvel iniciar o gadget.");
				return false;
			}

			@Override
			public void onResult(Element result) {
				Element gadget = XMLUtils.getFirstChild(result, "gadget");

				firstLevelId = gadget.getAttribute("first-level-id");
				setGadgetTitle(gadget.getAttribute("title"));

				if (gadget.hasAttribute("refresh-time")) {
					// Parsed as an integer; any non-numeric text throws inside the callback.
					refreshTime = new Integer(
							gadget.getAttribute("refresh-time"));
				}

				if (XMLUtils.hasChild(gadget, "prompt-parameters")) {
					NodeList promptParamsElems = XMLUtils
							.getFirstChild(gadget, "prompt-parameters")
							.getElementsByTagName("parameter");

					for (int i = 0; i < promptParamsElems.getLength(); i++) {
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
						// Ranges use "." for thousands and "," for decimals: "1.234,5" becomes
						// 1234.5; a null attribute gives 0, while limit-char defaults to 0 and
						// precision to 2.
						pParam.setRangeIni(promptParamElem.getAttribute("range-ini") != null ? Double.valueOf(promptParamElem.getAttribute("range-ini").replace(".", "").replace(",", ".")): 0);
						pParam.setRangeEnd(promptParamElem.getAttribute("range-end") != null ? Double.valueOf(promptParamElem.getAttribute("range-end").replace(".", "").replace(",", ".")): 0);
						pParam.setLimitChar(promptParamElem.getAttribute("limit-char") != null ? Integer.valueOf(promptParamElem.getAttribute("limit-char")): 0);
						pParam.setPrecision(promptParamElem.getAttribute("precision") != null ? Integer.valueOf(promptParamElem.getAttribute("precision")): 2);
                        

            // Item children become the parameter's list entries, each holding its label and value.
            NodeList pParamItems = ((Element) promptParamsElems.item(i)).getElementsByTagName("item");
						if (pParamItems.getLength() > 0) {
							List<CheckListBox.CheckListData> list = new ArrayList<CheckListBox.CheckListData>();

							boolean isMultiList = pParam.getType() == "multilist";
							boolean isText = true;

							for (int j = 0; j < pParamItems.getLength(); j++) {
								Element pParamItem = (Element) pParamItems.item(j);
								String valueAsString = pParamItem.getAttribute("value");
								
								// padrao SQL para valores de tipo TEXTO
								if (isMultiList && isText){
									valueAsString = "'"+valueAsString+"'";
								}
								
								list.add(new CheckListBox.CheckListData(pParamItem
										.getAttribute("label"), valueAsString));
							}

							pParam.setList(list);
						}

						promptParams.put(pParam.getId(), pParam);
					}
				}

				// Called only after promptParams is filled, so the viewer can read the parameters.
				context.gadgetReady(gadgetCtx);
			}
		}, 0);
	}

	@Override
	public Collection<PromptParam> getPromptParams() {
		return promptParams.values();
	}

	@Override
	public void refresh() {
		doRefresh();
	}

	/**
	 * Resumes polling on reattach; refreshTimer exists only after a first successful load with a
	 * non-zero refreshTime.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		if (refreshTimer != null) {
			refreshTimer.scheduleRepeating(refreshTime);
		}
	}

	@Override
	protected void onUnload() {
		// Stops polling while the gadget is detached.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		super.onUnload();
	}

	private void doRefresh() {
		doRefresh(null);
	}

	/**
	 * Reloads the current level, or the first one if none is shown, with its stored onclick
	 * params; isRefresh makes navigateTo and loadLevel request it even if the path is cached.
	 * Missing required prompts show a message and send nothing.
	 */
	private void doRefresh(NavigationData navigationData) {
		if (!context.hasEmptyRequiredPromptParam(promptParams)) {
			infoText.setText("Carregando...");

			if (currentLevelPath == null) {
				currentLevelPath = firstLevelId;
			}

			int currentLevelPathIndex = getLevelPathIndex(currentLevelPath);

			String levelId = firstLevelId;
			JSONObject onCLickParams = null;

			if (currentLevelPathIndex > -1) {
				NavigationData navData = levelPath.get(currentLevelPathIndex);
				levelId = navData.levelId;
				onCLickParams = navData.onCLickParams;
			}

			if (navigationData == null) {
				navigationData = new NavigationData();
			}
			navigationData.levelId = levelId;
			navigationData.gadgetId = getId();
			navigationData.onCLickParams = onCLickParams;
			navigationData.isRefresh = true;
			// With isRefresh the level id is not appended, so for entries A and A;B with A;B
			// current the path stays "A;B"; with no entries it is firstLevelId.
			navigationData.path = buildRequestLevelPath(levelId, true);

			navigateTo(navigationData);
		} else {
			infoText.setHTML(TEXT_PARAMETROS_OBRIGATORIOS);
		}
	}

	/**
	 * Shows the cached container for path with no server call, tells levelChangeHandler whether
	 * the container's text mentions DashboardAgGridController, then makes path current and
	 * repaints the nav bar.
	 */
	private void changeLevel(String path) {
		viewStack.setSelected(levelUI.get(path));
		String level = levelUI.get(path).toString();

		if (levelChangeHandler != null) {
			levelChangeHandler.onSuccess(!StringUtils.isEmpty(level)
					&& level.contains("DashboardAgGridController"));
		}

		currentLevelPath = path;
		updateNavBar();
	}

	/**
	 * Chooses between loading and switching: the first call always loads; a recorded path reloads
	 * when both onclick param sets exist and their JSON texts differ, or on refresh, and otherwise
	 * switches to the cached container.
	 */
	public void navigateTo(NavigationData navigationData) {
		// find navdata on path
		if (currentLevelPath == null) {
			loadLevel(navigationData);
		} else {
			int pathIndex = getLevelPathIndex(navigationData.path);
			// ja existe o path carregado
			if (pathIndex > -1) {
				NavigationData navData = levelPath.get(pathIndex);

				// se os dois nÃ£o sao nulos e diferentes, carrega novamente
				if (navData.onCLickParams != null
						&& navigationData.onCLickParams != null
						&& !navData.onCLickParams.toString().equals(
								navigationData.onCLickParams.toString())) {
					loadLevel(navigationData);

				} else if (navigationData.isRefresh) {
					loadLevel(navigationData);

				} else {// senÃ£o vai para q esta no stack
					changeLevel(navigationData.path);
				}
			} else {
				// Se o nivel nao existe no stack o mesmo é reiniciado.
				if (navigationData.path.indexOf(";") > -1) {
					String pathAnterior = navigationData.path.substring(0,
							navigationData.path.lastIndexOf(";"));
					int indexPathAnterior = getLevelPathIndex(pathAnterior);
					if (indexPathAnterior < 0) {
						// Caso path anterior nao existe, passa o path principal
                        // como se fosse nivel de reiniciacao.
						navigationData.path = firstLevelId;
					}
				}
				loadLevel(navigationData);
			}
		}
	}

	/**
	 * Sends one resolve request for navigationData and, on success, builds or reuses the path's
	 * container, fills it and records the level.
	 */
	public void loadLevel(final NavigationData navigationData) {
		// Skips the request when not refreshing and levelId equals the last segment of a
		// multi-segment current path: current "A;B" with levelId B returns at once, while current
		// "B" never skips.
		if (!navigationData.isRefresh && samePath(navigationData.levelId)) {
			return;
		}
		
		// Prompt values are read fresh from the viewer on every request.
		navigationData.promptParams = buildPromptParamsValues();

		int currentLevelPathIndex = getLevelPathIndex(currentLevelPath);

		final String reqLevelPath = navigationData.path;

		// CHAMADA AO SERVIDOR PARA RESOLVER O NIVEL ATUAL
		// <parameters NUGADGET="..." LEVEL-ID="...">
		// <prompt-parameters>
		// <parameter id="">valor</parameter>
		// </prompt-parameters>
		// <onclick-parameters>
		// <parameter id="">valor</parameter>
		// </onclick-parameters>
		// </parameters>

		com.google.gwt.xml.client.Document doc = com.google.gwt.xml.client.XMLParser
				.createDocument();
		com.google.gwt.xml.client.Element paramsElem = doc
				.createElement("parameters");
		paramsElem.setAttribute("NUGADGET", id);
		paramsElem.setAttribute("LEVEL-ID", navigationData.levelId);
		paramsElem.setAttribute("LEVEL-PATH", reqLevelPath);
		paramsElem.setAttribute("REPLACE-TAG", "true");

		paramsElem.setAttribute("DATE-UTC", "true");

		com.google.gwt.xml.client.Element promptParamsElem = doc
				.createElement("prompt-parameters");
		if (navigationData.promptParams != null) {
			for (String pParamId : navigationData.promptParams.keySet()) {
				com.google.gwt.xml.client.Element parameter = doc
						.createElement("parameter");
				parameter.setAttribute("id", pParamId);
				Object value = navigationData.promptParams.get(pParamId);
				// A null value still sends the parameter element, just empty.
				if (value != null) {
					parameter.appendChild(doc.createTextNode(value.toString()));
				}
				promptParamsElem.appendChild(parameter);
			}
		}
		paramsElem.appendChild(promptParamsElem);

		// Walks from the parent path's entry back to the root, adding ancestor onclick params the
		// request lacks, nearest first so they win. For "A;B;C" with A{x:1} and A;B{x:2,y:3}, a
		// request {y:9} ends as x=2, y=9. A root path with no ";" looks up "", which finds no
		// entry.
		for (int index = getLevelPathIndex(reqLevelPath.substring(0, Math.max(reqLevelPath.lastIndexOf(";"), 0))); index >= 0; index--) {
			NavigationData previousLevelInfo = levelPath.get(index);

			if (previousLevelInfo.onCLickParams != null) {
				if (navigationData.onCLickParams == null) {
					navigationData.onCLickParams = new JSONObject();
				}
				for (String previousOnClickParamId : previousLevelInfo.onCLickParams
						.keySet()) {
					if (!navigationData.onCLickParams
							.containsKey(previousOnClickParamId) && !"hasHtml5Component".equals(previousOnClickParamId)) {
						navigationData.onCLickParams.put(
								previousOnClickParamId,
								previousLevelInfo.onCLickParams
										.get(previousOnClickParamId));
					}
				}
			}
		}

		com.google.gwt.xml.client.Element onCLickParamsElem = doc
				.createElement("onclick-parameters");
		if (navigationData.onCLickParams != null) {
			for (String onCLickParamId : navigationData.onCLickParams.keySet()) {
				com.google.gwt.xml.client.Element parameter = doc
						.createElement("parameter");
				parameter.setAttribute("id", onCLickParamId);
				parameter.appendChild(doc
						.createTextNode(navigationData.onCLickParams
								.get(onCLickParamId).isString().stringValue()));
				onCLickParamsElem.appendChild(parameter);
			}
		}

		paramsElem.appendChild(onCLickParamsElem);

		// Only refresh-detail requests carry this element; with autoRefresh all remembered values
		// are sent first, then the current ones, which are also stored for later requests.
		if (navigationData.refreshDetailParams != null) {
			com.google.gwt.xml.client.Element refreshDetailParamsElem = doc
					.createElement("refresh-details");
			refreshDetailParamsElem.setAttribute("master",
					navigationData.masterId);
			refreshDetailParamsElem.setAttribute("ui-list",
					StringUtils.getNullAsEmpty(navigationData.detailUiList));
			refreshDetailParamsElem.setAttribute("auto-refresh",
					String.valueOf(navigationData.autoRefresh));

			if (navigationData.autoRefresh) {
				for (String refreshDetailParamId : previousRefreshDetailParams
						.keySet()) {
					com.google.gwt.xml.client.Element parameter = doc
							.createElement("parameter");
					parameter.setAttribute("id", refreshDetailParamId);
					com.google.gwt.xml.client.Node value = doc
							.createTextNode(previousRefreshDetailParams
									.get(refreshDetailParamId));
					parameter.appendChild(value);

					refreshDetailParamsElem.appendChild(parameter);
				}
			}

			for (String refreshDetailParamId : navigationData.refreshDetailParams
					.keySet()) {
				previousRefreshDetailParams.put(refreshDetailParamId,
						navigationData.refreshDetailParams
								.get(refreshDetailParamId));

				com.google.gwt.xml.client.Element parameter = doc
						.createElement("parameter");
				parameter.setAttribute("id", refreshDetailParamId);
				com.google.gwt.xml.client.Node value = doc
						.createTextNode(navigationData.refreshDetailParams
								.get(refreshDetailParamId));
				parameter.appendChild(value);

				refreshDetailParamsElem.appendChild(parameter);
			}

			paramsElem.appendChild(refreshDetailParamsElem);
		}

		// Loading bar and refresh-time marker are set here and cleared in both onResult and
		// onError.
		dashWindow.addLoadingBar();
		context.updateLastRefreshTime(true);

		// Snapshot compared in updateLevelControl to tell whether the user moved while the request
		// was pending.
		lastLevelCurrentPathCalled = currentLevelPath;

		callbackService = new XMLCallbackCancelable() {
			@Override
			public boolean onError(ServiceProxyException ex) {
				dashWindow.removeLoadingBar();
				context.updateLastRefreshTime(null);
				
				infoText.setText("N\u00e3o foi poss\u00edvel resolver este componente de an\u00e1lise.");

				return false;
			}

			@Override
			public void onResult(Element result) {
				dashWindow.removeLoadingBar();
				context.updateLastRefreshTime(null);
				
				// A response without resolved-gadget only clears the loading state; gadgetLoaded
				// is not called.
				if (result.getElementsByTagName("resolved-gadget").getLength() > 0) {
					Element resolvedGadget = (Element) result
							.getElementsByTagName("resolved-gadget").item(0);
					// Stamps dashboard and gadget numbers on the element before the container
					// reads it.
					resolvedGadget.setAttribute("nuDsb",
							String.valueOf(context.getNuDashboard()));
					resolvedGadget.setAttribute("nuGadget", id);

					// Each path gets its container once and later responses refill it.
					if (!levelUI.containsKey(reqLevelPath)) {
						buildLevelContainer(reqLevelPath, navigationData);
					}

					LevelContainer levelContainer = levelUI.get(reqLevelPath);
					
					// Se retornar apenas simple-value/args, habilita a barra de rolagem.
					boolean todosSimpleValue = true;
					for (int i = 0; i < resolvedGadget.getChildNodes().getLength(); i++) {
						Element dataUI = (Element)resolvedGadget.getChildNodes().item(i);
						if (dataUI != null
								&& !dataUI.getTagName().equals("simple-value") && !dataUI.getTagName().equals("args")) {
							todosSimpleValue = false;
							break;
						}
					}
					
					if (todosSimpleValue) {
						levelContainer.getElement().getStyle().setOverflow(Style.Overflow.AUTO);
					}
					
					// The cookie and levelChangeHandler both report whether the serialised level
					// XML contains "ag-grid".
					if(resolvedGadget.toString().contains("ag-grid")){
						Cookies.setCookie("HAS_AG-GRID", "true");
					}else{
						Cookies.removeCookie("HAS_AG-GRID");
					}
					
					if (levelChangeHandler != null) {
						levelChangeHandler.onSuccess(resolvedGadget
										.toString().contains("ag-grid"));
					}

					// When the XML contains an html5component or ireportcomponent and the first
					// child is args, those args are copied into components: searched under the
					// second child if any container appears in the XML, else among the top-level
					// children.
					if ((resolvedGadget.toString().contains("<html5component") || resolvedGadget
							.toString().contains("<ireportcomponent"))
							&& resolvedGadget.getChildNodes().item(0) != null && "args"
							.equals(resolvedGadget.getChildNodes().item(0)
									.getNodeName())) {
						NodeList args = resolvedGadget.getChildNodes().item(0)
								.getChildNodes();

						NodeList listContainer = null;
						if (resolvedGadget.toString().contains("<container")) {
							listContainer = resolvedGadget.getChildNodes()
									.item(1).getChildNodes();
						} else {
							listContainer = resolvedGadget.getChildNodes();
						}
						refreshHTML5ArgsDetails(listContainer, args);
						
					} 
					
					levelContainer.setNavigationData(navigationData);
					levelContainer.setValue(resolvedGadget);
					// Records the level in levelPath and, if the user has not moved since the
					// request, shows it.
					updateLevelControl(navigationData.levelId, reqLevelPath, navigationData.onCLickParams);

					// The repeating timer is created after the first successful load only and
					// calls refresh every refreshTime milliseconds.
					if (!hasRefreshed) {
						hasRefreshed = true;

						if (refreshTime != 0) {
							refreshTimer = new Timer() {
								@Override
								public void run() {
									refresh();
								}
							};
							refreshTimer.scheduleRepeating(refreshTime);
						}
					}

					context.gadgetLoaded();
				}
			}
		};

		serviceProxy.call("DynaGadgetBuilderSP.resolveGadgetLevel", paramsElem,
				callbackService, 0);
	}

	/**
	 * Scans nodes depth first, recursing into containers; the first html5component or
	 * ireportcomponent in a list gets a resolved-args element holding deep copies of every arg and
	 * ends that list's scan, so each list gives args to at most one component.
	 */
	private void refreshHTML5ArgsDetails(NodeList containerNodes, NodeList argNodes) {
		for (int i = 0; i < containerNodes.getLength(); i++) {
			Element dataUI = (Element)containerNodes.item(i);
			if("container".equals(dataUI.getNodeName())){
				refreshHTML5ArgsDetails(dataUI.getChildNodes(), argNodes);
			}else if("html5component".equals(dataUI.getNodeName()) || "ireportcomponent".equals(dataUI.getNodeName())){
				com.google.gwt.xml.client.Document doc = com.google.gwt.xml.client.XMLParser
						.createDocument();
				com.google.gwt.xml.client.Element resolvedArgs = doc
						.createElement("resolved-args");
				for (int j = 0; j < argNodes.getLength(); j++) {
					resolvedArgs.appendChild(argNodes.item(j).cloneNode(true));
				}
				dataUI.appendChild(resolvedArgs);
				break;
			}
		}
	}

	/**
	 * True only when the current path has a ";" and its last segment equals levelId: "A;B" against
	 * B is true, "B" against B is false.
	 */
	private boolean samePath(String levelId) {
		if (currentLevelPath != null && currentLevelPath.indexOf(";") > -1) {
			String lastPath = currentLevelPath.substring(
					currentLevelPath.lastIndexOf(";") + 1,
					currentLevelPath.length());
			return levelId.equals(lastPath);
		} else {
			return false;
		}
	}

	/**
	 * Wires the three shared handlers and the dash window, stores the container under path and
	 * adds it to the ViewStack without selecting it.
	 */
	private HasValue buildLevelContainer(String path, NavigationData navigationData) {
		LevelContainer levelContainer = new LevelContainer();
		levelContainer.setWidth("100%");
		levelContainer.setHeight("100%");
		levelContainer.addHandler(navigateToHandler, GadgetClickEvent.TYPE);
		levelContainer.addHandler(resourceIdLauncherHandler,
				GadgetClickLauncherEvent.TYPE);
		levelContainer.addHandler(refreshDetailHandler, GadgetChangeEvent.TYPE);
		levelContainer.addDashWindow(dashWindow);
		levelContainer.setLevelID(path);
		levelContainer.setNavigationData(navigationData);

		levelUI.put(path, levelContainer);
		viewStack.add(levelContainer);
		return levelContainer;
	}

	/**
	 * Drops levelPath entries after the current one, or all when the current path is not recorded,
	 * joins the rest's level ids with ";" and appends levelId unless refreshing. Entries A,B,C
	 * with index 1 and levelId D give "A;B;D"; an empty list gives firstLevelId, without levelId.
	 */
	private String buildRequestLevelPath(String levelId, boolean isRefresh) {

		int currentLevelPathIndex = getLevelPathIndex(currentLevelPath);
		// acha o level selecionado e corta o vetor
		while (currentLevelPathIndex + 1 < levelPath.size()) {
			levelPath.remove(levelPath.size() - 1);

			levelPathChanged = true;
		}

		String strLevelPath = "";

		for (NavigationData navData : levelPath) {
			if (strLevelPath.length() > 0) {
				strLevelPath += ";";
			}
			strLevelPath += navData.levelId;
		}

		if (strLevelPath.isEmpty()) {
			strLevelPath = firstLevelId;
		} else if (!isRefresh) {
			strLevelPath += ";" + levelId;
		}

		return strLevelPath;
	}

	/**
	 * Turns each prompt's viewer value into the text sent: dates and datetimes formatted,
	 * multilists joined with ", ", date periods split into .INI and .FIN, and other types passed
	 * unchanged.
	 */
	private Map<String, Object> buildPromptParamsValues() {
		Map<String, Object> promptParamsValues = new HashMap<String, Object>();
		for (String id : promptParams.keySet()) {
			PromptParam pParam = promptParams.get(id);

			Object pValue = context.getPromptParamValue(id);

			if ("dateperiod".equals(pParam.getType())) {
				// A null period adds neither key; a null end gives a null value for that key only.
				if (pValue != null) {
					Date[] period = (Date[]) pValue;
					promptParamsValues.put(
							id + DT_INI_PARAM_SUFIX,
							period[0] != null ? ddMMyyyy.format(period[0])
									: null);

					promptParamsValues.put(
							id + DT_FIN_PARAM_SUFIX,
							period[1] != null ? ddMMyyyy.format(period[1])
									: null);
				}
			} else if ("multilist".equals(pParam.getType())) {
				String values = null;

				if (pValue != null) {
					Collection<CheckListBox.CheckListData> valueList = (Collection<CheckListBox.CheckListData>) pValue;

					// An empty selection on an optional multilist means every item of its widget.
					if (!pParam.isRequired() && valueList.isEmpty()) {
						CheckListBox checkList = (CheckListBox) context
								.getPromptParamWidget(id);
						valueList = checkList.getListDataProvider().getList();
					}

					// aplicando o replace em todas as strings dos ids.
					for (CheckListBox.CheckListData data : valueList) {
						// Inner quotes are doubled and one outer quote stripped from each end:
						// 'O'Brien' becomes ''O''Brien'' and then 'O''Brien'; 'ABC' stays 'ABC'.
						String dataValue = data.getValue().replace("'", "''");
						
						if (dataValue.startsWith("'")) {
							dataValue = dataValue.substring(1, dataValue.length());
						}
						if (dataValue.endsWith("'")) {
							dataValue = dataValue.substring(0, dataValue.length() - 1);
						}
						
						if (values == null) {
							values = dataValue;
						} else {
							values += ", " + dataValue;
						}
					}
				}

				// Stays null with no value, so the parameter element is sent empty.
				promptParamsValues.put(id, values);
			} else if ("date".equals(pParam.getType())) {
				if (pValue != null) {
					pValue = ddMMyyyy.format((Date) pValue);
				}
				promptParamsValues.put(id, pValue);
			} else if ("datetime".equals(pParam.getType())) {
				if (pValue != null) {
					pValue = ddMMyyyyHHmmSS.format((Date) pValue);
				}
				promptParamsValues.put(id, pValue);
			} else {
				promptParamsValues.put(id, pValue);
			}
		}

		return promptParamsValues;
	}

	/**
	 * Linear search on path equality; returns the first match, or -1 when absent, including for a
	 * null path.
	 */
	private int getLevelPathIndex(String path) {
		for (int i = 0; i < levelPath.size(); i++) {
			if (levelPath.get(i).path.equals(path)) {
				return i;
			}
		}

		return -1;
	}

	private void updateLevelControl(String levelId, String path,
			JSONObject onCLickParams) {
		int currentLevelPathIndex = getLevelPathIndex(currentLevelPath);

		// Appends a new entry when no level is current or the loaded path differs from the current
		// entry's; otherwise only refreshes the current entry's onclick params.
		if (currentLevelPathIndex == -1
				|| !levelPath.get(currentLevelPathIndex).path.equals(path)) {
			NavigationData navData = new NavigationData();
			navData.gadgetId = getId();
			navData.levelId = levelId;
			navData.path = path;
			navData.onCLickParams = onCLickParams;

			levelPath.add(navData);
			levelPathChanged = true;
		} else { // nivel atual
			levelPath.get(currentLevelPathIndex).onCLickParams = onCLickParams;
		}

		// If the user moved while the request was pending, the level is recorded but neither shown
		// nor made current.
		if (currentLevelPath.equals(lastLevelCurrentPathCalled)) {
			if (levelUI.containsKey(path)) {
				viewStack.setSelected(levelUI.get(path));
			}

			currentLevelPath = path;

			if (levelPathChanged) {
				updateNavBar();
			}
		}
	}

	/**
	 * Bar shows only with two or more levels. With three entries and index 2, next is off while
	 * previous and first are on; with index -1, previous and first are off and next is on if any
	 * entry exists.
	 */
	private void updateNavBar() {
		int currentLevelPathIndex = getLevelPathIndex(currentLevelPath);

		if (levelPath.size() > 1) {
			navBar.setVisible(true);
		} else {
			navBar.setVisible(false);
		}
		
		btnNavNext.setEnabled(currentLevelPathIndex < (levelPath.size() - 1));
		btnNavPrevious.setEnabled(currentLevelPathIndex > 0);
		
		btnNavFirst.setEnabled(currentLevelPathIndex > 1);
		
		levelPathChanged = false;
	}

	/**
	 * The cancel action cancels the pending resolve through its callback, removes the loading bar
	 * and shows a cancellation text; on mobile, touching the top bar shows the nav bar and
	 * consumes the touch.
	 */
	@Override
	public void setDashWindow(final DashWindow dashWindow) {
		this.dashWindow = dashWindow;
		this.dashWindow
				.setCallbackCancelLoading(new DashWindow.CallBackCancelLoading() {
					@Override
					public void doCallBack() {
						serviceProxy.cancelService(
								"DynaGadgetBuilderSP.resolveGadgetLevel",
								callbackService);

						dashWindow.removeLoadingBar();
						infoText.setText("Cancelado pelo usu\u00e1rio.");
					}
				});

		if (UserAgentUtils.isMobile()) {
			dashWindow.addTopbarHandler(new TouchStartHandler() {
				@Override
				public void onTouchStart(TouchStartEvent event) {
					event.preventDefault();
					event.stopPropagation();
					navBar.show();
				}
			}, TouchStartEvent.getType());
			dashWindow.addTopbarHandler(new TouchMoveHandler() {
				@Override
				public void onTouchMove(TouchMoveEvent event) {
					event.preventDefault();
					event.stopPropagation();
					navBar.show();
				}
			}, TouchMoveEvent.getType());
		}
	}

	@Override
	public DashWindow getDashWindow() {
		return dashWindow;
	}

	/**
	 * Needs dashWindow set first, since the title is pushed to it at once.
	 */
	@Override
	public void setGadgetTitle(String title) {
		gadgetTitle = title;
		dashWindow.setDashWindowTitle(gadgetTitle);
	}

	@Override
	public String getGadgetTitle() {
		return gadgetTitle;
	}

	/**
	 * Null until the current level has a container.
	 */
	@Override
	public Widget getThumbBox() {
		if (currentLevelPath != null && levelUI.containsKey(currentLevelPath)) {
			return levelUI.get(currentLevelPath).getThumbBox();
		} else {
			return null;
		}
	}

	@Override
	public void onResize() {
		// Relays the resize to the layout panel and removes the IS_CHANGING_LAYOUT_PANEL cookie.
		rootContainer.onResize();
		Cookies.removeCookie("IS_CHANGING_LAYOUT_PANEL");
	}
	
	/**
	 * Optional; told with true or false whether the newly shown level involves ag-grid, both after
	 * a resolve and on switching to a cached level.
	 */
	private AsyncCallback<Boolean> levelChangeHandler;

	public void setLevelChangeHandler(
			AsyncCallback<Boolean> levelChangeHandler) {
		this.levelChangeHandler = levelChangeHandler;
	}

}
