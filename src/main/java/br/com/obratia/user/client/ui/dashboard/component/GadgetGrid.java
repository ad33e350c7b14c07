/*
 * Builds a dashboard gadget that shows rows from XML in a virtualized data grid, under a title bar
 * with action, statistics, configuration, print and row-count controls. The constructor reads the
 * gadget's field metadata to define the columns, choosing per field type between a colored circle
 * widget, a plain column and a formatted column with optional footer aggregates. Each call to
 * updateControls parses refreshData for the title, the rows, per-row formatter rules and color
 * classes, then loads them into the grid and the counter. Row selection, clicks and double-clicks
 * dispatch events described by child elements of refreshData. Footer totals for sum, average, min,
 * max and formulas come from an anonymous aggregator, which treats type H values as hours in HMM
 * form.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import static com.google.gwt.dom.client.Style.Unit.PX;

import br.com.obratia.user.client.events.GadgetChangeEvent;
import br.com.obratia.user.client.events.GadgetClickEvent;
import br.com.obratia.user.client.events.GadgetClickLauncherEvent;
import br.com.obratia.user.client.ui.GridActions;
import br.com.obratia.user.client.ui.GridConfig;
import br.com.obratia.user.client.ui.GridPrinterJs;
import br.com.obratia.user.client.ui.IGenericData;
import br.com.obratia.user.client.ui.IconButton;
import br.com.obratia.user.client.ui.JsGenericData;
import br.com.obratia.user.client.ui.JsObject;
import br.com.obratia.user.client.ui.RowsCounterJs;
import br.com.obratia.user.client.ui.StatisticsPopup;
import br.com.obratia.user.client.ui.VirtualColumn;
import br.com.obratia.user.client.ui.VirtualDataGrid;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.dashboard.NavigationData;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Componente de grade.
 */
public class GadgetGrid extends GadgetComponent implements HasGadgetIcon
{
	/**
	 * Grid font size in pixels outside TV mode; getFontSize truncates it to an int.
	 */
	private static final double NORMAL_FONT_SIZE = 12.0;

	/**
	 * Grid font size in pixels when UserAgentUtils reports a TV, unless tamTexto overrides it.
	 */
	private static final double TV_FONT_SIZE = 32.0;

	/**
	 * Fill and border color for a circle cell whose value is null or empty.
	 */
	private static final String COR_PADRAO_FAROL = "#C3C3C3";

	/**
	 * Prefix of the background classes built in updateControls: the prefix plus the color without
	 * "#", so "#00FF00" becomes "bk-00FF00".
	 */
	private static final String BG_PREFIX = "bk-";

	/**
	 * Prefix of the text color classes, built the same way as BG_PREFIX, so "#000000" becomes
	 * "fg-000000".
	 */
	private static final String COLOR_PREFIX = "fg-";

	/**
	 * Matches each run of operator characters in a formula, in order. The regex is static and
	 * global, so exec resumes from lastIndex, and looping until exec returns null resets it for
	 * the next call.
	 */
	private static final RegExp REGEX_OPERADOR = RegExp.compile("([*|/|+|-]+)", "g");

	/**
	 * Each match is either a run of letters from the class followed by "($" and a column name
	 * (group 1), or a bare digit run (group 2). For example, "SUM($QTD)*2" yields "SUM($QTD" with
	 * group 1 "QTD", then "2" with group 2 "2".
	 */
	private static final RegExp REGEX_AGGREGATOR = RegExp.compile(
			"[SUM|AVG|MIN|MAX]+\\(\\$([0-9_\\w]+)|([0-9]+)", "gim");

	private GridPrinterJs printer;

	private RowsCounterJs contador;

	private VirtualDataGrid dataGrid;

	private VirtualDataGrid.CellRenderer cellRenderer;

	private HTML title;

	private VBox content;

	/**
	 * Raw text size attribute from the source XML, or null when absent. getFontSize parses it on
	 * every call.
	 */
	private String tamTexto;

	/**
	 * Read from the "multiplaSelecao" attribute, where only "S" enables it; defaults to false when
	 * the attribute is missing.
	 */
	private boolean permiteMultiplaSelecao = false;

	/**
	 * JS object used as a set of CSS class names already injected. It lives as long as the gadget,
	 * so each color's rule is injected at most once, even across many refreshes.
	 */
	private JsObject inlineCss;

	/**
	 * Row limit from the last data-provider "limited" attribute; 0 means the server reported no
	 * limit.
	 */
	private int lastValueLimited = 0;

	private NavigationData navigationData;

	/**
	 * Set when the page URL has evoCard=true. The title bar then shows only the title.
	 */
	private boolean evoCard;

	public GadgetGrid(final Element source, final boolean isFluidLayout)
	{
		super(source);
		// Padding de 5px de cada lado da borda do gadget
		getElement().getStyle().setPadding(5.0, PX);

		// Em layout fluido, borda e padding entram no tamanho do gadget
		if (isFluidLayout) {
			getElement().getStyle().setProperty("boxSizing", "border-box");
		}
		
		if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard"))) {
			this.evoCard = true;
		}

		// Container principal (VBOX)
		content = new VBox();
		content.setWidth("100%");
		content.setHeight("100%");
		content.setFill(true);

		// Título
		title = new HTML();
		title.setStyleName("Dashboard-Gadget-Title");

		// StyleSheets inline
		inlineCss = JsObject.get();

		// Extracao do tamanho do texto, se ele estiver no XML
		if (source.hasAttribute("tamTexto")) {
			// Must be set before the grid is created, because getFontSize reads it a few lines
			// below. A non-numeric value makes Integer.parseInt throw there.
			tamTexto = source.getAttribute("tamTexto");
		}

		// DataGrid virtualizado
		dataGrid = new VirtualDataGrid();
		dataGrid.disableRowIdColumn();
		dataGrid.setFontSize(getFontSize());
		if (source.hasAttribute("multiplaSelecao")) {
			permiteMultiplaSelecao = "S".equals(source.getAttribute("multiplaSelecao"));
			dataGrid.setMultipleSelection(permiteMultiplaSelecao);
		}

		dataGrid.addSelectionChangeHandler(new VirtualDataGrid.SelectionChangeHandler() 
		{
			@Override
			public void onChange(int selectedIndex) 
			{
				// Selection only dispatches when refreshData has a refresh-details child. The
				// first such child describes the change event sent with the selected row.
				if (XMLUtils.hasChild(refreshData, "refresh-details")) {
					final IGenericData data = (IGenericData) dataGrid.getList().get(selectedIndex);
					if (data != null) {
						dispatchEvent(data, XMLUtils.getFirstChild(refreshData, "refresh-details"), GadgetChangeEvent.TYPE);
					}
				}
			}
		});

		// Mobile devices react to a single click, whatever the button; other devices react to a
		// double-click. Both paths end in dispatchClickEvent with the clicked row.
		if (UserAgentUtils.isMobile()) 
		{
			VirtualDataGrid.ClickHandler clickHandler = new VirtualDataGrid.ClickHandler() 
			{
				@Override
				public void onClick(int itemClickedIndex, boolean rightClick) 
				{
					final IGenericData data = (IGenericData) dataGrid.getList().get(itemClickedIndex);

					if (data != null) 
					{
						dispatchClickEvent(data);
					}
				}
			};
			dataGrid.addClickHandler(clickHandler);
		}
		else 
		{
			VirtualDataGrid.DoubleClickHandler doubleClickHandler = new VirtualDataGrid.DoubleClickHandler() 
			{
				@Override
				public void onClick(int itemDoubleClickedIndex) 
				{
					final IGenericData data = (IGenericData) dataGrid.getList().get(itemDoubleClickedIndex);

					if (data != null) 
					{
						dispatchClickEvent(data);
					}
				}
			};
			dataGrid.addDoubleClickHandler(doubleClickHandler);
		}

		// One formatter is shared by all formatted columns. It hands each field name and raw value
		// to getFormatedValue.
		final VirtualDataGrid.CellValueFormatter cellValueFormatter = new VirtualDataGrid.CellValueFormatter() 
		{
			@Override
			public String format(final String fieldName, final String value) 
			{
				return GadgetGrid.this.getFormatedValue(fieldName, value);
			}
		};

		// Renderizador customizado
		cellRenderer = new CustomCellRenderer(dataGrid);

		// Turns true as soon as any field uses a footer, and then stays true for the rest of the
		// loop.
		boolean showAggregates = false;

		// Largest number of custom aggregate entries seen in any column. It sets the footer
		// height, so a column with fewer entries never shrinks it.
		int aggregateLength = 1;

		// Preenche o DataGrid com metadatada
		for (final GadgetFieldMetadata field : metadata.values()) 
		{
			if (!showAggregates && field.useFooter) 
			{
				showAggregates = true;
			}
			// L and LP columns draw a colored circle in each cell, 30px for L and 16px for LP.
			// Each such column resets the grid row height, so the last one wins.
			if ("L".equals(field.type) || "LP".equals(field.type)) 
			{
				final boolean isFarolPequeno = "LP".equals(field.type);

				dataGrid.setRowsHeight(isFarolPequeno ? 16 : 30);
				
				dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, new VirtualDataGrid.WidgetHandler() 
				{

					@Override
					public void buildWidget(final int rowIndex, final String columnName, final String valueField, final com.google.gwt.dom.client.Element htmlElement) 
					{
						// buildWidget creates the circle once per cell. updateWidget and
						// cleanWidget reach it as child 0, so it must stay the cell's first child.
						com.google.gwt.dom.client.Element farolElem = Document.get().createDivElement();
						farolElem.getStyle().setWidth(isFarolPequeno ? 16 : 30, PX);
						farolElem.getStyle().setHeight(isFarolPequeno ? 16 : 30, PX);
						farolElem.getStyle().setProperty("borderRadius", "100%");
						farolElem.getStyle().setProperty("boxSizing", "border-box"); // Prevenir que borda ocupe espaço do elemento
						farolElem.getStyle().setProperty("margin", "7px auto");
						htmlElement.appendChild(farolElem);
					}

					@Override
					public void updateWidget(final int rowIndex, final String columnName, final String valueField, final com.google.gwt.dom.client.Element htmlElement) 
					{
						String color = valueField;

						// Values containing "0x", in any case, are converted by
						// StringUtils.toHexRgbColor before being used as CSS colors.
						if (color.toLowerCase().contains("0x")) 
						{
							color = StringUtils.toHexRgbColor(color);
						}

						com.google.gwt.dom.client.Element childElem = (com.google.gwt.dom.client.Element) htmlElement.getChild(0);
						childElem.getStyle().setProperty("boxShadow", "inset -1px 7px 7px rgba(255, 255, 255, 0.4)");
						childElem.getStyle().setBorderWidth(1.0, PX);
						childElem.getStyle().setBorderStyle(Style.BorderStyle.SOLID);
						childElem.getStyle().setBorderColor(StringUtils.getEmptyAsNull(color) == null ? COR_PADRAO_FAROL : color);
						childElem.getStyle().setBackgroundColor(StringUtils.getEmptyAsNull(color) == null ? COR_PADRAO_FAROL : color);
					}

					@Override
					public void cleanWidget(final com.google.gwt.dom.client.Element htmlElement) 
					{
						// cleanWidget hides the circle by removing its shadow, border and fill,
						// but keeps the element so updateWidget can reuse it.
						com.google.gwt.dom.client.Element childElem = (com.google.gwt.dom.client.Element) htmlElement.getChild(0);
						childElem.getStyle().setProperty("boxShadow", "none");
						childElem.getStyle().setBorderWidth(0.0, PX);
						childElem.getStyle().setBackgroundColor("transparent");
					}
				});
			}
			else if (!"S".equals(field.type)) 
			{
				// A custom formatter with no aggregator gives the column the shared renderer but
				// no per-column aggregator.
				if (field.useCustomFormatter && StringUtils.isEmpty(field.useAggregator)) 
				{
					dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter, cellValueFormatter, cellRenderer);
				}
				else 
				{
					// Every other non-S column gets its own aggregator for its field name and
					// type, even if it never uses it.
					final VirtualColumn.DefaultAggregator customAggregates = buildCustomAggregates(field.name, field.type);
					if (field.aggregatesCustom.length() > 0) 
					{
						if (aggregateLength < field.aggregatesCustom.length()) 
						{
							aggregateLength = field.aggregatesCustom.length();
						}
						// The footer gets 20px per entry of the longest list seen so far, so three
						// entries give 60px.
						dataGrid.setAggregatorHeight(aggregateLength * 20);

						if (field.useCustomFormatter) 
						{
							dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter, cellValueFormatter, customAggregates, field.aggregatesCustom, cellRenderer);
						}
						else 
						{
							dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter, cellValueFormatter, customAggregates, field.aggregatesCustom);

						}
					}
					else if (field.useCustomFormatter) 
					{
						dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter, cellValueFormatter, cellRenderer);
					}
					else {
						dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter, cellValueFormatter);
					}
				} 	 	 
			}
			else {
				// S columns are added with no formatter, renderer or aggregator.
				dataGrid.addColumnAsType(field.type, field.name, field.label, field.visible, field.useFooter);
			} 	 	 	 	 	 
		}

		// Adiciona o handler de proveedor de dados para verificar a quantidade de linhas
		dataGrid.addProviderHandler(new VirtualDataGrid.ProviderHandler() 
		{
			@Override
			public void onChange(final int newLength) 
			{
				if (contador != null) 
				{
					// The limit is passed only while the visible length equals it. For example,
					// with a limit of 500, 500 rows pass 500, but filtering down to 120 rows
					// passes 0.
					if (newLength == lastValueLimited && lastValueLimited > 0) 
					{
						contador.updateDisplay(newLength, lastValueLimited);
					}
					else {
						contador.updateDisplay(newLength, 0);
					}
				}
			}
		});

		dataGrid.showAggregates(showAggregates);

		final GridConfig gridConfig = new GridConfig(dataGrid);
		// The config name joins the nuDsb, nuGadget and id attributes with underscores, so each
		// gadget instance gets its own name.
		gridConfig.setConfigName(source.getAttribute("nuDsb") + "_" + source.getAttribute("nuGadget") + "_" + source.getAttribute("id"));
		gridConfig.getElement().getStyle().setMarginRight(3.0, PX);
		gridConfig.getElement().getStyle().setMarginBottom(3.0, PX);
		gridConfig.getElement().getStyle().setProperty("padding", "2px 10px");

		dataGrid.setGridConfig(gridConfig);

		final GridActions actions = new GridActions(this);
		actions.setEntityName(StringUtils.getNullAsEmpty(source.getAttribute("entityName")));
		actions.setNuGgd(source.getAttribute("nuGadget"));
		actions.getElement().getStyle().setMarginRight(3.0, PX);
		actions.getElement().getStyle().setMarginBottom(3.0, PX);

		printer = new GridPrinterJs(dataGrid);
		printer.getElement().getStyle().setMarginRight(3.0, PX);
		printer.getElement().getStyle().setMarginBottom(3.0, PX);

		contador = new RowsCounterJs(dataGrid.getList().length());
		// navigationData is still null here. setNavigationData calls ClickButton again once a
		// value is given.
		contador.ClickButton(source, navigationData);

		// Painel horizontal de título | controles
		HorizontalPanel hPanel = new HorizontalPanel();
		hPanel.setWidth("100%");
		hPanel.add(title);
		hPanel.setCellVerticalAlignment(title, HasVerticalAlignment.ALIGN_MIDDLE);
		hPanel.setCellWidth(title, "100%");
		hPanel.setCellHorizontalAlignment(title, HasHorizontalAlignment.ALIGN_CENTER);
		// On a TV or in evoCard mode, none of the controls are added and only the title shows.
		if (!UserAgentUtils.isTV() && !evoCard) 
		{
			hPanel.add(actions);
			hPanel.add(addStatiticsButton());
			hPanel.add(gridConfig);
			hPanel.add(printer);
			hPanel.add(contador);
		}
		content.add(hPanel);
		content.add(dataGrid, 1);

		setWidget(content);
	}

	/**
	 * Dispara eventos do grid.
	 * 
	 * @param genericData
	 */
	private void dispatchClickEvent(final IGenericData genericData) {

		// on-click takes precedence over on-click-launcher. With neither child, a click dispatches
		// nothing.
		if (XMLUtils.hasChild(refreshData, "on-click")) {
			dispatchEvent(genericData, XMLUtils.getFirstChild(refreshData, "on-click"), GadgetClickEvent.TYPE);
		}
		else if (XMLUtils.hasChild(refreshData, "on-click-launcher")) {
			dispatchEvent(genericData, XMLUtils.getFirstChild(refreshData, "on-click-launcher"), GadgetClickLauncherEvent.TYPE);
		}
	}

	/**
	 * Obtem o titulo.
	 */
	@Override
	public String getTitle() 
	{
		return title.getText();
	}

	/**
	 * Obtem o tamanho da fonte em PX.
	 */
	private String getFontSizeToPX() 
	{
		return getFontSize() + "px";
	}

	/**
	 * Obtem o tamanho da fonte.
	 */
	private int getFontSize() 
	{
		// Gives 32 on a TV and 12 elsewhere; a tamTexto attribute replaces both, for example "14"
		// gives 14.
		int fontSize = (int) (UserAgentUtils.isTV() ? TV_FONT_SIZE : NORMAL_FONT_SIZE);
		if (tamTexto != null) 
		{
			fontSize = Integer.parseInt(tamTexto);
		}
		return fontSize;
	}

	/**
	 * Atualiza os controles.
	 */
	@Override
	public void updateControls() {
		// Does nothing unless refreshData has a data-provider element, and reads only the first
		// one. Grid, title and counter then keep their previous content.
		if ((refreshData != null) && (refreshData.getElementsByTagName("data-provider").getLength() > 0)) 
		{
			lastValueLimited = 0;
			if (refreshData.getElementsByTagName("title").getLength() > 0) 
			{
				// The title element's text is set as HTML, and the printer gets the resulting
				// plain text.
				title.setHTML(XMLUtils.getNodeValue(refreshData.getElementsByTagName("title").item(0)));
				printer.setGridTitle(title.getText());
			}

			Element dataProviderElem = (Element) refreshData.getElementsByTagName("data-provider").item(0);
			NodeList rows = dataProviderElem.getElementsByTagName("row");

			// A non-numeric "limited" attribute makes Integer.parseInt throw before any rows are
			// read.
			lastValueLimited = dataProviderElem.hasAttribute("limited") ? Integer.parseInt(dataProviderElem.getAttribute("limited")) : 0;

			final JsArray<JsGenericData> valueList = JsArray.createArray().cast();

			Node row;
			NodeList nodes;
			Node node;
			int nodesLength;
			JsGenericData genericData;
			String nodeName;
			String nodeValue;

			String cssToInject = "";
			String classCssName = "";
			String newCssValue = "";

			// Formatters are paired with rows by position: the i-th rowFormatter supplies rules
			// for the i-th row. A row with no formatter at that index gets no rules.
			NodeList formatters = dataProviderElem.getElementsByTagName("rowFormatter");

			boolean useCustomFormatter = false;

			if (formatters.getLength() > 0) 
			{
				useCustomFormatter = true;
			}

			// Keys are 1-based row ids matching __ROWID__. Each value maps a formatter child's
			// node name to its text.
			Map<String, Map<String, String>> formatRules = new HashMap<String, Map<String, String>>();

			int rowLength = rows.getLength();
			for (int i = 0; i < rowLength; i++) 
			{
				row = rows.item(i);
				genericData = JsGenericData.newInstance();
				// Synthetic 1-based id, so the first row gets "1". It is also the key into
				// formatRules.
				genericData.addValue("__ROWID__", String.valueOf(i + 1));

				NodeList nodesFormatter = null;

				if (useCustomFormatter && formatters.item(i) != null) 
				{
					formatRules.put(String.valueOf(i + 1), new HashMap<String, String>());

					Node rowFormatter = formatters.item(i);

					nodesFormatter = rowFormatter.getChildNodes();
				}

				nodes = row.getChildNodes();
				nodesLength = nodes.getLength();
				if (nodesFormatter != null) 
				{
					for (int j = 0; j < nodesFormatter.getLength(); j++) 
					{
						Node nodeFormatter = nodesFormatter.item(j);

						String NodeFormatterName = nodeFormatter.getNodeName();
						String nodeFormatterValue = XMLUtils.getNodeValue(nodeFormatter);

						formatRules.get(String.valueOf(i + 1)).put(NodeFormatterName, nodeFormatterValue);
					}
				}

				for (int j = 0; j < nodesLength; j++) 
				{
					node = nodes.item(j);
					nodeName = node.getNodeName();
					nodeValue = XMLUtils.getNodeValue(node);

					// BKCOLOR becomes a class name. Its rule, for example
					// ".bk-00FF00{background:#00FF00}", is queued only the first time that class
					// is seen. The row keeps the class under __BKCOLOR__.
					if (nodeName.equals("BKCOLOR")) {
						if (nodeValue.toLowerCase().contains("0x")) 
						{
							newCssValue = StringUtils.toHexRgbColor(nodeValue);
						}
						else {
							newCssValue = nodeValue;
						}

						if (!StringUtils.isEmpty(newCssValue)) 
						{
							classCssName = BG_PREFIX + newCssValue.replace("#", "");
							if (!inlineCss.hasOwnProperty(classCssName)) 
							{
								inlineCss.addValue(classCssName, "");
								cssToInject += "." + classCssName + "{background:" + newCssValue + "}";
							}
							genericData.addValue("__BKCOLOR__", classCssName);
						}
					}

					// FGCOLOR follows the same steps as BKCOLOR, building a color rule and storing
					// the class under __FGCOLOR__.
					if (nodeName.equals("FGCOLOR")) 
					{
						if (nodeValue.toLowerCase().contains("0x")) 
						{
							newCssValue = StringUtils.toHexRgbColor(nodeValue);
						}
						else {
							newCssValue = nodeValue;
						}

						if (!StringUtils.isEmpty(newCssValue)) 
						{
							classCssName = COLOR_PREFIX + newCssValue.replace("#", "");
							if (!inlineCss.hasOwnProperty(classCssName)) 
							{
								inlineCss.addValue(classCssName, "");
								cssToInject += "." + classCssName + "{color:" + newCssValue + "}";
							}

							genericData.addValue("__FGCOLOR__", classCssName);
						}
					}
					// Every child is also stored under its own node name, BKCOLOR and FGCOLOR
					// included.
					genericData.addValue(nodeName, nodeValue);
				} // fim for node

				valueList.push(genericData);
			} // fim for rows

			// All rules queued during this refresh are injected in one call, and only if at least
			// one new color appeared.
			if (!"".equals(cssToInject)) 
			{
				StyleInjector.inject(cssToInject);
			}

			if (useCustomFormatter) 
			{
				// Formatter rules reach the renderer only when the provider has rowFormatter
				// elements. Otherwise the renderer keeps whatever rules it already had.
				cellRenderer.setFormatRules(formatRules);
			}

			dataGrid.clearUniqueListAndFilters();
			// The freshly built list replaces the grid's data. Outside TV mode, the first row is
			// then selected.
			dataGrid.setList(valueList);
			if (!UserAgentUtils.isTV()) 
			{
				dataGrid.selectFirstRow();
			}
			// The counter gets the full parsed row count and the current limit, or 0 when there is
			// no limit.
			contador.updateDisplay(valueList.length(), lastValueLimited);
		}
	}

	/**
	 * Obtem o icone de um grid.
	 */
	@Override
	public Widget getGadgetIcon() 
	{
		return super.getGadgetIcon("grid");
	}

	@Override
	public void onResize() {
		content.onResize();
	}

	public VirtualDataGrid getDataGrid() 
	{
		return dataGrid;
	}

	/**
	 * Retorna o botão de estátiscas.
	 */
	private Button addStatiticsButton() 
	{
		// Adiciona botão de estatísticas
		final StatisticsPopup statistics = new StatisticsPopup(this);
		final Button statisticsButton = new IconButton(CleanThemeResource.INSTANCE.sigmaIcon());
		statisticsButton.setTitle("Estatísticas");
		statisticsButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				statistics.setDataGrid(dataGrid);
				statistics.loadConfiguration();
			}
		});
		statisticsButton.getElement().getStyle().setMarginRight(3.0, PX);
		statisticsButton.getElement().getStyle().setMarginBottom(3.0, PX);
		statisticsButton.getElement().getStyle().setProperty("padding", "2px 10px");

		return statisticsButton;
	}

	/**
	 * Obtem os valores de agregacao personalizada.
	 * 
	 * @param colunaValorTotal
	 * @param type
	 */
	private VirtualColumn.DefaultAggregator buildCustomAggregates(final String colunaValorTotal, final String type) {
		// The aggregator captures the column name and type. The public methods work on that
		// column; personalized calls the private overloads for any column named in a formula.
		VirtualColumn.DefaultAggregator aggregates = new VirtualColumn.DefaultAggregator() {

			@Override
			public BigDecimal sum(final VirtualDataGrid grid) {
				return sum(colunaValorTotal, grid);
			}

			// Zero values are skipped. For type H, each value is turned into minutes, the minutes
			// are summed, and the total is converted back to HMM form.
			private BigDecimal sum(final String colunaValorTotal, final VirtualDataGrid grid) {
				final JsArray<JsGenericData> list = grid.getList();
				final int listLen = list.length();
				double soma = 0d;
				for (int i = 0; i < listLen; i++) {
					final JsGenericData item = list.get(i);
					double vlr = item.getValueAsDouble(colunaValorTotal);
					if (vlr != 0d) {
						if ("H".equalsIgnoreCase(type))
						{
							vlr = decimalToMinutes(vlr);
						}
						soma += vlr;
					}
				}
				if ("H".equalsIgnoreCase(type))
				{
					soma = minutesToDecimal(soma);
				}
				return BigDecimal.valueOf(soma);
			}

			@Override
			public BigDecimal avg(final VirtualDataGrid grid) {
				return avg(colunaValorTotal, grid);
			}

			// Every row counts toward the divisor, zeros included. An empty list averages to 0;
			// for type H, the average is taken in minutes and then converted back.
			private BigDecimal avg(final String colunaValorTotal, final VirtualDataGrid grid) {
				final JsArray<JsGenericData> list = grid.getList();
				final int listLen = list.length();
				double total = 0d;
				double media = 0d;
				double count = 0d;
				for (int i = 0; i < listLen; i++) {
					final JsGenericData item = list.get(i);
					double vlr = item.getValueAsDouble(colunaValorTotal);

					if ("H".equalsIgnoreCase(type))
						vlr = decimalToMinutes(vlr);
					
					total += vlr;
					count++;
				}

				media = count > 0 ? total / count : 0d;
				if ("H".equalsIgnoreCase(type)) 
				{
					media = minutesToDecimal(media);
				}
				return BigDecimal.valueOf(media);
			}

			@Override
			public BigDecimal max(final VirtualDataGrid grid) {
				return max(colunaValorTotal, grid);
			}

			// Tracks the largest value, starting the comparison from 0.
			private BigDecimal max(final String colunaValorTotal, final VirtualDataGrid grid) {
				final JsArray<JsGenericData> list = grid.getList();
				final int listLen = list.length();
				double maior = 0d;
				for (int i = 0; i < listLen; i++) {
					final JsGenericData item = list.get(i);
					double vlr = item.getValueAsDouble(colunaValorTotal);
					if (vlr > maior)
						maior = vlr;
				}
				return BigDecimal.valueOf(maior);
			}

			@Override
			public BigDecimal min(final VirtualDataGrid grid) {
				return min(colunaValorTotal, grid);
			}

			// The first row seeds the minimum through the null check. An empty list returns 0.
			private BigDecimal min(final String colunaValorTotal, final VirtualDataGrid grid) {
				final JsArray<JsGenericData> list = grid.getList();
				final int listLen = list.length();
				Double menor = null;
				for (int i = 0; i < listLen; i++) {
					final JsGenericData item = list.get(i);
					double vlr = item.getValueAsDouble(colunaValorTotal);
					if (null == menor || vlr < menor)
						menor = vlr;
				}
				return BigDecimal.valueOf(menor == null ? 0d : menor.doubleValue());
			}

			// Evaluates a formula strictly left to right with no operator precedence. The first
			// value seeds the total, and each later value applies the next unused operator, so
			// "SUM($A)+SUM($B)/2" yields (A+B)/2.
			@Override
			public BigDecimal personalized(final VirtualDataGrid grid, final String formulaValor) 
			{
				double totalizer = 0d;

				List<String> operators = new ArrayList<String>();
				List<PairAggregator> valueAggregates = new ArrayList<PairAggregator>();

				MatchResult match_operator = null;

				while ((match_operator = REGEX_OPERADOR.exec(formulaValor)) != null) 
				{
					operators.add(match_operator.getGroup(0));
				}

				MatchResult matcher = null;

				while ((matcher = REGEX_AGGREGATOR.exec(formulaValor)) != null) 
				{
					// The first three characters of the match pick the aggregator. A numeric
					// literal matches none of them and falls through to the else branch.
					String aggreg = matcher.getGroup(0).length() >= 3 ? matcher.getGroup(0).substring(0, 3) : matcher.getGroup(0);

					String columnName = null;

					if ("SUM".equalsIgnoreCase(aggreg.trim())) 
					{
						columnName = matcher.getGroup(1);

						valueAggregates.add(new PairAggregator(matcher.getGroup(0), sum(columnName, grid)));
					}
					else if ("AVG".equalsIgnoreCase(aggreg.trim())) 
					{
						columnName = matcher.getGroup(1);

						valueAggregates.add(new PairAggregator(matcher.getGroup(0), avg(columnName, grid)));
					}
					else if ("MIN".equals(aggreg.trim())) 
					{
						columnName = matcher.getGroup(1);

						valueAggregates.add(new PairAggregator(matcher.getGroup(0), min(columnName, grid)));
					}
					else if ("MAX".equalsIgnoreCase(aggreg.trim())) 
					{
						columnName = matcher.getGroup(1);

						valueAggregates.add(new PairAggregator(matcher.getGroup(0), max(columnName, grid)));
					}
					else {
						// A literal is parsed as a BigDecimal, or as 0 when group 2 is empty.
						columnName = StringUtils.isEmpty(matcher.getGroup(2)) ? "0" : matcher.getGroup(2);

						valueAggregates.add(new PairAggregator(matcher.getGroup(0), new BigDecimal(columnName)));
					}
				}
				
				boolean isFirst = true;

				// Values beyond the number of operators found are ignored, since each step removes
				// the operator it used and the break stops the inner loop after one.
				for (PairAggregator pair : valueAggregates) 
				{
					if (isFirst) 
					{
						totalizer = pair.getValue().doubleValue();
					}
					else if (!operators.isEmpty()) 
					{
						for (int l = 0; l < operators.size(); l++) 
						{
							if ("+".equals(operators.get(l).trim())) 
							{
								totalizer += pair.getValue().doubleValue();
							}
							else if ("-".equals(operators.get(l).trim())) 
							{
								totalizer -= pair.getValue().doubleValue();
							}
							else if ("/".equals(operators.get(l).trim())) 
							{
								totalizer /= pair.getValue().doubleValue();
							}
							else if ("*".equals(operators.get(l).trim())) 
							{
								totalizer *= pair.getValue().doubleValue();
							}

							operators.remove(l);
							break;
						}
					}
					isFirst = false;
				}
				
				// A NaN result, such as 0 divided by 0, is reported as zero.
				if (NumberUtils.isNaN(totalizer)) 
				{
					return BigDecimal.ZERO;
				}
				
				return BigDecimal.valueOf(totalizer);
			}
		};

		return aggregates;
	}

	public void setNavigationData(final NavigationData navigationData) {
		// contador is created in the constructor, so after construction the value is always stored
		// and handed to the counter.
		if (contador != null) {
			this.navigationData = navigationData;
			contador.ClickButton(source, navigationData);
		}
	}

	/**
	 * Classe usada para substituir uma tupla com 2 valores.
	 * 
	 */
	class PairAggregator 
	{
		/**
		 * Matched formula text. personalized reads only value.
		 */
		String key;

		BigDecimal value;

		public PairAggregator(final String key, final BigDecimal value) 
		{
			this.key = key;
			this.value = value;
		}

		public String getKey() 
		{
			return key;
		}

		public BigDecimal getValue() 
		{
			return value;
		}
	}

	/**
	 * Converte horas no formato HMM em minutos (Ex.: '130' para '90'),
	 * tomando os dois ultimos digitos como minutos.
	 * 
	 * @param dec
	 */
	private double decimalToMinutes(final double dec) 
	{
		// Non-positive input gives 0. Otherwise the digits left after removing separators are
		// split: all but the last two are hours, and the last two are minutes.
		if (dec > 0) 
		{
			String temp = String.valueOf(dec).replace(".", "").replace(",", "");

			int qtdHrs = 0;
			int qtdMin = 0;

			if (temp.length() > 2) 
			{
				qtdHrs = Integer.parseInt(temp.substring(0, temp.length() - 2));
				qtdMin = Integer.parseInt(temp.substring(temp.length() - 2));
			}
			else 
			{
				qtdMin = Integer.parseInt(temp);
			}

			return qtdMin + (qtdHrs * 60);
		}
		else 
		{
			return 0d;
		}
	}
	
	/**
	 * Converte minutos em horas no formato HMM (Ex.: '90' para '130')
	 * 
	 * @param min
	 */
	private double minutesToDecimal(final double min)
	{
		if (min > 0) 
		{
			// Fractional minutes are dropped by the int casts and minutes are zero-padded to two
			// digits, so 65.5 gives hours 1 and minutes 5, and returns 105.
			int qtdHrs = (int) (min / 60);

			int qtdMin = (int) (min - (qtdHrs * 60));

			return Double.parseDouble(String.valueOf(qtdHrs) + (qtdMin < 10 ? "0" : "") + String.valueOf(qtdMin));
		}
		else 
		{
			return 0d;
		}
	}
}
