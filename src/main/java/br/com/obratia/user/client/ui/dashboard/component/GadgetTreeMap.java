/*
 * Renders a Highcharts treemap gadget from an XML definition. The constructor reads the text size,
 * the layout algorithms, the value-display flag and the click actions from the source element,
 * then builds the chart with its single series and one ChartMetadata per entry under "categories".
 * On each refresh, updateControls turns the "data-provider" rows into JSON objects. For each
 * category it then emits the parent point, followed by a child point for every row whose parent
 * field equals that category's id. Tooltips and data labels find a point's category again through
 * the "idCategory" key stored in its user data, and selectPoint routes point clicks to the
 * configured action element.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.HtmlSanitizerUtil;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.Exporting;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.events.PointClickEvent;
import org.moxieapps.gwt.highcharts.client.events.PointClickEventHandler;
import org.moxieapps.gwt.highcharts.client.labels.DataLabels;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsData;
import org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter;
import org.moxieapps.gwt.highcharts.client.labels.Labels;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.TreemapPlotOptions;

public class GadgetTreeMap extends GadgetComponent implements HasGadgetIcon {

    /**
     * Title sizes and label sizes, with larger variants for TV user agents; tamTexto overrides the
     * label size.
     */
    private static final String TITLE_FONT_SIZE = "1.3em";
    private static final String TV_TITLE_FONT_SIZE = "2.5em";
    private static final String FONT_SIZE = "1.0em";
    private static final String TV_FONT_SIZE = "1.8em";
    private static final RegExp VARIAVEL_REGEX = RegExp.compile("\\$([0-9_\\w]+)", "i");
    /**
     * Matches a "$name" token; ChartMetadata uses it on the label field.
     */
    private static final RegExp	VARIAVEL_REGEX_PREFIX = RegExp.compile("(\\$[0-9_\\w]+)", "i");
    /**
     * Child element names read from each category definition by ChartMetadata.
     */
    private static final String FIELD_LABEL = "label";
    private static final String FIELD_PARENT = "parent";
    private static final String FIELD_VALUE = "value";
    /**
     * Category metadata keyed by id. Insertion order fixes the order in which parent points and
     * their children are emitted; a repeated id replaces the earlier entry but keeps its first
     * position.
     */
    private Map<String, ChartMetadata> metadados;

    private Series series;

    private Chart chart;
    private int indexSeries;
    /**
     * Last clicked point, kept so selectPoint can tell a second click on the same point from a new
     * selection.
     */
    private Point lastSelectedPoint;
    private SeriesPlotOptions chartSeriesPlotOptions;
    private HTML lblChartVazio;
    /**
     * Rows of the latest refresh as JSON objects of field name to string value; rebuilt from
     * scratch on every refresh.
     */
    private ArrayList<JSONObject> dataProvider;
    private FlowPanel panelChart;
    private SimplePanel panelSlider;
    private DockLayoutPanel content;
    private Button btnOpt;
    private String tamTexto;
    /**
     * Defaults used when the source has no layoutAlgorithm or layoutLevelAlgorithm attribute.
     */
    private TreemapPlotOptions.LayoutAlgorithm layoutAlgorithm = TreemapPlotOptions.LayoutAlgorithm.SLICE_AND_DICE;
    private TreemapPlotOptions.LayoutAlgorithm layoutLevelAlgorithm = TreemapPlotOptions.LayoutAlgorithm.SLICE_AND_DICE;
    /**
     * When true, data labels show the formatted value under the label.
     */
    private Boolean exibirValor = false;
    /**
     * Set by buildActionElement when any action is configured; createChart reads it to choose the
     * pointer cursor.
     */
    private Boolean hasCLickEvents = false;
    /**
     * Maps the attribute values accepted for the two layout algorithm settings.
     */
    private Map<String, TreemapPlotOptions.LayoutAlgorithm> layouts = new LinkedHashMap<String, TreemapPlotOptions.LayoutAlgorithm>();
    /**
     * Action elements taken from the source's "action" child; each stays null when absent, and
     * selectPoint picks among them.
     */
    private Element refreshDetail = null;
    private Element onClickLauncher = null;
    private Element onClick = null;
    /**
     * CSS position saved when the empty state forces "relative", so the next non-empty refresh can
     * restore it.
     */
    private String lastPosition;
	
    /**
     * Set from the "evoCard" URL parameter; when true the config button is neither created nor
     * added.
     */
    private boolean evoCard;
    public GadgetTreeMap(final Element source) {
        super(source);
        layouts.put("sliceAndDice", TreemapPlotOptions.LayoutAlgorithm.SLICE_AND_DICE);
        layouts.put("stripes", TreemapPlotOptions.LayoutAlgorithm.STRIPES);
        layouts.put("squarified", TreemapPlotOptions.LayoutAlgorithm.SQUARIFIED);
        layouts.put("strip", TreemapPlotOptions.LayoutAlgorithm.STRIP);
        dataProvider = new ArrayList<JSONObject>();
        lblChartVazio = new HTML("N\u00e3o foram encontradas informa\u00e7\u00f5es suficientes para montagem do gr\u00e1fico.");

        lblChartVazio.setStyleName("Dashboard-Gadget-Empty");
        content = new DockLayoutPanel(Style.Unit.PX);
        content.setWidth("100%");
        content.setHeight("100%");
        // creating slide container
        panelSlider = new SimplePanel();
        panelSlider.setWidth("100%");
        panelSlider.setHeight("100%");
        // Reserves a 20px strip at the top; onResize subtracts the same 20px from the chart
        // height.
        content.addNorth(panelSlider, 20);
        panelChart = new FlowPanel();
        panelChart.setWidth("100%");
        panelChart.setHeight("100%");
        content.add(panelChart);
        metadados = new LinkedHashMap<String, ChartMetadata>();
        if (source.hasAttribute("tamTexto")) {
            tamTexto = source.getAttribute("tamTexto");
        }
        if (source.hasAttribute("layoutAlgorithm")) {
        	layoutAlgorithm = layouts.get(source.getAttribute("layoutAlgorithm"));
        }
        if (source.hasAttribute("layoutLevelAlgorithm")) {
        	layoutLevelAlgorithm = layouts.get(source.getAttribute("layoutLevelAlgorithm"));
        }
        if (source.hasAttribute("exibirValor")) {
        	// Boolean.valueOf is true only for "true" in any case; any other text gives false.
        	exibirValor = Boolean.valueOf(source.getAttribute("exibirValor")); 
        }
        
		String evoCardParam = Window.Location.getParameter("evoCard");
		if("true".equalsIgnoreCase(evoCardParam)) {
			evoCard = true;
		}
		
        // Must run before createChart, because createChart reads hasCLickEvents when it sets the
        // series cursor.
        buildActionElement();
        createChart();
        // creating tree options button
        if(!UserAgentUtils.isMobile() && !UserAgentUtils.isTV() && !evoCard) {
        	createConfigButton();
        }
        setWidget(content);
    }

    /**
     * Registers one category definition under its id, replacing any earlier category with the same
     * id.
     */
    private void buildCategory(final Element categoryElem) {
        ChartMetadata chartCategoryMetadata = new ChartMetadata(categoryElem);
        metadados.put(chartCategoryMetadata.idCategory, chartCategoryMetadata);
    }

    @Override
    protected void updateControls() {
        // Nothing changes until refresh data is present.
        if (refreshData != null) {
            NodeList rows = XMLUtils.getFirstChild(refreshData, "data-provider").getElementsByTagName("row");
            dataProvider.clear();
            // Old points are removed first so the rebuilt series holds only this refresh's points.
            removePoints();

            // Undoes the forced relative position left by a previous empty refresh.
            if (lastPosition != null) {
            	getElement().getStyle().setProperty("position", lastPosition);
            }
            if (rows.getLength() > 0) {
                for (int i = 0; i < rows.getLength(); i++) {
                    // Each child of a row becomes a string entry keyed by its node name, e.g.
                    // <row><id>3</id><grupo>1</grupo></row> gives {"id":"3","grupo":"1"}.
                    NodeList fields = rows.item(i).getChildNodes();
                    JSONObject userData = new JSONObject();
                    for (int j = 0; j < fields.getLength(); j++) {
                        Element field = (Element) fields.item(j);
                        userData.put(field.getNodeName(), new JSONString(XMLUtils.getNodeValue(field)));
                    }
                    dataProvider.add(userData);
                }
                List<Point> points = new ArrayList<>();
                Double value = null;
                // Each category contributes its parent point, then its matching rows, so a child
                // point always follows its parent in the list.
                for (ChartMetadata chartMetadata : metadados.values()) {
                    points.add(chartMetadata.pointParent);
                    for (int i = 0; i < dataProvider.size(); i++) {
                        final JSONObject rowData = dataProvider.get(i);
                        // A row belongs to a category when its parent-field value equals the
                        // category id; e.g. with idField "1" and parent "$grupo", a row whose
                        // grupo is "1" becomes a child of that category.
                        final String parentID = rowData.get(chartMetadata.parentField).isString().stringValue();
                        if (parentID.equals(chartMetadata.idCategory)) {
                            final String label = rowData.get(chartMetadata.labelField).isString().stringValue();
                            try {
                                // A single non-numeric value aborts the whole refresh: the chart
                                // is replaced by the empty message, an error naming the field and
                                // the category is shown, and no points are set.
                                value = Double.valueOf(rowData.get(chartMetadata.valueField).isString().stringValue());
                            } catch (NumberFormatException e) {
                                clear();
                                setWidget(lblChartVazio);
                                String msg = "O campo \"" + chartMetadata.valueField + "\" configurado como valor da categoria \""
                                        + chartMetadata.idCategory + "\" deve retornar apenas valores num\u00e9ricos.";
                                MessageUtils.showError(msg);
                                return;
                            }
                            // Tags the row with its category so the tooltip and data-label
                            // formatters can look the metadata up again.
                            rowData.put("idCategory", new JSONString(chartMetadata.idCategory));
                            Point point = new Point(label, value);
                            point.setUserData(rowData);
                            // Linking to the category's parent point is what makes the child a
                            // second-level cell inside that category.
                            point.setParent(chartMetadata.pointParent);
                            points.add(point);
                        }
                    }
                }

                series.setPoints(points.toArray(new Point[points.size()]));
                // The chart is attached when it is not yet on the page, for example on the first
                // refresh or after an empty refresh cleared the panel.
                if (!chart.isAttached()) {
                    panelChart.add(chart);
                    if (!UserAgentUtils.isMobile() && !UserAgentUtils.isTV() && !evoCard)
                        panelChart.add(btnOpt);
	                setWidget(content);
                }
                // Redraws once after all points are set, since removePoints asks for no redraw.
                chart.redraw();
                updateChartTitle();
            } else {
            	// Empty data: keeps the current position for later restore, then shows the empty
            	// message in a relatively positioned container.
            	lastPosition = getElement().getStyle().getPosition();
            	clear();
            	getElement().getStyle().setPosition(Style.Position.RELATIVE);
                setWidget(lblChartVazio);
            }
        }
    }
    
    @Override
    public void updateChartTitle() {
    	// The title stays null unless showTitle is set and the refresh data has a "title" child.
    	String titleText = null;
        if (showTitle && XMLUtils.hasChild(refreshData, "title")) {
        	titleText = XMLUtils.getNodeValue(XMLUtils.getFirstChild(refreshData, "title"));
        }
        
        chart.setChartTitleText(titleText);
        // Also updates the native chart title through JSNI, so the text and its font size are
        // applied to the rendered chart.
        setChartTitle(chart.getNativeChart(), titleText);
    }
    
    /**
     * Updates the native Highcharts title with the given text and the TV_TITLE_FONT_SIZE constant,
     * which is read from the Java field.
     */
    private native void setChartTitle(JavaScriptObject nativeChart, String titleText) /*-{
    	nativeChart.title.update({
    		text:titleText,
    		style: { fontSize: '@br.com.obratia.user.client.ui.dashboard.component.GadgetTreeMap::TV_TITLE_FONT_SIZE;'}
    	});
    }-*/;
    
    /**
     * Removes every point of every series without redrawing and without animation; updateControls
     * redraws once afterwards.
     */
    private void removePoints() {
        for (int i = 0; i < chart.getSeries().length; i++) {
            Point[] points = chart.getSeries()[i].getPoints();
            for (int j = 0; j < points.length; j++) {
                points[j].remove(false, false);
            }
        }
    }

    private void createChart() {
        ChartTitle chartTitle = new ChartTitle();
        chartTitle.setOption("color", "#3E576F"); 
        chartTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
        chart = new Chart();
        // Reflow is off; the size is set explicitly in onResize.
        chart.setReflow(false);
		chart.setAnimation(!UserAgentUtils.isMobile());
        chart.setChartTitle(chartTitle);
        chart.setPersistent(true);
        chart.setType(Series.Type.TREEMAP);
        chart.setCredits(new Credits().setEnabled(false));
        chart.setWidth100();
        chart.setHeight100();
        chart.setMarginRight(50);
        chart.setToolTip(new ToolTip().setUseHTML(true).setFormatter(new ToolTipFormatter() {

            @Override
            public String format(ToolTipData toolTipData) {
                // Category parent points carry no user data, so they get no tooltip text.
                if (toolTipData.getPoint().getUserData() == null) {
                    return null;
                }
                final StringBuffer dataTip = new StringBuffer();
                // Resolves the point's category through the "idCategory" key that updateControls
                // stored in the row.
                ChartMetadata info = metadados.get(toolTipData.getPoint().getUserData().get("idCategory").isString().stringValue());
                // Without a label field the tooltip is empty.
                if (StringUtils.isEmpty(info.labelField)) {
                    return dataTip.toString();
                }
                String displayLabel = null;
                String displayValue = null;
                GadgetFieldMetadata labelMetadata = metadata.get(info.labelField);
                GadgetFieldMetadata valueMetadata = metadata.get(info.valueField);
                // If either lookup or formatting fails, the values stay null and their lines are
                // left out of the tooltip.
                try {
                    displayLabel = getFormatedValue(info.labelField, toolTipData.getPoint().getUserData().get(info.labelField).isString().stringValue());
                    displayValue = getFormatedValue(info.valueField, toolTipData.getPoint().getUserData().get(info.valueField).isString().stringValue());
                } catch (Exception e) {

                }
                // Writes the label line first, with a line break only when a value line follows.
                if (displayLabel != null) {
                    dataTip.append("<b>" + labelMetadata.label + "</b>: ");
                    // The tooltip uses HTML, so the formatted text is passed through
                    // HtmlSanitizerUtil before it is appended.
                    dataTip.append(HtmlSanitizerUtil.sanitizeHtml(displayLabel).asString());
                    if (displayValue != null) {
                        dataTip.append("<br>");
                    }
                }
                if (displayValue != null) {
                    dataTip.append("<b>" + valueMetadata.label + "</b>: ");
                    dataTip.append(HtmlSanitizerUtil.sanitizeHtml(displayValue).asString());
                }
                return dataTip.toString();
            }

        }));
        // Exporting is configured but disabled; printChart prints the chart through chart.print()
        // instead.
        Exporting exporting = new Exporting();
        exporting.setOption("/buttons/exportButton/enabled", false);
        exporting.setOption("/buttons/printButton/x", -10);
        exporting.setEnabled(false);
        exporting.setWidth(2000);
        chart.setExporting(exporting);
        series = chart.createSeries();
        series.setType(Series.Type.TREEMAP);
        // The cursor is chosen here, once; it is a pointer only if buildActionElement found an
        // action before this ran.
        series.setPlotOptions(new TreemapPlotOptions()
        		.setAlternateStartingDirection(true).setLayoutAlgorithm(this.layoutAlgorithm)
                .setCursor(hasCLickEvents ? PlotOptions.Cursor.POINTER : PlotOptions.Cursor.NONE)
                .setDataLabels(
                		new DataLabels().setAlign(Labels.Align.CENTER)
                		.setFormatter(new DataLabelsFormatter() {
					
					@Override
					public String format(DataLabelsData dataLabelsData) {
						
		                // Parent points have no user data and show their name, which is the
		                // category description.
		                JSONObject userData = dataLabelsData.getPoint().getUserData();
						if (userData == null) {
							return dataLabelsData.getPointName();
		                }
						
		                ChartMetadata info = metadados.get(userData.get("idCategory").isString().stringValue());
		                StringBuffer dataTip = new StringBuffer();
		                // With no label field the data label is empty.
		                if (!StringUtils.isEmpty(info.labelField)) {
		                	String displayLabel = null;
		                	String displayValue = null;
		                	try {
		                		displayLabel = getFormatedValue(info.labelField, dataLabelsData.getPoint().getUserData().get(info.labelField).isString().stringValue());
		                		displayValue = getFormatedValue(info.valueField, dataLabelsData.getPoint().getUserData().get(info.valueField).isString().stringValue());
		                	} catch (Exception e) {
		                	}
		                
		                	if (displayLabel != null) {
		                		dataTip.append("<b>" + displayLabel + "</b>");
		                		// The value is shown, and the break before it added, only when
		                		// exibirValor is true.
		                		if (displayValue != null && exibirValor) {
		                			dataTip.append("<br>");
		                		}
		                	} 
		                	
		                	if (displayValue != null && exibirValor) {
		                		dataTip.append("<b>" + displayValue + "</b>");
		                	}
		                }
		                return dataTip.toString();
					}
				})
                )
                .setLevels(new TreemapPlotOptions.Level[] {
	                new TreemapPlotOptions.Level().setLevel(1).setLayoutAlgorithm(this.layoutLevelAlgorithm).setDataLabels(
	                        new DataLabels().setEnabled(true).setAlign(Labels.Align.LEFT).setVerticalAlign(Labels.VerticalAlign.TOP)
	                                .setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize("15px").setFontWeight("bold"))) }));
        // Categories are built only when the source has a "categories" child; every child node of
        // it is treated as one category element.
        if (XMLUtils.hasChild(source, "categories")) {
            Element seriesElem = XMLUtils.getFirstChild(source, "categories");
            for (int i = 0; i < seriesElem.getChildNodes().getLength(); i++) {
                buildCategory((Element) seriesElem.getChildNodes().item(i));
            }
        }
        // Every point click goes through selectPoint, and its boolean result is returned to
        // Highcharts.
        chartSeriesPlotOptions = new SeriesPlotOptions().setPointClickEventHandler(new PointClickEventHandler() {

            @Override
            public boolean onClick(PointClickEvent pointClickEvent) {
                return selectPoint(pointClickEvent.getPoint());
            }
        });
        chart.setSeriesPlotOptions(chartSeriesPlotOptions);
        chart.addSeries(series);
    }

    /**
     * tamTexto, when set, wins and is read as pixels, e.g. "12" gives "12px"; otherwise the size
     * is 1.8em on TV and 1.0em elsewhere.
     */
    private String getFontSize() {
    	String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE  : FONT_SIZE;
    	if (tamTexto != null) {
    		fontSize = tamTexto + "px";
    	}
    	return fontSize;
    }
    
    /**
     * Returns false when the source has no "action" child. On mobile, a tap on a point that
     * differs from the last one only selects it and returns true, so a second tap on it is needed
     * to act.
     */
    private boolean selectPoint(final Point selectedPoint) {
        if (!XMLUtils.hasChild(source, "action"))
            return false;
        boolean samePoint = lastSelectedPoint != null
                && selectedPoint.getNativePoint().equals(lastSelectedPoint.getNativePoint());
        lastSelectedPoint = selectedPoint;
        if (UserAgentUtils.isMobile() && !samePoint) {
            return true;
        }
        // With both on-click and refresh-details present, a first click on a point refreshes the
        // details and a repeated click on the same point fires the click event.
        if (onClick != null && refreshDetail != null) {
            if (samePoint) {
                dispatchEvent(selectedPoint.getUserData(), onClick, GadgetClickEvent.TYPE);
            } else {
                dispatchEvent(selectedPoint.getUserData(), refreshDetail, GadgetChangeEvent.TYPE);
            }
        } else {
            // Otherwise exactly one action fires, in the order of priority on-click, then
            // on-click-launcher, then refresh-details.
            if (onClick != null) {
                dispatchEvent(selectedPoint.getUserData(), onClick, GadgetClickEvent.TYPE);
            } else if (onClickLauncher != null) {
                dispatchEvent(selectedPoint.getUserData(), onClickLauncher, GadgetClickLauncherEvent.TYPE);
            } else if (refreshDetail != null) {
                dispatchEvent(selectedPoint.getUserData(), refreshDetail, GadgetChangeEvent.TYPE);
            }
        }
        return true;
    }

    /**
     * Reads the first "action" child; each of the three action elements found sets hasCLickEvents.
     */
    private void buildActionElement() {
        if (!XMLUtils.hasChild(source, "action"))
            return;
        Element action = XMLUtils.getFirstChild(source, "action");
        if (XMLUtils.hasChild(action, "refresh-details")) {
            refreshDetail = XMLUtils.getFirstChild(action, "refresh-details");
            hasCLickEvents = true;
        }
        if (XMLUtils.hasChild(action, "on-click-launcher")) {
            onClickLauncher = XMLUtils.getFirstChild(action, "on-click-launcher");
            hasCLickEvents = true;
        }
        if (XMLUtils.hasChild(action, "on-click")) {
            onClick = XMLUtils.getFirstChild(action, "on-click");
            hasCLickEvents = true;
        }
    }

    /**
     * One category: its id, the row fields that hold the parent id, label and value, and the
     * parent point shown for the category.
     */
    private class ChartMetadata {
        public String idCategory;
        public String parentField;
        public String labelField;
        public String valueField;
        public Point pointParent;
        public String categoryLabel;
        public String color;

        public ChartMetadata(final Element source) {
            if (XMLUtils.hasChild(source, "idField")) {
                this.idCategory = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "idField"));
            }
            if (XMLUtils.hasChild(source, FIELD_PARENT)) {
                // The "$" is stripped so a reference like "$grupo" matches the row key "grupo".
                this.parentField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, FIELD_PARENT)).replace("$", "");
            }
            // The label child is read without a presence check; its text is sanitized and then
            // stripped of "$".
            this.labelField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, FIELD_LABEL));
            if(labelField != null) {
            	labelField = HtmlSanitizerUtil.sanitizeHtml(labelField).asString().replace("$", "");
            }
            if (XMLUtils.hasChild(source, FIELD_VALUE)) {
            	this.valueField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, FIELD_VALUE)).replace("$", "");
            }
            // The sanitized description becomes the name of the category's parent point.
            this.categoryLabel = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "description"));
            if(categoryLabel != null) {
            	categoryLabel = HtmlSanitizerUtil.sanitizeHtml(categoryLabel).asString();
            }
            if (XMLUtils.hasChild(source, "color")) {
                this.color = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "color"));
                // The configured color is converted to a hex RGB string before it is given to the
                // parent point.
                this.color = StringUtils.toHexRgbColor(this.color);
            }
            
            
            String strDisplayName = labelField;
			MatchResult match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
	    	while(match != null) {
	    		strDisplayName = strDisplayName.replace(match.getGroup(1), ""); 
	    		match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
	    	}
            
            
            // Created once per category and added again as the same parent in every refresh.
            this.pointParent = new Point(categoryLabel).setColor(color);
        }
    }

    @Override
    public Widget getGadgetIcon() {
        return getGadgetIcon(Series.Type.TREEMAP.toString());
    }

    @Override
    public void onResize() {
        // Leaves 20px of height for the slider strip, and animates the resize except on mobile.
        if (chart != null) 
            chart.setSize(getOffsetWidth(), getOffsetHeight() - 20, !UserAgentUtils.isMobile());
    }

    private void createConfigButton() {
        // Passes whether the source defines a "title" child to the config button.
        boolean hasTitle = XMLUtils.getFirstChild(source, "title") != null;
        btnOpt = new GadgetConfigButton(this, hasTitle);
    }

    @Override
    public void printChart() {
        chart.print();
    }

}
