/*
 * Builds a dashboard gadget that shows a Highcharts scatter chart from an XML definition and
 * refreshes its points from XML data rows. The constructor reads the legend, text size and line
 * options, then createChart builds the chart, one series per series entry, and the axis titles.
 * Each later updateControls call reads the rows in refreshData into JSON objects and gives every
 * series one point per row, with x and y taken from that series' own columns. Each point carries a
 * copy of its row plus an idSerie key, which the tooltip formatter and the click handler use to
 * look the series metadata up again in the shared series map. When refreshData has no rows, the
 * chart is taken out and an empty-data message is shown instead.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.HtmlSanitizerUtil;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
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
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.AxisTitle;
import org.moxieapps.gwt.highcharts.client.BaseChart;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.ChartTitle;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.Exporting;
import org.moxieapps.gwt.highcharts.client.Highcharts;
import org.moxieapps.gwt.highcharts.client.Lang;
import org.moxieapps.gwt.highcharts.client.Legend;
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
import org.moxieapps.gwt.highcharts.client.labels.XAxisLabels;
import org.moxieapps.gwt.highcharts.client.labels.YAxisLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * Holds the chart widget, the per-series metadata and the parsed rows, so updates can rebuild
 * points without rebuilding the whole gadget unless the series themselves change.
 */
public class GadgetScatterChart extends GadgetComponent implements HasGadgetIcon {
	/**
	 * Compared against the upper-cased position attribute of the legend element, so the XML value
	 * is matched case-insensitively.
	 */
	private static final String TOP_LEGEND_POSITION = "TOP";
	private static final String LEFT_LEGEND_POSITION = "LEFT";
	private static final String RIGHT_LEGEND_POSITION = "RIGHT";
	private static final String BOTTOM_LEGEND_POSITION = "BOTTOM";
	
	private static final String TITLE_FONT_SIZE = "1.3em";
	private static final String TV_TITLE_FONT_SIZE = "2.5em";
	/**
	 * Defaults used by getFontSize; a tamTexto attribute overrides both.
	 */
	private static final String FONT_SIZE = "1.0em";
	private static final String TV_FONT_SIZE = "1.8em";
	
	private static final Map<String, Series.Type> CHART_TYPES = new HashMap<String, Series.Type>();
	
	/**
	 * Group 1 is the column name without the "$" (for "Obra $cod", group 1 is "cod"); there is no
	 * global flag, so each exec finds the first remaining placeholder.
	 */
	private static final RegExp VARIAVEL_REGEX = RegExp.compile("\\$([0-9_\\w]+)", "i");
	/**
	 * Same pattern, but group 1 keeps the "$", so replacing it removes the whole placeholder from
	 * a legend name.
	 */
	private static final RegExp VARIAVEL_REGEX_PREFIX = RegExp.compile("(\\$[0-9_\\w]+)", "i");
	
	private String chartType;
	private boolean showLegend;
	/**
	 * Defaults kept when there is no legend element or its position matches none of the four keys.
	 */
	private Legend.Align legendAlign = Legend.Align.RIGHT;
	private Legend.Layout legendLayout = Legend.Layout.VERTICAL;
	private Legend.VerticalAlign legendVerticalAlign = Legend.VerticalAlign.TOP;
	
	/**
	 * Keyed by generated ids such as "idSerie0"; insertion order is the order the XML was read,
	 * and updateControls fills series in that order.
	 */
	private Map<String, ChartSerieMetadata> series;
	
	private Chart chart;
	
	private String[] categorys;
	
	/**
	 * Counter behind the generated series ids; it is not reset when dynamic series are rebuilt, so
	 * ids keep growing across rebuilds.
	 */
	private int indexSeries;
	
	/**
	 * Lets selectPoint tell a second click on the same point from a click on a new one.
	 */
	private Point lastSelectedPoint;
	
	private ChartLinearMetadata chartLinearMetadataHorizontal;
	private ChartLinearMetadata chartLinearMetadataVertical;
	
	/**
	 * Plot options shared by every series, carrying the point click handler.
	 */
	private SeriesPlotOptions chartSeriesPlotOptions;

	private HTML lblChartVazio;
	
	/**
	 * One JSON object per data row, mapping field names to string values; cleared and refilled on
	 * each update.
	 */
	private ArrayList<JSONObject> dataProvider;
	
	private FlowPanel panelChart;
	
	/**
	 * Docked as a 20px strip above the chart; onResize subtracts the same 20px from the chart
	 * height.
	 */
	private SimplePanel panelSlider;
		
	private DockLayoutPanel content;
	
	private HTML lblMax;
	private HTML lblMin;
	/**
	 * -1 means not stacked; each set element increments it, so the first set becomes stack 0.
	 */
	private int numStack = -1;
	private Button btnOpt;
	
	private String tamTexto;
	private int nroColuna;
	
	private boolean useNullValues;
	
	/**
	 * CSS position saved before the empty state forces RELATIVE, restored on the next update.
	 */
	private String lastPosition;

	/**
	 * Passed to every series as its line width: 2 draws lines between points, 0 leaves bare
	 * markers.
	 */
	private int lineSize;

	/**
	 * Set from the evoCard URL query parameter; when true the config button is neither created nor
	 * added.
	 */
	private boolean evoCard;
	
	public GadgetScatterChart(Element source) {
		super(source);
		
		dataProvider = new ArrayList<JSONObject>();
		
		this.lblChartVazio = new HTML("N\u00e3o foram encontradas informa\u00e7\u00f5es suficientes para montagem do gr\u00e1fico.");
		this.lblChartVazio.setStyleName("Dashboard-Gadget-Empty");
		
		content = new DockLayoutPanel(Style.Unit.PX);
		content.setWidth("100%");
		content.setHeight("100%");
		
		panelSlider = new SimplePanel();
		panelSlider.setWidth("100%");
		panelSlider.setHeight("100%");
		
		// DockLayoutPanel needs its center widget added last, so the north strip must be added
		// before panelChart.
		content.addNorth(panelSlider, 20);
		
		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");
		content.add(panelChart);

		series = new LinkedHashMap<String, ChartSerieMetadata>();
		
		this.chartType = source.getAttribute("type");
		
		if(source.hasAttribute("tamTexto")){
			this.tamTexto = source.getAttribute("tamTexto");
		}
	    
		// Example: position "left" with direction "h" first sets top/left, then the horizontal
		// check moves it to bottom/center, so a horizontal legend always ends at the bottom
		// center. TOP and LEFT give the same alignment.
		if (source.getElementsByTagName("legend").getLength() > 0) {
			this.showLegend = true;
			Element legendElem = (Element) source.getElementsByTagName("legend").item(0);
			String position = StringUtils.getNullAsEmpty(legendElem.getAttribute("position")).toUpperCase();
			String direction = StringUtils.getNullAsEmpty(legendElem.getAttribute("direction")).toUpperCase();
			this.legendLayout = "H".equalsIgnoreCase(direction) ? Legend.Layout.HORIZONTAL : Legend.Layout.VERTICAL;
			if (LEFT_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.LEFT;
			} else if (RIGHT_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.RIGHT;
			} else if (TOP_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.TOP;
				this.legendAlign = Legend.Align.LEFT;
			} else if (BOTTOM_LEGEND_POSITION.equals(position)) {
				this.legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				this.legendAlign = Legend.Align.CENTER;
			}
			if (legendLayout.equals(Legend.Layout.HORIZONTAL)){
				legendVerticalAlign = Legend.VerticalAlign.BOTTOM;
				legendAlign = Legend.Align.CENTER;
			}
		}
		
		// Only the presence of the element counts; its content is not read.
		if(source.getElementsByTagName("useNullValues").getLength() > 0){
			this.useNullValues = true;
		}
		if(source.getElementsByTagName("scatterLines").getLength() > 0){
			this.lineSize = 2;			
		}else {
			this.lineSize = 0;
		}
		if("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			this.evoCard = true;
		}
		
		// Must run after the fields above are set, because createChart and the series metadata
		// read the legend settings, chartType, tamTexto and lineSize.
		createChart();
		
		// Uses the same condition as updateControls when it adds btnOpt, so btnOpt is non-null
		// whenever it is added.
		if(!UserAgentUtils.isMobile() && !UserAgentUtils.isTV()&&!evoCard){
			createConfigButton();
		}

		// The chart itself is only placed into panelChart by the first update that has rows.
		this.setWidget(content);
	}
	
	
	private void createConfigButton() {
		boolean hasTitle;
    	boolean hasLegend;
    	
        hasTitle = XMLUtils.getFirstChild(source, "title") != null;
        
        hasLegend = XMLUtils.getFirstChild(source, "legend") != null;

        btnOpt = new GadgetConfigButton(this, hasTitle, true, hasLegend);
    }
	
	/**
	 * A "serie" node gives one unstacked series; a "set" node opens a new stack group whose
	 * children become series in reverse order. Nodes with other names, such as whitespace text,
	 * are ignored.
	 */
	private void processSerie(Node serieElem) {
		String name = serieElem.getNodeName();
		
		if ("serie".equals(name)) {
			buildSerie((Element) serieElem);
		}
		else if ("set".equals(name)) {
			NodeList series = serieElem.getChildNodes();
			this.numStack++;
			for (int i = series.getLength() - 1; i >= 0; i--) {
				buildSerie((Element) series.item(i), this.numStack);
			}
		}
	}
	
	private void buildSerie(Element serieElem) {
		this.buildSerie(serieElem, -1);
	}

	/**
	 * Building the metadata also creates the Highcharts series and adds it to the chart, so the
	 * map and the chart gain entries together.
	 */
	private void buildSerie(Element serieElem, int numStack) {
		ChartSerieMetadata chartSerieMetadata = new ChartSerieMetadata(serieElem, numStack);
		series.put(chartSerieMetadata.idSerie, chartSerieMetadata);
	}
	
	@Override
	protected void updateControls() {
		if (this.refreshData != null) {
			
			// With dynamic series, the refresh XML becomes the new source: stack numbering
			// restarts, the old series and chart widget are dropped and a new chart is built from
			// the new definitions.
			if (this.refreshData.hasAttribute("dynamic-series") && "true".equalsIgnoreCase(this.refreshData.getAttribute("dynamic-series"))) {
				
				source = refreshData;
				
				numStack = -1;
				series.clear();
				loadMetadata();

				chart.removeFromParent();
				
				createChart();
			}

			// Requires a data-provider child; rows are all its row descendants.
			NodeList rows = XMLUtils.getFirstChild(this.refreshData, "data-provider").getElementsByTagName("row");
			dataProvider.clear();
			
			//Remover pontos existentes
			removePoints();
			
			if(lastPosition != null){
				getElement().getStyle().setProperty("position", lastPosition);
			}
			
			if(rows.getLength() > 0){
				// Every child node of a row is cast to an Element and stored by its node name, so
				// values are kept as strings and parsed later.
				for (int i = 0; i < rows.getLength(); i++) {
					NodeList fields = rows.item(i).getChildNodes();
					JSONObject userData = new JSONObject();
					for (int j = 0; j < fields.getLength(); j++) {
						Element field = (Element) fields.item(j);
						userData.put(field.getNodeName(), new JSONString(XMLUtils.getNodeValue(field)));
					}
					dataProvider.add(userData);
				}
	
				// Every series gets a point for every row; series differ only in which columns
				// they read. Example: row {a:"3", b:""} with xField a and yField b turns the empty
				// b into null before NumberUtils.getDoubleOrZero, giving x 3.
				for (ChartSerieMetadata serieMetadata : series.values()) {
					
					Point[] points = new Point[dataProvider.size()];
					
					for (int i = 0; i < dataProvider.size(); i++) {
						JSONObject userData = dataProvider.get(i);
						JSONObject userDataClone = new JSONObject();
						for (String key : userData.keySet()) {
							userDataClone.put(key, userData.get(key));
						}
						// The clone keeps the shared row untouched while tagging the point with
						// the series it belongs to.
						userDataClone.put("idSerie", new JSONString(serieMetadata.idSerie));
						double xField = NumberUtils.getDoubleOrZero(StringUtils.getEmptyAsNull(userData.get(serieMetadata.xField).isString().stringValue()));
						double yField = NumberUtils.getDoubleOrZero(StringUtils.getEmptyAsNull(userData.get(serieMetadata.yField).isString().stringValue()));
						Point point = new Point(xField, yField);
						point.setUserData(userDataClone);
						// The data label formatter returns the point name, so enabled labels show
						// empty text.
						point.setName("");
						points[i] = point;
					}
					// Passing false skips a redraw per series; a single redraw follows once all
					// series are filled.
					serieMetadata.serie.setPoints(points, false);
				}
				
				// Only the first update with data places the chart and config button into the
				// panel.
				if (!chart.isAttached()) {
					panelChart.add(chart);
					if(!UserAgentUtils.isMobile() && !UserAgentUtils.isTV()&&!evoCard){
						panelChart.add(btnOpt);
					}
					this.setWidget(content); 
				}
				
				// The title is written after the chart is attached and redrawn, because
				// updateChartTitle writes to the native chart's title.
				chart.redraw();
				updateChartTitle();
				
			} else {
				// Empty branch: the current position is stored so the next update with data can
				// restore it after RELATIVE is forced here.
				lastPosition = getElement().getStyle().getPosition();
				
				//retirando o gráfico
				clear();
				getElement().getStyle().setPosition(Style.Position.RELATIVE);
				
				setWidget(this.lblChartVazio);
			}
		}
	}
	
	/**
	 * The title appears only when showTitle is set and refreshData has a title; otherwise null is
	 * written, which clears it.
	 */
	@Override
	public void updateChartTitle() {
		String titleText = null;
		if (this.showTitle && XMLUtils.hasChild(this.refreshData, "title")) {
			titleText = XMLUtils.getNodeValue(XMLUtils.getFirstChild(this.refreshData, "title"));
		}
		this.chart.setChartTitleText(titleText);
		this.setChartTitle(chart.getNativeChart(), titleText);
	}
	
	/**
	 * Changes the text of the rendered title element and shows it, so the title updates without
	 * re-rendering the chart.
	 */
	private native void setChartTitle(JavaScriptObject nativeChart, String titleText) /*-{
		nativeChart.title.attr({text: titleText});
		nativeChart.title.show();
	}-*/;
	
	/**
	 * Each point is removed with redraw and animation off; the following redraw in updateControls
	 * repaints once.
	 */
	private void removePoints() {	
		//Remover pontos existentes
		for(int i=0; i < chart.getSeries().length; i++) {
			
			Point[] points = chart.getSeries()[i].getPoints();
			for( int j = 0; j< points.length; j++) {
				points[j].remove(false, false);
			}
		}
	}
	
	private void createChart() {
		ChartTitle chartTitle = new ChartTitle();
		chartTitle.setOption("color", "#3E576F");
		chartTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		
		// Highcharts.setOptions sets global options, so these language texts apply to every chart
		// on the page.
		Highcharts.setOptions(new Highcharts.Options()
	      .setLang(new Lang()
	           .setResetZoom("Resetar zoom")));
		
		// Reflow is off, so sizing follows onResize; a top-aligned legend is shifted 55px down,
		// any other one stays at 0.
		chart = new Chart()
		.setChartTitle(chartTitle)
		.setType(Series.Type.SCATTER)
		.setZoomType(BaseChart.ZoomType.X_AND_Y)
		.setReflow(false)
		.setAnimation(!UserAgentUtils.isMobile())
		.setPersistent(true)
		.setCredits(new Credits().setEnabled(false))
		.setWidth100().setHeight100()
		.setMarginRight(50)
		.setMarginTop(35)
		.setLegend(new Legend().setY(
				legendVerticalAlign.equals(Legend.VerticalAlign.TOP) ? 55 : 0
				).setLayout(legendLayout)
				.setAlign(this.legendAlign)
				.setVerticalAlign(this.legendVerticalAlign)
				.setBackgroundColor("#FFFFFF")				
				.setShadow(true))
	    .setToolTip(new ToolTip().setUseHTML(true).setFormatter(new ToolTipFormatter() {
			// Finds the series through the idSerie on the point, fills the display-name
			// placeholders with formatted, escaped row values, then adds labelled x and y lines.
			// Example: "Obra $cod" with cod "A<1>" gives "Obra A&lt;1&gt;"; if the row has no cod
			// field the lookup throws and the placeholder becomes the bare name "cod".
			@Override
			public String format(ToolTipData toolTipData) {
				ChartSerieMetadata serie = series.get(toolTipData.getPoint().getUserData().get("idSerie").isString().stringValue());
				StringBuffer dataTip = new StringBuffer();
				if (!StringUtils.isEmpty(serie.displayName)) {
					String strDisplayName = serie.displayName;
					MatchResult match = VARIAVEL_REGEX.exec(strDisplayName);
					while (match != null) {
						String columnName = match.getGroup(1);
						String columnValue = match.getGroup(1);
						try {
							columnValue = getFormatedValue(columnName, toolTipData.getPoint().getUserData().get(columnName).isString().stringValue());
							columnValue = getStringIgnoreMaiorMenor(columnValue);
						} catch (Exception e) {
							// buscando campos inválidos irá gerar exceção pois não terá mais no JSON
						}
						strDisplayName = strDisplayName.replace(match.getGroup(0), columnValue);
						match = VARIAVEL_REGEX.exec(strDisplayName);
					}
					dataTip.append("<b>").append(strDisplayName).append("</b>");
				}

					// metadata holds the column labels; both values go through the same
					// format-and-escape steps as the placeholders.
					dataTip.append("<br><b>").append(metadata.get(serie.xField).label).append("</b>: ").append(getStringIgnoreMaiorMenor(getFormatedValue(serie.xField, toolTipData.getPoint().getUserData().get(serie.xField).isString().stringValue()))).append("<br>");
					dataTip.append("<b>").append(metadata.get(serie.yField).label).append("</b>: ").append(getStringIgnoreMaiorMenor(getFormatedValue(serie.yField, toolTipData.getPoint().getUserData().get(serie.yField).isString().stringValue()))).append("<br>");
				
				return dataTip.toString();
			}
		}).setFollowPointer(true));
		
		/*
		 *  Desabilitando as opções de exporting 
		 */
		Exporting exporting = new Exporting();
		// Exporting options are set one by one, then turned off as a whole before being attached
		// to the chart.
		exporting.setOption("/buttons/exportButton/enabled", false);
		// mudando posicao do print
		exporting.setOption("/buttons/printButton/x", -10);

		exporting.setEnabled(false);
		exporting.setWidth(2000);
		chart.setExporting(exporting);
		chart.setHeight(30000);
		
		// A second global options object adding the reset-zoom title; like the first, it affects
		// all charts.
		Highcharts.Options opt = new Highcharts.Options();
		opt.setOption("/lang/resetZoom", "Resetar zoom");
		opt.setOption("/lang/resetZoomTitle", "Restaurar vis\u00e3o inicial");

		Highcharts.setOptions(opt);
		
		// Every point click goes through selectPoint, whose return value is handed back to
		// Highcharts.
		chartSeriesPlotOptions = new SeriesPlotOptions()
			.setPointClickEventHandler(new PointClickEventHandler() {
				public boolean onClick(PointClickEvent pointClickEvent) {
					return selectPoint(pointClickEvent.getPoint());
				}
			});
		
		//Processar series
		if (XMLUtils.hasChild(source, "series")) {
			// Each child node goes through processSerie, which skips anything that is not a serie
			// or set node.
			Element seriesElem = XMLUtils.getFirstChild(source, "series");
			for (int i = 0; i < seriesElem.getChildNodes().getLength(); i++) {
				this.processSerie(seriesElem.getChildNodes().item(i));
			}
		}
		
		// A missing axis element is replaced by a synthetic one with an empty linear child, so
		// ChartLinearMetadata always finds its linear node.
		if (XMLUtils.hasChild(source, "vertical-axis")) {
			buildAxis(XMLUtils.getFirstChild(source, "vertical-axis"), true);
		} else {
			buildAxis(createEmptyAxis("vertical-axis"), true);
		}
		
		if (XMLUtils.hasChild(source, "horizontal-axis")) {
			buildAxis(XMLUtils.getFirstChild(source, "horizontal-axis"), false);
		} else {
			buildAxis(createEmptyAxis("horizontal-axis"), false);
		}
		
		//Opções do grafico
		chartSeriesPlotOptions.setOption("turboThreshold", 10000);
		
		//Axis y title
		AxisTitle ayTitle = new AxisTitle();
		// Both axis metadata fields are set by the buildAxis calls above, so they are non-null
		// here.
		ayTitle.setText(chartLinearMetadataVertical.title);
		ayTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		chart.getYAxis().setAxisTitle(ayTitle);

		//Axis x title
		AxisTitle axTitle = new AxisTitle();
		axTitle.setText(chartLinearMetadataHorizontal.title);
		axTitle.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		chart.getXAxis().setAxisTitle(axTitle);
		
		// Axis y label
		YAxisLabels ayLabels = new YAxisLabels();
		ayLabels.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		
		// Axis x label
		XAxisLabels axLabels = new XAxisLabels();
		axLabels.setStyle(new org.moxieapps.gwt.highcharts.client.Style().setFontSize(getFontSize()));
		
		chart.getYAxis().setLabels(ayLabels);
		chart.getXAxis().setLabels(axLabels);

		// não permite mostrar decimais nos rótulos do eixo x
		chart.getXAxis().setAllowDecimals(false);
		
		// Applied after all series and axes are built, so every series inherits the click handler.
		chart.setSeriesPlotOptions(chartSeriesPlotOptions);
		
		// Registra evento de onAttach
        chart.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// Apply legend style
				if (event.isAttached() && showLegend) {
					updateChartLegend();
				}
			}
		});
	}
	
	/**
	 * Keeps only the title and mask of the axis; the chart axes themselves are configured in
	 * createChart.
	 */
	private void buildAxis(Element axisElem, boolean isVerticalAxis) {
		if(isVerticalAxis){
			chartLinearMetadataVertical = new ChartLinearMetadata(axisElem);
		}else{
			chartLinearMetadataHorizontal = new ChartLinearMetadata(axisElem);
		}
	}
		
	/**
	 * Builds the element in a new standalone document, containing only an empty linear child.
	 */
	private Element createEmptyAxis(String axisElem) {
		Document doc = XMLParser.createDocument();
		Element elem = doc.createElement(axisElem);
		elem.appendChild(doc.createElement("linear"));

		return elem;
	}
	
	/**
	 * Reads title and mask from the linear child of an axis element; absent children give whatever
	 * XMLUtils.getNodeValue returns for them.
	 */
	private class ChartLinearMetadata {
		public String title;
		public String mask;
		
		public ChartLinearMetadata(Element source) {
			Element linearElem = XMLUtils.getFirstChild(source, "linear");
			
			title = XMLUtils.getNodeValue(XMLUtils.getFirstChild(linearElem, "title"));
			mask = XMLUtils.getNodeValue(XMLUtils.getFirstChild(linearElem, "mask"));
		}
	}
	
	/**
	 * tamTexto is taken as a pixel count, so "14" gives "14px" and overrides the TV and default
	 * sizes.
	 */
	private String getFontSize() {
		String fontSize = UserAgentUtils.isTV() ? TV_FONT_SIZE : FONT_SIZE;
		if(tamTexto != null){
			fontSize = tamTexto + "px";
		}
		return fontSize;
	}
	
	/**
	 * Example on desktop for a series with both on-click and refresh-details: clicking A
	 * dispatches a change event, clicking A again dispatches a click event, and clicking B
	 * dispatches a change again. On mobile a first tap only selects the point; a second tap on it
	 * dispatches. Always returns true.
	 */
	private boolean selectPoint(Point selectedPoint) {
		boolean samePoint = (lastSelectedPoint != null) ? selectedPoint.getNativePoint().equals(
				lastSelectedPoint.getNativePoint()) : false;
		this.lastSelectedPoint = selectedPoint;
		
		String idSerie = selectedPoint.getUserData().get("idSerie").isString().stringValue();
		ChartSerieMetadata serieFieldMetadata = this.series.get(idSerie);
		
		if (UserAgentUtils.isMobile() && !samePoint) {
			return true;
		}
		
		if((serieFieldMetadata.onClick != null) && (serieFieldMetadata.refreshDetail != null)) {
			if(samePoint) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
			} else {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
			}
		} else {
			// Without both handlers, priority is on-click, then on-click-launcher, then
			// refresh-details.
			if (serieFieldMetadata.onClick != null) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClick, GadgetClickEvent.TYPE);
			} else if (serieFieldMetadata.onClickLauncher != null) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.onClickLauncher, GadgetClickLauncherEvent.TYPE);
			} else if (serieFieldMetadata.refreshDetail != null) {
				dispatchEvent(selectedPoint.getUserData(), serieFieldMetadata.refreshDetail, GadgetChangeEvent.TYPE);
			}
		}
		
		return true;
	}

	/**
	 * Remove da string '<' e '>' e subtitui pelos caracteres de entidade HTML.
	 * 
	 * @param name
	 * @return string com os caracteres de entidade HTML
	 */
	private String getStringIgnoreMaiorMenor(String name){
		// A null value is returned as is.
		if(name != null){
			name = name.replace("<", "&lt;");
			name = name.replace(">", "&gt;");
		}
		return name;
	}
	
	/**
	 * Parses one series definition and creates its Highcharts series, so each instance owns
	 * exactly one chart series.
	 */
	private class ChartSerieMetadata {
		public String idSerie;
		public String xField;
		public String yField;
		public String displayName;
		public String color;
		public Series serie;
		public String type;
		public boolean showLabelTip;
		public Element refreshDetail;
		public Element onClickLauncher;
		public Element onClick;
		
		public ChartSerieMetadata(Element source, int numStack) {
			// The "$" is stripped so "$valor" becomes the row key "valor" used in updateControls
			// and the tooltip.
			xField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "xField")).replace("$", "");
			yField = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "yField")).replace("$", "");
			displayName = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "display"));
			
			if (displayName != null) {
				// The display name is sanitized once here, before both the tooltip and the legend
				// use it.
				displayName = HtmlSanitizerUtil.sanitizeHtml(displayName).asString();
			}
			
			// Any value other than "false", including no attribute, enables the label tip.
			showLabelTip = !"false".equals(source.getAttribute("show-tip"));
			type = source.getAttribute("type");
			
			// Keeps the series type only when it is "line" or equals the gadget type; anything
			// else falls back to the gadget type.
			if (!"line".equals(type) && !chartType.equals(type)) type = chartType;
			
			if (XMLUtils.hasChild(source, "color")) {
				color = XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "color"));
				// The configured color is converted with alpha 0.5.
				color = StringUtils.toHexRgbaColor(color, 0.5);
			}
			
			if(XMLUtils.hasChild(source, "refresh-details")) {
				refreshDetail = XMLUtils.getFirstChild(source, "refresh-details");
			}
			
			if (XMLUtils.hasChild(source, "on-click-launcher")) {
				onClickLauncher = XMLUtils.getFirstChild(source, "on-click-launcher");
			}

			if (XMLUtils.hasChild(source, "on-click")) {
				onClick = XMLUtils.getFirstChild(source, "on-click");
			}
			
			//Criando nome da serie, retirando as variaveis pra nao ter campo identificador na legenda
			String strDisplayName = displayName;
			MatchResult match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
			while (match != null) {
				strDisplayName = strDisplayName.replace(match.getGroup(1), "");
				match = VARIAVEL_REGEX_PREFIX.exec(strDisplayName);
			}
			
			// The id comes from the shared counter and must be unique, since it keys the series
			// map and is copied into every point.
			serie = chart.createSeries();		
			serie.setName(strDisplayName);
			this.idSerie = "idSerie"+indexSeries;
			indexSeries++;			
			
			chart.addSeries(serie);
			
	        // Labels are enabled only for unstacked series with the tip enabled.
	        DataLabels dataLabels = new DataLabels().setStyle(new org.moxieapps.gwt.highcharts.client.Style().setColor("#333"))
	        		// verificar se irá exibir ou não o label
	        		.setEnabled(numStack <= -1 && showLabelTip)
	        		.setFormatter(new DataLabelsFormatter() {
						
						@Override
						public String format(DataLabelsData dataLabelsData) {
							return dataLabelsData.getPointName();
						}
					});	        
	        PlotOptions plotOptions = null;
	        serie.setType(Series.Type.SCATTER);
					plotOptions = (new ScatterPlotOptions()
					.setStickyTracking(false)
					.setColor(color)
					.setShowInLegend(showLegend)
					.setAnimation(true)
					.setDataLabels(dataLabels)
					.setLineWidth(lineSize)
					.setMarker(new Marker().setRadius(6)));
	        
	        // Stacked series share their set's stack number with normal stacking.
	        if(numStack > -1) {
	        	serie.setStack(numStack);
				plotOptions.setStacking(PlotOptions.Stacking.NORMAL);
	        }
	        
	        serie.setPlotOptions(plotOptions);
		}
	}

	@Override
	public void printChart() {
		chart.print();
	}

	@Override
	public Widget getGadgetIcon() {
		// The icon depends on the gadget's type attribute, not on the series types.
		return this.getGadgetIcon(this.chartType);
	}


	@Override
	public void onResize() {
		if (this.chart != null) {
			// Height is reduced by the 20px slider strip; the resize is animated except on mobile.
			chart.setSize(
					getOffsetWidth(),
					getOffsetHeight()-20,
					!(UserAgentUtils.isMobile()));
			// Uses the inherited showLegend flag, not the field set from the legend element, and
			// re-applies the hidden legend after each resize.
			if(!super.showLegend) {
				updateChartLegend(chart.getNativeChart(), super.showLegend, false);
			}
		}
	}

	@Override
	public void updateChartLegend() {
		// Also passes the inherited flag, so the legend element alone does not decide visibility
		// here.
		super.updateChartLegend(chart.getNativeChart(), super.showLegend);
	}
	
}
