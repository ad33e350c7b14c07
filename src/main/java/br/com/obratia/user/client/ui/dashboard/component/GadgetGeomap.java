/*
 * Shows a dashboard gadget as a map whose markers come from rows of XML data, and drives a
 * JavaScript map object on the page through JSNI. The constructor reads the gadget XML into a
 * GeomapMetadata holding field names, the initial centre, zoom, radius, key, info texts and click
 * targets, and it builds the widget tree. onLoad then asks the global createOpenLayersMaps
 * function to build the map and passes it callbacks into this object. Refreshes arrive through
 * updateControls, which turns each row into a JSON object in dataProvider, re-centres the map and,
 * once the viewport is known, filters the rows into at most 400 markers. The flags isLoaded and
 * isViewportLoaded let data and map readiness arrive in either order, and marker clicks map back
 * to rows and go out as change, click or launcher events.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.parameters.MGEParameters;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.layout.HBox;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.NumberUtils;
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
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;

/**
 * The map's callbacks reach this widget through the native bridge below, so their names and
 * signatures must match the JSNI references in createOpenLayersMaps.
 */
public class GadgetGeomap extends GadgetComponent implements HasGadgetIcon {

    /**
     * Matches "$" followed by letters, digits or underscores, with the field name in group 1; with
     * no "g" flag each exec searches from the start of the string, which processVariables relies
     * on after every replacement.
     */
    private static final RegExp VARIABLE_REGEX = RegExp.compile("\\$([0-9_\\w]+)", "i");
    /**
     * Caps how many markers one update sends to the map; datasets larger than this are also
     * filtered by distance.
     */
    private static final int MAX_MARKERS_AT_MAP = 400;

    /**
     * Handle to the JavaScript map built in onLoad and null before that; every native call below
     * receives it.
     */
    private JavaScriptObject     openlayersMaps;
    private FlowPanel            chartWidget;
    /**
     * Set by the map's load callback; until then updateControls defers its work and onResize
     * leaves the map alone.
     */
    private boolean              isLoaded;
    /**
     * Records that data arrived before the map was ready, so onLoadOpenLayersMaps replays
     * updateControls.
     */
    private boolean              isUpdateOnLoaded;
    /**
     * Set by the first viewport callback; markers are built only after it, because
     * buildVisibleMarkers needs the viewport's user position and distance.
     */
    private boolean              isViewportLoaded;
    private String               uiID;
    private HTML                 title;
    private VBox                 content;
    /**
     * One JSON object per data row, with every field stored as a JSONString and empty text as "";
     * marker callbacks index into it, and each refresh replaces the whole list.
     */
    private ArrayList<JSONObject> dataProvider;
    /**
     * Parsed once from the constructor's XML; refreshes parse new metadata only to decide
     * re-centring, so field names and click targets stay as read here.
     */
    private GeomapMetadata       geomapMetadata;
    /**
     * Largest numeric marker value found by the last buildVisibleMarkers pass; it stays 0 when no
     * value field is set or no value parses.
     */
    private double               maxValueOfMarkers;
    private OptionButton         btnOpt;
    /**
     * True when the page URL has evoCard=true in any letter case; it suppresses the config button.
     */
    private boolean              evoCard;

    public GadgetGeomap(Element source) {
        super(source);

        setWidth("100%");
        setHeight("100%");

        uiID = StringUtils.generateUID();

        chartWidget = new FlowPanel();
        chartWidget.setWidth("100%");
        chartWidget.setHeight("100%");

        geomapMetadata = buildMarkerMetadata(source);

        // With a title element the map sits below a title bar inside a VBox; without one the map
        // container is the whole widget, and title and content stay null, which later code checks
        // for.
        if (source.getElementsByTagName("title").getLength() > 0) {
            content = new VBox();
            content.setWidth("100%");
            content.setHeight("100%");
            content.setFill(true);

            title = new HTML();
            title.setStyleName("Dashboard-Gadget-Title");
            title.getElement().getStyle().setPaddingTop(5, Style.Unit.PX);
            title.getElement().getStyle().setPaddingBottom(5, Style.Unit.PX);
            title.getElement().getStyle().setProperty("fontSize", "12px");
            title.setHTML(XMLUtils.getNodeValue(source.getElementsByTagName("title").item(0)));

            FlowPanel fPanel = new FlowPanel();
            fPanel.getElement().getStyle().setProperty("minHeight", "24px");
            fPanel.add(title);
            if("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))){
                evoCard = true;
            }
            // The option button is made only outside mobile, TV and evoCard mode; otherwise btnOpt
            // stays null.
            if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV() && !evoCard) {
                createConfigButton();
                btnOpt.getElement().getStyle().setTop(50, Style.Unit.PCT);
                btnOpt.getElement().getStyle().setRight(0, Style.Unit.PX);
                fPanel.add(btnOpt);
            }

            HBox hBox = new HBox();
            hBox.add(fPanel);

            content.add(hBox);
            content.add(chartWidget, 1);

            getElement().addClassName("gadgetGeo");
            setWidget(content);
        } else {
            setWidget(chartWidget);
        }
    }

    private GeomapMetadata buildMarkerMetadata(Element source) {
        GeomapMetadata metadata = new GeomapMetadata();
        
        // An apikey element in the gadget XML wins over the system parameter.
        String chaveGoogleMaps;
        if (source.getElementsByTagName("apikey").getLength() > 0) {
            chaveGoogleMaps = XMLUtils.getNodeValue(source.getElementsByTagName("apikey").item(0));
        }else{
        	chaveGoogleMaps = MGEParameters.asString("mge.chave.libera.mapa.google.gwt");
        }
        
        metadata.iniKey = chaveGoogleMaps;

        if (XMLUtils.hasChild(source, "initial")) {
            // Only the first element named initial is read, and later the first element named
            // marker.
            Element initialElem = (Element) source.getElementsByTagName("initial").item(0);

            if (XMLUtils.hasChild(initialElem, "latitude-ini") && XMLUtils.hasChild(initialElem, "longitude-ini")) {
                String latitudeIni = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(initialElem, "latitude-ini")));
                String longitudeIni = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(initialElem, "longitude-ini")));

                // Both coordinates must be non-empty; if the second fails to parse the first is
                // already stored, so latitude "-23.5" with longitude "x" leaves iniLatitude -23.5
                // and iniLongitude 0.
                if (latitudeIni != null && longitudeIni != null) {
                    try {
                        metadata.iniLatitude = Double.parseDouble(latitudeIni);
                        metadata.iniLongitude = Double.parseDouble(longitudeIni);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (XMLUtils.hasChild(initialElem, "address-ini")) {
                String addressIni = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(initialElem, "address-ini")));

                if (addressIni != null) {
                    metadata.iniAddress = addressIni;
                }
            }

            if (XMLUtils.hasChild(initialElem, "zoom-ini")) {
                String zoomIni = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(initialElem, "zoom-ini")));

                // An unparsable zoom is ignored without a trace and leaves 0, which onLoad treats
                // as not set.
                if (zoomIni != null) {
                    try {
                        metadata.iniZoom = Integer.parseInt(zoomIni);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            // An unparsable radius keeps 0, which onLoad also treats as not set.
            String raio = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(initialElem, "raio")));
            if (raio != null) {
                try {
                    metadata.raio = Integer.parseInt(raio);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        if (XMLUtils.hasChild(source, "marker")) {
            Element markerElem = (Element) source.getElementsByTagName("marker").item(0);

            if (XMLUtils.hasChild(markerElem, "value")) {
                String valueField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(markerElem, "value")));

                // Every "$" is removed so the name matches the row element names, e.g. "$VLR"
                // becomes "VLR"; the same holds for name, latitude and longitude below.
                if (valueField != null) {
                    metadata.valueField = valueField;
                    metadata.valueField = metadata.valueField.replace("$", "");
                }
            }

            if (XMLUtils.hasChild(markerElem, "name")) {
                String nameField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(markerElem, "name")));

                if (nameField != null) {
                    metadata.nameField = nameField;
                    metadata.nameField = metadata.nameField.replace("$", "");
                }
            }

            if (XMLUtils.hasChild(markerElem, "latitude")) {
                String latitudeField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(markerElem, "latitude")));
                if (latitudeField != null) {
                    metadata.latitudeField = latitudeField;
                    metadata.latitudeField = metadata.latitudeField.replace("$", "");
                }
            }

            if (XMLUtils.hasChild(markerElem, "longitude")) {
                String longitudeField = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(markerElem, "longitude")));

                if (longitudeField != null) {
                    metadata.longitudeField = longitudeField;
                    metadata.longitudeField = metadata.longitudeField.replace("$", "");
                }
            }

            // hasInfo becomes true when a non-empty title-info or text-info is present; it adds an
            // info object to each marker and turns plain marker clicks into detail refreshes.
            if (XMLUtils.hasChild(markerElem, "info")) {
                Element infoElem = (Element) markerElem.getElementsByTagName("info").item(0);

                if (XMLUtils.hasChild(infoElem, "title-info")) {
                    String titleInfoExpression = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(infoElem, "title-info")));

                    if (titleInfoExpression != null) {
                        metadata.titleInfoExpression = titleInfoExpression;
                        metadata.hasInfo = true;
                    }
                }

                if (XMLUtils.hasChild(infoElem, "text-info")) {
                    String textInfoExpression = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(XMLUtils.getFirstChild(infoElem, "text-info")));

                    if (textInfoExpression != null) {
                        metadata.textInfoExpression = textInfoExpression;
                        metadata.hasInfo = true;
                    }
                }
            }

            // Click targets are kept as XML elements and handed unchanged to dispatchEvent.
            if (XMLUtils.hasChild(markerElem, "on-click")) {
                metadata.onClick = (Element) markerElem.getElementsByTagName("on-click").item(0);
            }

            if (XMLUtils.hasChild(markerElem, "on-click-launcher")) {
                metadata.onClickLauncher = (Element) markerElem.getElementsByTagName("on-click-launcher").item(0);
            }

            if (XMLUtils.hasChild(markerElem, "refresh-details")) {
                metadata.onRefreshDetails = (Element) markerElem.getElementsByTagName("refresh-details").item(0);
            }
            
        }

        return metadata;
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // Both coordinate fields are required; without them no map is built, isLoaded never turns
        // true, and every refresh stays deferred.
        if (geomapMetadata.latitudeField == null) {
            MessageUtils.showError("Oops, você esqueceu de informar o campo de latitude em seu geomapa. Verifique seu gadget. (gadget->marker->latitude)");
            return;
        }

        if (geomapMetadata.longitudeField == null) {
            MessageUtils.showError("Oops, você esqueceu de informar o campo de longitude em seu geomapa. Verifique seu gadget. (gadget->marker->longitude)");
            return;
        }

        // A re-attached widget keeps its existing map instead of building a second one.
        if (openlayersMaps == null) {
            chartWidget.getElement().setId(uiID);

            JSONObject config = new JSONObject();

            // The map is told to use bubble markers only when a value field is configured.
            boolean isBubbleMarkers = geomapMetadata != null && geomapMetadata.valueField != null;
            config.put("bubbleMarker", JSONBoolean.getInstance(isBubbleMarkers));

            // Zero counts as unset, so a centre goes out only when both coordinates are nonzero;
            // latitude 0 with longitude -47 sends no iniLatLng.
            if (geomapMetadata.iniLatitude != 0 && geomapMetadata.iniLongitude != 0) {
                JSONObject iniLatLng = new JSONObject();
                iniLatLng.put("lat", new JSONNumber(geomapMetadata.iniLatitude));
                iniLatLng.put("lng", new JSONNumber(geomapMetadata.iniLongitude));

                config.put("iniLatLng", iniLatLng);
            }

            if (geomapMetadata.iniAddress != null) {
                config.put("iniAddress", new JSONString(geomapMetadata.iniAddress));
            }

            if (geomapMetadata.iniZoom != 0) {
                config.put("iniZoom", new JSONNumber(geomapMetadata.iniZoom));
            }

            if (geomapMetadata.iniKey != null) {
                config.put("iniKey", new JSONString(geomapMetadata.iniKey));
            }

            if (geomapMetadata.raio != 0) {
                config.put("raio", new JSONNumber(geomapMetadata.raio));
            }

            // Passing this as the listener lets the four JavaScript callbacks reach the public
            // methods below.
            openlayersMaps = createOpenLayersMaps(config.getJavaScriptObject(), chartWidget.getElement(), this);
        }
    }

    /**
     * Called from JavaScript once the map is ready; it replays a refresh that updateControls could
     * only record earlier.
     */
    public void onLoadOpenLayersMaps() {
        isLoaded = true;

        if (isUpdateOnLoaded) {
            updateControls();
        }
    }

    /**
     * The index is looked up in dataProvider, the full row list, so it must be a row position such
     * as the origIndex each marker carries, not a position in the filtered list. When info is
     * configured, a marker click only refreshes details, and the click action runs from the info
     * window through onMarkerInfoClick.
     */
    public void onMarkerClick(int index) {
        if (geomapMetadata != null) {
            JSONObject jdata = dataProvider.get(index);
            GenericData gdata = convertJSONtoGenericData(jdata);

            if (geomapMetadata.hasInfo) {
                dispatchChangeEvent(gdata);
            } else {
                dispatchClickEvent(gdata);
            }
        }
    }

    public void onMarkerInfoClick(int index) {
        if (geomapMetadata != null) {
            JSONObject jdata = dataProvider.get(index);
            GenericData gdata = convertJSONtoGenericData(jdata);
            dispatchClickEvent(gdata);
        }
    }

    /**
     * Rows from doUpdateControls hold only strings, so every field is copied as text; a number
     * would be copied through doubleValue, 3 becoming "3.0", and other JSON types are dropped.
     */
    private GenericData convertJSONtoGenericData(JSONObject json) {
        GenericData gdata = new GenericData();

        for (String key : json.keySet()) {
            if (json.get(key).isString() != null) {
                gdata.addValue(key, json.get(key).isString().stringValue());
            } else if (json.get(key).isNumber() != null) {
                gdata.addValue(key, String.valueOf(json.get(key).isNumber().doubleValue()));
            }
        }

        return gdata;
    }

    /**
     * Picks one target in order: on-click, then on-click-launcher, then refresh-details; with none
     * configured nothing is sent.
     */
    private void dispatchClickEvent(GenericData genericData) {
        if (geomapMetadata.onClick != null) {
            dispatchEvent(genericData, geomapMetadata.onClick, GadgetClickEvent.TYPE);
        } else if (geomapMetadata.onClickLauncher != null) {
            dispatchEvent(genericData, geomapMetadata.onClickLauncher, GadgetClickLauncherEvent.TYPE);
        } else {
            dispatchChangeEvent(genericData);
        }
    }

    /**
     * Without a refresh-details element this sends nothing.
     */
    private void dispatchChangeEvent(GenericData genericData) {
        if (geomapMetadata.onRefreshDetails != null) {
            dispatchEvent(genericData, geomapMetadata.onRefreshDetails, GadgetChangeEvent.TYPE);
        }
    }

    /**
     * Called from JavaScript whenever the visible area changes, and it rebuilds markers for the
     * new viewport; before any data arrives updateMarkers does nothing, since dataProvider is
     * null.
     */
    public void onViewportChange() {
        isViewportLoaded = true;
        updateMarkers();
    }

    /**
     * Calls the page-level createOpenLayersMaps with the config, the container and an object of
     * four callbacks, each wrapped in $entry so GWT's uncaught-exception handling applies; the
     * marker callbacks pass their integer argument straight to the Java method as the row index.
     */
    private native JavaScriptObject createOpenLayersMaps(JavaScriptObject config, com.google.gwt.dom.client.Element container, GadgetGeomap listener) /*-{
		return $wnd.createOpenLayersMaps(config, container, {
			onLoadOpenLayersMaps: $entry(function() { listener.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeomap::onLoadOpenLayersMaps()(); }),
			onViewportChange: $entry(function() { listener.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeomap::onViewportChange()(); }),
			onMarkerClick: $entry(function(i) { listener.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeomap::onMarkerClick(I)(i); }),
			onMarkerInfoClick: $entry(function(i) { listener.@br.com.obratia.user.client.ui.dashboard.component.GadgetGeomap::onMarkerInfoClick(I)(i); })
		});
    }-*/;

    /**
     * The returned object must hold numeric USER_LATITUDE, USER_LONGITUDE and MAX_DISTANCE, which
     * buildVisibleMarkers reads without checks.
     */
    private native JavaScriptObject getViewportInfo(JavaScriptObject maps) /*-{
		return maps.getViewportInfo();
    }-*/;

    private native void doUpdateMarkers(JavaScriptObject markers, JavaScriptObject maps) /*-{
		maps.updateMarkers(markers);
    }-*/;

    private native void setMaxValueOfMarkers(double maxValue, JavaScriptObject maps) /*-{
		maps.setMaxValueOfMarkers(maxValue);
    }-*/;

    /**
     * The config carries either lat and lng or address, as built in updateMapCenterLocation.
     */
    private native void setCenterLocation(JavaScriptObject config, JavaScriptObject maps) /*-{
		maps.setCenterLocation(config);
    }-*/;

    private native void resizeMap(JavaScriptObject maps) /*-{
		maps.resizeMap();
    }-*/;

    /**
     * Does nothing without refreshData; otherwise it runs now if the map has loaded, or else sets
     * isUpdateOnLoaded so onLoadOpenLayersMaps runs it later.
     */
    @Override
    protected void updateControls() {
        if (refreshData != null) {
            if (isLoaded) {
                doUpdateControls();
            } else {
                isUpdateOnLoaded = true;
            }
        }
    }

    private void doUpdateControls() {
        if (showTitle) {
            if (refreshData.getElementsByTagName("title").getLength() > 0) {
                if (title != null) {
                    title.setHTML(XMLUtils.getNodeValue(refreshData.getElementsByTagName("title").item(0)));
                }
            }
        }

        // Each row's child nodes become keys named by node name; every child is cast to Element,
        // so rows must contain only elements, and different rows may carry different fields.
        NodeList rows = XMLUtils.getFirstChild(refreshData, "data-provider").getElementsByTagName("row");
        dataProvider = new ArrayList<JSONObject>();

        for (int i = 0; i < rows.getLength(); i++) {
            NodeList fields = rows.item(i).getChildNodes();
            JSONObject userData = new JSONObject();

            for (int j = 0; j < fields.getLength(); j++) {
                Element field = (Element) fields.item(j);
                // Empty values are stored as "" rather than left out, so lookups by field name
                // still find a string.
                String fieldValue = StringUtils.getEmptyAsNull(XMLUtils.getNodeValue(field));
                userData.put(field.getNodeName(), new JSONString(fieldValue != null ? fieldValue : ""));
            }

            dataProvider.add(userData);
        }

        // The refresh XML is parsed again only for its centre; markers keep using the metadata
        // from construction.
        GeomapMetadata newGeomapMetadata = buildMarkerMetadata(refreshData);

        updateMapCenterLocation(geomapMetadata, newGeomapMetadata);

        // If the viewport has not reported yet, onViewportChange draws the markers when it does.
        if (isViewportLoaded) {
            updateMarkers();
        }
    }

    /**
     * Unlike doUpdateControls this sets plain text, and it passes null when titles are hidden or
     * the refresh has no title element.
     */
    @Override
    public void updateChartTitle() {
        String  titleText = null;
        if (showTitle && refreshData.getElementsByTagName("title").getLength() > 0) {
            titleText = XMLUtils.getNodeValue(XMLUtils.getFirstChild(refreshData, "title"));
        }
        if (title != null) {
            title.setText(titleText);
        }
    }

    /**
     * New coordinates take precedence over a new address. Both checks compare against the
     * construction-time metadata, so if the first XML had latitude -23.5 and a refresh has -22.9,
     * that refresh and every later one still differing from -23.5 re-centres the map. Addresses
     * compare without regard to case, and a refresh with no address never re-centres by address.
     */
    private void updateMapCenterLocation(GeomapMetadata oldMetadata, GeomapMetadata newMetadata) {
        if (newMetadata.iniLatitude != oldMetadata.iniLatitude || newMetadata.iniLongitude != oldMetadata.iniLongitude) {
            JSONObject config = new JSONObject();
            config.put("lat", new JSONNumber(newMetadata.iniLatitude));
            config.put("lng", new JSONNumber(newMetadata.iniLongitude));

            setCenterLocation(config.getJavaScriptObject(), openlayersMaps);
        } else if (newMetadata.iniAddress != null && !newMetadata.iniAddress.equalsIgnoreCase(oldMetadata.iniAddress)) {
            JSONObject config = new JSONObject();
            config.put("address", new JSONString(newMetadata.iniAddress));

            setCenterLocation(config.getJavaScriptObject(), openlayersMaps);
        }
    }

    /**
     * buildVisibleMarkers must run first because it recomputes maxValueOfMarkers while it filters
     * rows.
     */
    private void updateMarkers() {
        if (geomapMetadata != null && dataProvider != null) {
            JSONObject viewportInfo = new JSONObject(getViewportInfo(openlayersMaps));
            JSONArray markersDataList = buildVisibleMarkers(dataProvider, viewportInfo);

            setMaxValueOfMarkers(maxValueOfMarkers, openlayersMaps);
            doUpdateMarkers(markersDataList.getJavaScriptObject(), openlayersMaps);
        }
    }

    /**
     * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
     * gives nautical miles, 1.1515 turns those into statute miles and 1.609344 into kilometres, so
     * one degree of arc gives about 111.19 km.
     */
    private double distanceAsKM(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        return dist;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    private JSONArray buildVisibleMarkers(ArrayList<JSONObject> dataProvider, JSONObject viewportInfo) {
        JSONArray markersDataList = new JSONArray();
        double userLatitude = viewportInfo.get("USER_LATITUDE").isNumber().doubleValue();
        double userLongitude = viewportInfo.get("USER_LONGITUDE").isNumber().doubleValue();
        double maxDistance = viewportInfo.get("MAX_DISTANCE").isNumber().doubleValue();
        int markerIndex = 0;
        maxValueOfMarkers = 0;
        // The loop stops once 400 markers are collected, so only the earliest qualifying rows are
        // drawn.
        for (int i = 0; i < dataProvider.size() && markersDataList.size() < MAX_MARKERS_AT_MAP; i++) {
            JSONObject data = dataProvider.get(i);

            // Each row must contain both coordinate fields, since the lookups are not
            // null-checked; rows whose coordinates are not numbers are skipped by the test below.
            if (data.get(geomapMetadata.latitudeField).isString() != null && data.get(geomapMetadata.longitudeField).isString() != null) {
                String latitudeStr = data.get(geomapMetadata.latitudeField).isString().stringValue();
                String longitudeStr = data.get(geomapMetadata.longitudeField).isString().stringValue();

                if (!NumberUtils.isNaN(latitudeStr) && !NumberUtils.isNaN(longitudeStr)) {
                    double latitude = Double.parseDouble(latitudeStr);
                    double longitude = Double.parseDouble(longitudeStr);
                    double distance = distanceAsKM(latitude, longitude, userLatitude, userLongitude);

                    // Distance filtering applies only to large datasets: with 300 rows every row
                    // with numeric coordinates is kept, while with 1000 rows those farther than
                    // MAX_DISTANCE from the user position, in the kilometres distanceAsKM returns,
                    // are dropped.
                    if (distance > maxDistance && dataProvider.size() > MAX_MARKERS_AT_MAP) {
                        continue;
                    }

                    JSONObject markerData = new JSONObject();

                    markerData.put("latitude", new JSONNumber(latitude));
                    markerData.put("longitude", new JSONNumber(longitude));
                    markerData.put("distance", new JSONNumber(distance));
                    // Skipped rows make a marker's list position differ from its row, so origIndex
                    // keeps the row's position in dataProvider.
                    markerData.put("origIndex", new JSONNumber(i));

                    if (geomapMetadata.nameField != null) {

                        String nameValue = data.get(geomapMetadata.nameField).isString().stringValue();
                        markerData.put("name", new JSONString(getFormatedValue(geomapMetadata.nameField, nameValue)));
                    }

                    if (geomapMetadata.valueField != null) {
                        String valueText = data.get(geomapMetadata.valueField).isString().stringValue();

                        if (valueText != null) {
                            try {
                                // Decimal commas are accepted, so "12,5" becomes 12.5; a value
                                // that does not parse leaves the marker without a value and leaves
                                // the maximum alone.
                                valueText = valueText.replace(",", ".");
                                double dbValue = Double.parseDouble(valueText);

                                // The maximum starts at 0, so negative values never raise it.
                                if (dbValue > maxValueOfMarkers) {
                                    maxValueOfMarkers = dbValue;
                                }

                                markerData.put("value", new JSONNumber(dbValue));
                            } catch (NumberFormatException e) {
								/* Valor não numérico: o marcador segue sem valor */
                            }
                        }
                    }

                    if (geomapMetadata.hasInfo) {
                        JSONObject info = new JSONObject();

                        if (geomapMetadata.titleInfoExpression != null) {
                            info.put("title", new JSONString(processVariables(geomapMetadata.titleInfoExpression, data)));
                        }

                        if (geomapMetadata.textInfoExpression != null) {
                            info.put("text", new JSONString(processVariables(geomapMetadata.textInfoExpression, data)));
                        }

                        markerData.put("info", info);
                    }

                    // Only on-click or on-click-launcher flags a marker as clickable;
                    // refresh-details alone does not.
                    if (geomapMetadata.onClick != null || geomapMetadata.onClickLauncher != null) {
                        markerData.put("hasClick", JSONBoolean.getInstance(true));
                    }

                    // markerIndex always equals the list size here, so set appends.
                    markersDataList.set(markerIndex, markerData);
                    markerIndex++;
                }
            }
        }

        return markersDataList;
    }

    /**
     * An expression that is exactly a field name yields that field's formatted value, or "" when
     * the value is not a string. Otherwise each "$NAME" token is replaced in turn, so "Obra $NOME
     * em $CIDADE" with NOME=A and CIDADE=B gives "Obra A em B".
     */
    private String processVariables(String expression, JSONObject data) {
        if (data.containsKey(expression)) {
            if (data.get(expression).isString() != null) {
                expression = getFormatedValue(expression, data.get(expression).isString().stringValue());
            } else {
                expression = "";
            }
        } else {
            MatchResult match = VARIABLE_REGEX.exec(expression);

            while (match != null) {
                String field = match.getGroup(1);
                String value = null;

                // A missing field makes the lookup throw, and the catch turns that into an empty
                // replacement.
                try {
                    value = getFormatedValue(field, data.get(field).isString().stringValue());
                } catch (Exception e) {
                }

                // replace swaps every copy of the token at once, and the search then restarts from
                // the beginning of the updated text.
                expression = expression.replace(match.getGroup(0), (value != null ? value : ""));
                match = VARIABLE_REGEX.exec(expression);
            }
        }

        return expression;
    }

    /**
     * The button is built with the title flag taken from the gadget XML and is reached only from
     * the titled layout in the constructor.
     */
    private void createConfigButton() {
		boolean hasTitle = XMLUtils.getFirstChild(source, "title") != null;
		this.btnOpt = new GadgetConfigButton(this, hasTitle, false);
	}

    /**
     * Resizes the title layout first, then the map only after it has loaded.
     */
    @Override
    public void onResize() {
        if (content != null) {
            content.onResize();
        }

        if (isLoaded) {
            resizeMap(openlayersMaps);
        }
    }

    @Override
    public Widget getGadgetIcon() {
        return getGadgetIcon("geomap");
    }

    /**
     * Filled by buildMarkerMetadata, where zero numbers and null strings mean not configured;
     * field names are stored without "$".
     */
    public static class GeomapMetadata {
        double iniLatitude;
        double iniLongitude;
        String iniAddress;
        int iniZoom;
        /**
         * Sent to the map config as raio only when nonzero.
         */
        int raio;
        String valueField;
        String nameField;
        String latitudeField;
        String longitudeField;
        /**
         * True when a title or text info expression is set; it changes click routing and adds info
         * windows.
         */
        boolean hasInfo;
        String titleInfoExpression;
        String textInfoExpression;
        Element onClick;
        Element onClickLauncher;
        Element onRefreshDetails;
        /**
         * Sent as iniKey whenever it is not null.
         */
        String iniKey;
    }

}
