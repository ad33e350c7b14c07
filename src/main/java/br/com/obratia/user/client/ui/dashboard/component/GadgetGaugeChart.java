/*
 * Shows one numeric value as a Highcharts gauge inside a dashboard gadget, configured from the
 * gadget's XML element. The constructor reads the scale limits, the field used for formatting, the
 * tick flag and the alert color bands into fields, then builds the panels. onLoad creates the
 * chart once and marks the gadget loaded, and updateControls moves the dial only when refreshData
 * is set and loading has happened. Native methods wrap the chart object for printing, resizing,
 * retitling and value updates. The chart calls back into getFormatedValue for its labels and into
 * onClick when the gadget has an action.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;

public class GadgetGaugeChart extends GadgetComponent implements HasGadgetIcon {
	
	private FlowPanel panelChart;
	private FlowPanel chartWidget;
	
	/**
	 * Highcharts instance returned by createChart; null until the first onLoad, which is why
	 * onResize checks it and updateControls waits for isLoaded.
	 */
	private JavaScriptObject chart;
	/**
	 * One band per pair of adjacent alert values, filled in the constructor and handed to the
	 * chart's yAxis in onLoad.
	 */
	private JSONArray plotBands;
	private int min;
	private int max;
	private boolean showTicks;
	private boolean hasClick;

	private double value;
	private String fieldName;
	private Button btnPrint;

	/**
	 * Set only after onLoad has created the chart, so updateControls never calls setValue on a
	 * null chart.
	 */
	private boolean isLoaded;

	/**
	 * Font size in pixels for labels, kept as text and parsed with Integer.parseInt in onLoad;
	 * defaults to "12" when the attribute is absent.
	 */
	private String tamTexto;

	private String uiID;

	private OptionButton btnOpt;

	private boolean evoCard;

	public GadgetGaugeChart(Element source) {
		super(source);

		setWidth("100%");
		setHeight("100%");
		getElement().getStyle().setPosition(Style.Position.RELATIVE);
		
		uiID = StringUtils.generateUID();

		chartWidget = new FlowPanel();
		chartWidget.setWidth("100%");
		chartWidget.setHeight("100%");

		panelChart = new FlowPanel();
		panelChart.setWidth("100%");
		panelChart.setHeight("100%");
		panelChart.add(chartWidget);

		// An evoCard=true query parameter (any case) suppresses the config button below.
		if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			evoCard = true;
		}
		
		if (!UserAgentUtils.isMobile() && !evoCard) {
			createConfigButton();
		}

		tamTexto = source.hasAttribute("tamTexto") ? source.getAttribute("tamTexto") : "12";
		
		// Integer.valueOf throws NumberFormatException when the min-value or max-value text is not
		// an integer, so the gadget is not built.
		min = Integer.valueOf(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "min-value")));
		max = Integer.valueOf(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "max-value")));

		fieldName = ((Element) XMLUtils.getFirstChild(XMLUtils.getFirstChild(source, "metadata"), "field"))
				.getAttribute("name");

		showTicks = Boolean.valueOf(XMLUtils.getNodeValue(XMLUtils.getFirstChild(source, "show-ticks")));

		plotBands = new JSONArray();
		if (XMLUtils.hasChild(source, "alert-colors")) {
			Element alerts = XMLUtils.getFirstChild(source, "alert-colors");

			// Example: values "0,50,100" with colors "red,yellow,green" give bands 0–50 in the
			// first color and 50–100 in the second; colors past the count of values minus one are
			// not used.
			String[] alertValues = alerts.getAttribute("values").split(",");
			String[] alertColors = alerts.getAttribute("colors").split(",");

			for (int i = 1; i < alertValues.length; i++) {
				JSONObject band = new JSONObject();
				band.put("from", new JSONNumber(Double.valueOf(alertValues[i - 1])));
				band.put("to", new JSONNumber(Double.valueOf(alertValues[i])));
				band.put("color", new JSONString(StringUtils.toHexRgbColor(alertColors[i - 1])));

				plotBands.set(i - 1, band);
			}
		}

		// Only the presence of an action element matters here; onClick decides which event to
		// fire.
		if (XMLUtils.hasChild(source, "action")) {
			hasClick = true;
		}
		
		setWidget(panelChart);
	}

	private void createConfigButton() {
		boolean hasTitle = XMLUtils.getFirstChild(source,"title")!= null;
		btnOpt = new GadgetConfigButton(this, hasTitle);
	}

	private native void printChart(JavaScriptObject chart) /*-{
		chart.print();
	}-*/;

	/**
	 * Checks the three action kinds in a fixed order and fires only the first one present, so
	 * on-click wins over on-click-launcher, which wins over refresh-details.
	 */
	public void onClick() {
		if (XMLUtils.hasChild(source, "action")) {
			Element action = (Element) XMLUtils.getFirstChild(source, "action");

			if (XMLUtils.hasChild(action, "on-click")) {
				fireEvent(new GadgetClickEvent(XMLUtils.getFirstChild(action, "on-click")));
			} else if (XMLUtils.hasChild(action, "on-click-launcher")) {
				fireEvent(new GadgetClickLauncherEvent(XMLUtils.getFirstChild(action, "on-click-launcher")));
			}else if(XMLUtils.hasChild(action, "refresh-details")){
				fireEvent(new GadgetChangeEvent(XMLUtils.getFirstChild(action, "refresh-details"), getId()));
			}
		}
	}

	/**
	 * @see br.com.obratia.user.client.ui.dashboard.component.GadgetComponent#onLoad()
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		// The null check keeps the chart from being built again when the widget is detached and
		// reattached; the id must be set first because createChart finds the element with a jQuery
		// '#id' selector.
		if (chart == null) {
			chartWidget.getElement().setId(uiID);
			// Export is always passed as disabled, and the font size from tamTexto is applied to
			// both the data label and the axis labels.
			chart = createChart(this, uiID, plotBands.getJavaScriptObject(), min, max, hasClick, false,Integer.parseInt(tamTexto));
			if(btnOpt!=null){
				panelChart.add(btnOpt);
			}
		}
		// Runs on every load, including reattachment, so a pending refreshData is applied right
		// away.
		isLoaded = true;
		updateControls();
	}

	/**
	 * Builds the chart through the jQuery Highcharts plugin and then calls highcharts() again
	 * without arguments to get the instance. The gauge starts at 0.0, sweeps from -150 to 150
	 * degrees, ticks every 5 units, and formats its tooltip and data label through
	 * getFormatedValue.
	 */
	private native JavaScriptObject createChart(GadgetGaugeChart gadget, String elementId, JavaScriptObject plotBands, int min,
			int max, boolean hasClick, boolean enableExport,int fontSize) /*-{
		var chart = $wnd
				.$('#' + elementId)
				.highcharts(
						{
							exporting : {
								enabled : enableExport,
								allowHTML: true, 
								buttons: { 
									contextButton: { 
									menuItems: null, 
										onclick: function () { 
												this.exportChart();
										} 
									} 
								} 
							},
							chart : {
								type : 'gauge',
								plotBackgroundColor : null,
								plotBackgroundImage : null,
								plotBorderWidth : 0,
								plotShadow : false,
								backgroundColor: 'rgba(255,255,255,0)',
							},

							title : {
								text : '',
								style : {
								'color': '#000',
									'font': 'bold 16px Arial, Helvetica, sans-serif'
								}
							},

							pane : {
								startAngle : -150,
								endAngle : 150,
								background : [ {
									backgroundColor : '#FFF',
									borderWidth : 0,
									outerRadius : '109%',
									innerRadius : '103%'
								} ]
							},

							tooltip : {
								formatter : function() {
									var value = gadget.@br.com.obratia.user.client.ui.dashboard.component.GadgetGaugeChart::getFormatedValue(D)(this.point.y);
										return value;
								}
							},
							series : [ {
								dataLabels : {
									enabled : true,
									color: '#000',
									formatter: function (){
										var value = gadget.@br.com.obratia.user.client.ui.dashboard.component.GadgetGaugeChart::getFormatedValue(D)(this.point.y);
										return '<span style="font-size:'+fontSize+'px;">'+value+'</span>';
									} ,
									useHTML: true
								},
								minPadding : '0.1',
								maxPadding : '0.1',
								tooltip : {
									valueSuffix: ''
								},

								id : elementId + '_series',
								name : '',
								data : [ 0.0 ],
								dial : {
									radius : '90%',
									borderColor : '#a6acaf',
									borderWidth : 1,
									baseLength : '100%',
									baseWidth : 25,
									rearLength : 5
								},

							} ],
							yAxis : {
								tickWidth : 0,
								min : min,
								max : max,
								lineWidth : 1,
								tickInterval : 5,

								plotBands : plotBands,
								labels : {
									distance : 15,
									padding : 0,
									style : {
										fontSize : fontSize + 'px',
									},
								},
								title : {
									text : ''
								}
							},
							xAxis : [ {
								visible : false
							}, {
								visible : false
							} ],
							plotOptions : {
								gauge : {
									dataLabels : {
										padding : 2,
										borderWidth : 0,
										shadow : false,
									},
									dial : {
									},
									borderWidth : 0,
								},
								series : {
									point : {
										events : {
											legendItemClick : function() {
												this.select(false);
											}
										}
									},
									cursor : hasClick ? 'pointer' : '',
									events : {
										click : function(event) {
											if (hasClick) {
												gadget.@br.com.obratia.user.client.ui.dashboard.component.GadgetGaugeChart::onClick()();
											}
										}
									},
								}
							},

						});

		return $wnd.$('#' + elementId).highcharts();
	}-*/;

	@Override
	protected void updateControls() {
		if (refreshData != null && isLoaded) {
			// Replaces source with the refreshed XML, so later reads such as the action lookup in
			// onClick use the new document.
			source = refreshData;
			
			String sValue = XMLUtils.getNodeValue(XMLUtils.getFirstChild(refreshData, "value"));
			
			// An amount in parentheses with no minus sign is read as negative: the currency sign,
			// percent sign, parentheses and dots are stripped, and the parsed number is negated
			// and reformatted before the common stripping below.
			if(sValue.contains("(") && sValue.contains(")") && !sValue.contains("-")) {
				sValue = NumberUtils.getFloatFormat(NumberUtils.getDouble(sValue.replace("R$", "")
						.replace("%", "").replace("(", "").replace(")", "")
						.replace(".", "").trim()) * -1);
			}
			// Dots are removed as thousands separators, so the remaining text is expected to use
			// the locale's decimal separator when parsed below.
			sValue = sValue.replace("R$", "").replace("%", "").replace("(", "").replace(")", "").replace(".", "").trim();

			// A minus sign anywhere is dropped and the number negated, so the parse below receives
			// the value NumberUtils formats for a negative number.
			if(sValue.contains("-")) {
				sValue = NumberUtils.getFloatFormat(NumberUtils.getDouble(sValue.replace("-", "")) * -1);
			}
			// If the text cannot be parsed, the dial is moved to 0 rather than kept at its old
			// value.
			try {
				value = NumberFormat.getDecimalFormat().parse(sValue);
			} catch (NumberFormatException e) {
				value = 0;
			}
			updateChartTitle();
			setValue(chart, value);
		}

	}

	@Override
	public void updateChartTitle(){
		String titulo = null;
		if (showTitle) {
			// The title is read from refreshData only when showTitle is on; otherwise null is
			// passed to setTitle.
			if(this.refreshData.getElementsByTagName("title").getLength()>0){
				Element title = (Element) this.refreshData.getElementsByTagName("title").item(0);
				titulo = XMLUtils.getNodeValue(title);
			}
		}
		setTitle(chart, titulo);
	}
	
	@Override
	public void printChart() {
		printChart(chart);
	}

	/**
	 * Called from the chart's JavaScript formatters with the point's y value, and formats it
	 * through the rules of the configured field.
	 */
	public String getFormatedValue(double value) {
		return getFormatedValue(fieldName, String.valueOf(value));
	}

	@Override
	public void onResize() {
		// Resizes are ignored until onLoad has created the chart; the chart is then sized to the
		// panel and reflowed.
		if (chart != null) {
			setSizeToMatchContainer(chart, panelChart.getOffsetWidth(), panelChart.getOffsetHeight(),
					!UserAgentUtils.isMobile());
			render(chart);
		}
	}

	private native void setSizeToMatchContainer(JavaScriptObject chart, int width, int height, boolean responsive)/*-{
		chart.setSize(width, height, responsive);
	}-*/;
	
	private native void setTitle(JavaScriptObject chart, String title)/*-{
		chart.setTitle({text: title});
	}-*/;
	

	private native void setValue(JavaScriptObject chart, double value)/*-{
		chart.series[0].data[0].update(value);
	}-*/;
	
	private native void render(JavaScriptObject chart)/*-{
		chart.reflow();
	}-*/;

	@Override
	public Widget getGadgetIcon() {
		return getGadgetIcon("gauge");
	}
}
