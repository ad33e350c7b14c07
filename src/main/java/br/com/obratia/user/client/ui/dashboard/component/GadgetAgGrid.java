/*
 * Renders a dashboard grid gadget by handing the drawing to a global JavaScript `startAgGrid`
 * function, which runs inside an AngularJS dashboard scope found through the element with id
 * "dashboard". The constructor gives the grid panel a unique DOM id (`uid`) and stores that panel
 * in the scope's `agGridMap` under the id. It also registers click and refresh callbacks in the
 * scope under the same id, so the script-side grid can call back into this instance. Later,
 * `updateControls` turns the XML refresh data into row objects and per-row formatting rules and
 * pushes them to the grid. `setNavigationData` sends navigation parameters the same way. Every
 * setter reads `agGridMap[uid].__gridDashboard`, so it works only after the include-loaded event
 * has started the grid.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.JsGenericData;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.dashboard.NavigationData;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Style;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

public class GadgetAgGrid extends GadgetComponent implements HasGadgetIcon {
	private VBox content;
	/**
	 * Row limit reported by the last update's `limited` attribute, or 0 when the attribute is
	 * absent.
	 */
	private int lastValueLimited = 0;
	/**
	 * Set only from the page's query string; when true, the 5px padding around the gadget is
	 * skipped.
	 */
	private boolean evoCard = false;
	/**
	 * DOM id of the grid panel and the key shared by `agGridMap`, `dispatchAgGridEvent` and
	 * `dispatchGadgetrefreshDetails`; the native registrations read this field, so it must be
	 * assigned before they run.
	 */
	String uid;

	public GadgetAgGrid(Element source, boolean isFluidLayout) {
		super(source);

		if (isFluidLayout) {
			getElement().getStyle().setProperty("boxSizing", "border-box");
		}
		// `equalsIgnoreCase` accepts "TRUE" or "True"; a missing parameter compares as false.
		if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			evoCard = true;
		}
		if (!evoCard) {
			getElement().getStyle().setPadding(5, Style.Unit.PX);
		}

		content = new VBox();
		content.setWidth("100%");
		content.setHeight("100%");
		content.setFill(true);

		SimplePanel panelGrid = new SimplePanel();
		panelGrid.setWidth("100%");
		panelGrid.setHeight("100%");
		// Assigns `uid` inline. `createGrid` and the register methods below read it, so this
		// assignment must come before them.
		panelGrid.getElement().setId(uid = DOM.createUniqueId());
		panelGrid.getElement().setAttribute("ng-controller", "DashboardAgGridController");

		content.add(panelGrid, 1);
		setWidget(content);

		// Collects the JSON form of each field-metadata entry into one JavaScript array, which is
		// passed to the grid as its column definitions.
		JsArray<JavaScriptObject> fieldsMetadata = (JsArray<JavaScriptObject>) JavaScriptObject.createArray().cast();
		for (GadgetFieldMetadata fieldMetadata : metadata.values()) {
			fieldsMetadata.push(fieldMetadata.toJson().getJavaScriptObject());
		}

		// Joins dashboard, gadget and element ids with underscores, e.g. nuDsb "3", nuGadget "7",
		// id "g1" give "3_7_g1".
		String configName = source.getAttribute("nuDsb") + "_" + source.getAttribute("nuGadget") + "_"
				+ source.getAttribute("id");
		String entityName = StringUtils.getNullAsEmpty(source.getAttribute("entityName"));
		createGrid(uid, fieldsMetadata, configName, entityName);

		registerAgGridClickHandler();
		registerGetFormatedValue();
		registerDispatchEventAutoRefresh();
	}

	/**
	 * Finds the panel by id in the document and, when it is not attached yet, falls back to a
	 * selector search inside `content`. It records the panel in the scope map. The grid is built
	 * only when the scope's `$includeContentLoaded` event fires, and it is built again on each
	 * later firing, each time replacing `__gridDashboard`.
	 */
	private native void createGrid(String uid, JavaScriptObject fieldsMetadata, String configName, String entityName)/*-{
	var gridDivId = $doc.getElementById(uid) || this.@br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid::content.@com.google.gwt.user.client.ui.UIObject::getElement()().querySelector('#' + uid);
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));

	dashboardScope.agGridMap = dashboardScope.agGridMap || {};
	dashboardScope.agGridMap[uid] = gridDivId;

	dashboardScope.$on('$includeContentLoaded', function() {
	  gridDivId.__gridDashboard = $wnd.startAgGrid(uid, fieldsMetadata, configName, entityName);
	});
	}-*/;

	/**
	 * Sets the title HTML on the running grid; throws in script if the grid has not been started
	 * yet.
	 */
	private native void setTitle(String uid, String titleWrapper)/*-{
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));
	dashboardScope.agGridMap[uid].__gridDashboard.title = titleWrapper;
	}-*/;

	/**
	 * Sends the rows, the per-row format rules keyed by 1-based row number, and the row limit to
	 * the grid in one `setData` call.
	 */
	private native void setList(String uid, JsArray<JsGenericData> valueList, JavaScriptObject formatRules, int limited)/*-{
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));
	dashboardScope.agGridMap[uid].__gridDashboard.setData({
	  rowData: valueList,
	  config: formatRules,
	  limited: limited
	});
	}-*/;

	private native void setNavigationData(String uid, JavaScriptObject navigationDataJSON)/*-{
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));
	dashboardScope.agGridMap[uid].__gridDashboard.setNavigationData(navigationDataJSON);
	}-*/;

	/**
	 * Copies `this` into `widget` because `this` inside the stored function would not be the
	 * gadget. The callback is kept per `uid`, so several grids on one dashboard do not overwrite
	 * each other.
	 */
	private native void registerDispatchEventAutoRefresh()/*-{
	var widget = this;
	var uid = this.@br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid::uid;
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));

	dashboardScope.dispatchGadgetrefreshDetails = dashboardScope.dispatchGadgetrefreshDetails || {};
	dashboardScope.dispatchGadgetrefreshDetails[uid] = function(row) {
	  widget.@br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid::dispatchRefreshDetails(Lcom/google/gwt/core/client/JavaScriptObject;)(row);
	};
	}-*/;

	/**
	 * Exposes the global `getFormatedValue` on the shared scope; every instance writes the same
	 * function reference.
	 */
	private native void registerGetFormatedValue()/*-{
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));
	dashboardScope.getFormatedValue = $wnd.getFormatedValue;
	}-*/;

	/**
	 * Same per-`uid` callback pattern as the refresh registration, routing row clicks to
	 * `dispatchAgGridEvent`.
	 */
	private native void registerAgGridClickHandler()/*-{
	var widget = this;
	var uid = this.@br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid::uid;
	var dashboardScope = $wnd.DashboardUtil.getScope($doc.getElementById("dashboard"));

	dashboardScope.dispatchAgGridEvent = dashboardScope.dispatchAgGridEvent || {};
	dashboardScope.dispatchAgGridEvent[uid] = function(row) {
	  widget.@br.com.obratia.user.client.ui.dashboard.component.GadgetAgGrid::dispatchAgGridEvent(Lcom/google/gwt/core/client/JavaScriptObject;)(row);
	};
	}-*/;

	/**
	 * A null row is ignored. "on-click" wins over "on-click-launcher" when both are configured,
	 * and nothing happens when neither is.
	 */
	private void dispatchAgGridEvent(JavaScriptObject data) {
		if (data == null) {
			return;
		}
		if (XMLUtils.hasChild(refreshData, "on-click")) {
			dispatchEvent(new JSONObject(data), XMLUtils.getFirstChild(refreshData, "on-click"),
					GadgetClickEvent.TYPE);
		} else if (XMLUtils.hasChild(refreshData, "on-click-launcher")) {
			dispatchEvent(new JSONObject(data), XMLUtils.getFirstChild(refreshData, "on-click-launcher"),
					GadgetClickLauncherEvent.TYPE);
		}
	}

	/**
	 * Fires a change event with the clicked row only when the refresh data has a "refresh-details"
	 * child.
	 */
	private void dispatchRefreshDetails(JavaScriptObject data) {
		if (data == null || !XMLUtils.hasChild(refreshData, "refresh-details")) {
			return;
		}

		dispatchEvent(new JSONObject(data), XMLUtils.getFirstChild(refreshData, "refresh-details"),
				GadgetChangeEvent.TYPE);
	}

	@Override
	public void updateControls() {
		// Without refresh data or a data-provider, the grid keeps whatever it showed before.
		if (refreshData == null || refreshData.getElementsByTagName("data-provider").getLength() <= 0) {
			return;
		}

		lastValueLimited = 0;

		if (refreshData.getElementsByTagName("title").getLength() > 0) {
			// The title text is placed inside a div as-is and goes to the grid as HTML.
			String titleWrapper = "<div>" + XMLUtils.getNodeValue(refreshData.getElementsByTagName("title").item(0))
					+ "</div>";
			setTitle(uid, titleWrapper);
		}

		Element dataProviderElem = (Element) refreshData.getElementsByTagName("data-provider").item(0);
		NodeList rows = dataProviderElem.getElementsByTagName("row");

		// A non-numeric `limited` value makes `parseInt` throw, which ends the update before
		// `setList` is called.
		lastValueLimited = dataProviderElem.hasAttribute("limited") ? Integer.parseInt(dataProviderElem.getAttribute("limited")) : 0;

		JsArray<JsGenericData> valueList = (JsArray<JsGenericData>) JsArray.createArray().cast();

		NodeList formatters = dataProviderElem.getElementsByTagName("rowFormatter");

		boolean useCustomFormatter = false;

		// Formatters are matched to rows by position: the i-th `rowFormatter` found anywhere under
		// the data-provider styles the i-th row.
		if (formatters.getLength() > 0) {
			useCustomFormatter = true;
		}
		JSONObject formatRules = new JSONObject();

		int rowLength = rows.getLength();
		int nodesLength = 0;
		JsGenericData genericData = null;
		Node row = null;
		NodeList nodes = null;
		Node node = null;
		String nodeName = null;
		String nodeValue = null;

		for (int i = 0; i < rowLength; i++) { // Adicionando os dados da query.
			row = rows.item(i);
			genericData = JsGenericData.newInstance();
			// 1-based row number, e.g. the third row (i = 2) gets "3". It matches the key used in
			// `formatRules`.
			genericData.addValue("__ROWID__", String.valueOf(i + 1));

			NodeList nodesFormatter = null;

			if (useCustomFormatter) {
				// When there are fewer formatters than rows, the extra rows get no entry in
				// `formatRules`.
				if (formatters.item(i) != null) {
					formatRules.put(String.valueOf(i + 1), new JSONObject());
					Node rowFormatter = formatters.item(i);
					// Capturando todos os childNodes do regrasFormatacao (root: rowFormatter).
					nodesFormatter = rowFormatter.getChildNodes();
				}
			}

		    // Capturando todos os child nodes os elemetos row da query.
			nodes = row.getChildNodes();
			nodesLength = nodes.getLength();

			// Adiciona regras de formatação
			if (nodesFormatter != null) {
				// Each formatter child is treated as an element whose tag name is the column name
				// that its style applies to.
				for (int j = 0; j < nodesFormatter.getLength(); j++) {
					Element nodeFormatter = (Element) nodesFormatter.item(j);
					String nodeFormatterName = nodeFormatter.getNodeName();

					// Capturando as regras de formatação.
					JSONObject attributes = new JSONObject();
					String background = nodeFormatter.getAttribute("background");
					String color = nodeFormatter.getAttribute("color");
					String fontWeight = nodeFormatter.getAttribute("fontWeight");
					String fontStyle = nodeFormatter.getAttribute("fontStyle");
					String imgSrc = nodeFormatter.getAttribute("src");
					String somenteIcone = nodeFormatter.getAttribute("somenteIcone");

					// Only attributes that come back non-null are copied, so the grid sees just
					// the styles that were set.
					if (background != null) {
						attributes.put("background", new JSONString(background));
					}
					if (color != null) {
						attributes.put("color", new JSONString(color));
					}
					if (fontWeight != null) {
						attributes.put("fontWeight", new JSONString(fontWeight));
					}
					if (fontStyle != null) {
						attributes.put("fontStyle", new JSONString(fontStyle));
					}
					if (imgSrc != null) {
						attributes.put("src", new JSONString(imgSrc));
					}
					// The icon-only flag is recorded only for the exact value "S".
					if ("S".equals(somenteIcone)) {
						attributes.put("somenteIcone", new JSONString("S"));
					}

					// E.g. a second-row formatter child `<VALOR color="red"/>` produces
					// `formatRules` {"2": {"VALOR": {"color": "red"}}}.
					JSONObject formatRulesRow = (JSONObject)formatRules.get(String.valueOf(i + 1));
					formatRulesRow.put(nodeFormatterName, attributes);
				}
			}

			// Each child node of the row becomes a property named after the node, holding its text
			// value.
			for (int j = 0; j < nodesLength; j++) {
				node = nodes.item(j);
				nodeName = node.getNodeName();
				nodeValue = XMLUtils.getNodeValue(node);

				genericData.addValue(nodeName, nodeValue);
			}

			// Inserindo a linha da query no JsArray de valores.
			valueList.push(genericData);
		}

		// The rules object is sent even when it is empty, i.e. when no formatters exist.
		setList(uid, valueList, formatRules.getJavaScriptObject(), lastValueLimited);
	}

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon("grid");
	}

	@Override
	public void onResize() {
		content.onResize();
	}

	/**
	 * Builds the navigation JSON from the gadget ids, the level id and path, and two arrays of
	 * {id, value} objects. Prompt values that are null become "". The `onClickParams` key is added
	 * only when that map exists.
	 */
	public void setNavigationData(NavigationData navigationData) {
		JSONObject navigationDataJSON = new JSONObject();
		navigationDataJSON.put("NUGADGET", new JSONString(source.getAttribute("nuGadget")));
		navigationDataJSON.put("LEVEL-ID", new JSONString(navigationData.levelId));
		navigationDataJSON.put("LEVEL-PATH", new JSONString(navigationData.path));
		navigationDataJSON.put("GRID-ID-EXPORT", new JSONString(source.getAttribute("id")));

		JSONArray promptParams = new JSONArray();

		int i = 0;
		for (String paramId : navigationData.promptParams.keySet()) {
			JSONObject parameter = new JSONObject();
			Object pValue = navigationData.promptParams.get(paramId);

			parameter.put("id", new JSONString(paramId));
			parameter.put("value", new JSONString(pValue != null ? pValue.toString() : ""));

			// The post-increment keeps the array indexes contiguous from 0 in the map's iteration
			// order.
			promptParams.set(i++, parameter);
		}

		navigationDataJSON.put("promptParams", promptParams);

		JSONArray onClickParams = new JSONArray();
		// Resets the counter so the on-click array also starts at index 0.
		i = 0;
		if (navigationData.onCLickParams != null) {
			for (String paramId : navigationData.onCLickParams.keySet()) {
				JSONObject parameter = new JSONObject();

				parameter.put("id", new JSONString(paramId));
				// Puts the stored value as-is, unlike the prompt values, which are turned into
				// strings.
				parameter.put("value", navigationData.onCLickParams.get(paramId));

				onClickParams.set(i++, parameter);
			}

			navigationDataJSON.put("onClickParams", onClickParams);
		}

		setNavigationData(uid, navigationDataJSON.getJavaScriptObject());
	}
}
