/*
 * Draws a contribution-margin bar chart as nested GWT panels whose widths are percentages of one
 * shared scale. The constructor fixes the mode, which picks CMV or CSP wording, and builds the bar
 * panels once. setDataProvider stores or copies the figures, then drawChart rebuilds the rows and
 * updateDivsToolTip attaches currency tooltips, in that order. Each redraw clears the panel and
 * re-adds the same bar widgets, so inline border and float styles set in one draw stay on the
 * elements until a later draw overwrites them. MargemContribuicaoData carries the figures, with mc
 * derived as gf + lucro.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.popup.ToolTipManager;
import br.com.obratia.user.util.NumberUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class MargemContribuicaoChart extends FlowPanel
{

	/**
	 * Colour constants are read by MargemContribuicaoChartLegend through its static import; this
	 * class sets no background colours itself.
	 */
	public static final String FAT_COLOR		= "#008000";
	public static final String CMV_COLOR		= "#FFFF00";
	public static final String GV_COLOR			= "#FFFFFF";
	public static final String MC_COLOR			= "#000080";
	public static final String GF_COLOR			= "#800080";
	public static final String LUCRO_COLOR	= "#408080";
	public static final String PREJU_COLOR	= "#FF0000";

	/**
	 * Compared against the upper-cased mode passed to the constructor.
	 */
	public static final String SERVICO_MODE	= "SERVICO";
	public static final String PRODUTO_MODE	= "PRODUTO";

	public static final String FAT_BAR		= "fat";
	public static final String CMV_BAR		= "cmv";
	public static final String GV_BAR			= "gv";
	public static final String MC_BAR			= "mc";
	public static final String GF_BAR			= "gf";
	public static final String LUCRO_BAR	= "resultado";

	/**
	 * Full labels go into tooltips and the non-truncated legend, while the TRUNC labels are the
	 * short texts drawn inside the bars.
	 */
	public static final String FAT_LABEL					= "Faturamento";
	public static final String FAT_TRUNC_LABEL		= "FAT";

	public static final String CMV_LABEL					= "Custo Mercadoria/Produto Vendido";
	public static final String CMV_TRUNC_LABEL		= "CMV/CPV";

	public static final String CSP_LABEL					= "Custo Servi" +
																									 	"\u00e7o Prestado";
	public static final String CSP_TRUNC_LABEL		= "CSP";

	public static final String GV_LABEL						= "Gasto Vari" +
																									 	"\u00e1vel";
	public static final String GV_TRUNC_LABEL			= "GV";

	public static final String MC_LABEL						= "Margem de Contribui" +
																									 	"\u00e7\u00e3o";
	public static final String MC_TRUNC_LABEL			= "MC";

	public static final String GF_LABEL	 					= "Participa" +
																									 	"\u00e7\u00e3o no Gasto Fixo";
	public static final String GF_TRUNC_LABEL			= "GF";

	public static final String LUCRO_LABEL				= "Lucro";
	public static final String LUCRO_TRUNC_LABEL	= "L";

	public static final String PREJU_LABEL				= "Preju" +
																									"\u00edzo";
	public static final String PREJU_TRUNC_LABEL	= "P";

	/**
	 * Mutable holder of the chart figures; after the first setDataProvider call the chart keeps
	 * this object and copies later values into it.
	 */
	public static class MargemContribuicaoData
	{

		public double	fat;
		public double	cmv;
		public double	gv;
		public double	gf;
		public double	lucro;
		public double	mc;

		public MargemContribuicaoData(double fat, double cmv, double gv,
				double gf, double lucro)
		{
			this.fat = fat;
			this.cmv = cmv;
			this.gv = gv;
			this.gf = gf;
			this.lucro = lucro;
			// mc is derived rather than passed in, e.g. gf 30 and lucro 10 give mc 40;
			// MargemContribuicaoChartLegend.setDataProvider overwrites it with fat - cmv - gv on
			// the same object.
			this.mc = gf + lucro;
		}
	}

	private SimplePanel							fatDiv;
	private SimplePanel							cmvDiv;
	private SimplePanel							gvDiv;
	private SimplePanel							gfDiv;
	private SimplePanel							mcDiv;
	private SimplePanel							lucroDiv;
	private HTML											lucroText;

	private String									mode;

	/**
	 * Percent of chart width per currency unit, recomputed on every draw so the widest row fills
	 * 100%.
	 */
	private double									widthRate;

	private MargemContribuicaoData	dp;

	private HTML										lblChartVazio;

	private GenericData							dpAsGenericData;

	/**
	 * A null mode falls back to PRODUTO_MODE, and any other value is upper-cased so "servico"
	 * matches SERVICO_MODE.
	 */
	public MargemContribuicaoChart(String mode)
	{
		setStyleName("MargemContribuicaoChart");
		this.mode = mode != null ? mode.toUpperCase() : PRODUTO_MODE;

		createDivs();
	}

	/**
	 * Builds the bar widgets once; drawChart only resizes, restyles and re-parents them, so these
	 * texts stay fixed for the widget's lifetime.
	 */
	private void createDivs()
	{

		lblChartVazio = new HTML("N" +
																										"\u00e3o foram encontradas "
																										+
																										"informa\u00e7\u00f5es suficientes para montagem do gr" +
																										"\u00e1fico.");
		lblChartVazio.setStyleName("Dashboard-Gadget-Empty");

		fatDiv = new SimplePanel();
		fatDiv.setStyleName("MargemContribuicaoChart-fatDiv");
		HTML fatText = new HTML(FAT_LABEL);
		fatDiv.setWidget(fatText);

		cmvDiv = new SimplePanel();
		cmvDiv.setStyleName("MargemContribuicaoChart-cmvDiv");
		// Only an exact PRODUTO mode gets the CMV/CPV text here, while the tooltip checks for
		// SERVICO, so any other mode shows CSP in the bar and the CMV label in its tooltip.
		HTML cmvText = new HTML(mode.equals(PRODUTO_MODE) ? CMV_TRUNC_LABEL
																									   : CSP_TRUNC_LABEL);
		cmvDiv.setWidget(cmvText);

		gvDiv = new SimplePanel();
		gvDiv.setStyleName("MargemContribuicaoChart-gvDiv");
		HTML gvText = new HTML(GV_TRUNC_LABEL);
		gvDiv.setWidget(gvText);

		gfDiv = new SimplePanel();
		gfDiv.setStyleName("MargemContribuicaoChart-gfDiv");
		HTML gfText = new HTML(GF_TRUNC_LABEL);
		gfDiv.setWidget(gfText);

		mcDiv = new SimplePanel();
		mcDiv.setStyleName("MargemContribuicaoChart-mcDiv");
		HTML mcText = new HTML(MC_TRUNC_LABEL);
		mcDiv.setWidget(mcText);

		lucroDiv = new SimplePanel();
		// lucroDiv gets its style name and text in drawChart, because it switches between the
		// profit and loss look on each draw.
		lucroText = new HTML();
		lucroDiv.setWidget(lucroText);
	}

	/**
	 * On later calls the fields are copied into the first stored object, so the caller's new
	 * instance is not kept; mc is copied as given, not recomputed.
	 */
	public void setDataProvider(MargemContribuicaoData dataProvider)
	{
		if (dp == null)
			dp = dataProvider;
		else
		{
			dp.fat = dataProvider.fat;
			dp.cmv = dataProvider.cmv;
			dp.gv = dataProvider.gv;
			dp.gf = dataProvider.gf;
			dp.mc = dataProvider.mc;
			dp.lucro = dataProvider.lucro;
		}

		drawChart();
		updateDivsToolTip();
	}

	/**
	 * Needs setDataProvider to have run first, since it reads dp directly; it reuses and clears
	 * one GenericData instance, so a previously returned object changes on the next call.
	 */
	public GenericData getDataProviderAsGenericData()
	{
		if (dpAsGenericData == null)
			dpAsGenericData = new GenericData();
		else
			dpAsGenericData.clear();

		dpAsGenericData.addValue(FAT_LABEL, String.valueOf(dp.fat));
		dpAsGenericData.addValue("Custo mercadoria vendida", String.valueOf(
				dp.cmv));
		dpAsGenericData.addValue("Gasto fixo", String.valueOf(dp.gf));
		dpAsGenericData.addValue("Gasto vari\u00e1vel", String.valueOf(dp.gv));
		dpAsGenericData.addValue("Margem de contribui\u00e7\u00e3o", String
				.valueOf(dp.mc));
		dpAsGenericData.addValue(LUCRO_LABEL, String.valueOf(dp.lucro));

		return dpAsGenericData;
	}

	private void updateDivsToolTip()
	{

		ToolTipManager.addToolTip(FAT_LABEL	+ ": " +
												NumberUtils.getCurrencyFormat(dp.fat), fatDiv);

		String cmvLabel = mode.equals(SERVICO_MODE) ? CSP_LABEL : CMV_LABEL;
		ToolTipManager.addToolTip(cmvLabel + ": " + NumberUtils.getCurrencyFormat(
																																dp.cmv),
				cmvDiv);

		ToolTipManager.addToolTip(GV_LABEL	+ ": " + NumberUtils.getCurrencyFormat(
																																dp.gv),
																													gvDiv);

		ToolTipManager.addToolTip(GF_LABEL	+ ": " +
																							NumberUtils.getCurrencyFormat(
																																											dp.gf),
																																			gfDiv);
		ToolTipManager.addToolTip(MC_LABEL	+ ": " +
																							NumberUtils.getCurrencyFormat(
																																											dp.mc),
																																			mcDiv);

		// A zero result counts as a loss here, matching drawChart, which also puts zero into the
		// loss row.
		if (dp.lucro > 0)
		{
			ToolTipManager.addToolTip(LUCRO_LABEL + ": " +
																NumberUtils.getCurrencyFormat(
																											dp.lucro), lucroDiv);
		}
		else
		{
			ToolTipManager.addToolTip(PREJU_LABEL	+ ": " +
																	NumberUtils.getCurrencyFormat(
																												dp.lucro), lucroDiv);
		}
	}

	private void drawChart()
	{
		clear();

		// With zero or negative revenue no bars are drawn and only the empty-data message is
		// added.
		if (dp.fat > 0)
		{
			// A loss widens the scale so the revenue bar and the loss bar fit side by side: fat
			// 200 and lucro -50 give 100 / 250 = 0.4, so revenue spans 80% and the loss 20%.
			widthRate = dp.lucro > 0 ? 100 / dp.fat : 100 / (dp.fat - dp.lucro);

			FlowPanel firstRow = new FlowPanel();
			firstRow.setWidth("100%");
			add(firstRow);

			FlowPanel secondRow = new FlowPanel();
			secondRow.setWidth("100%");
			add(secondRow);

			FlowPanel thirdRow = new FlowPanel();
			thirdRow.setWidth("100%");
			// The -1px top margin overlaps adjacent rows by one pixel so their borders do not
			// double up.
			thirdRow.getElement().getStyle().setMarginTop(-1, Style.Unit.PX);
			add(thirdRow);

			FlowPanel fourthRow = new FlowPanel();
			fourthRow.setWidth("100%");
			// The fourth row is created on every draw but only added to the panel in the loss
			// branch below.
			fourthRow.getElement().getStyle().setMarginTop(-1, Style.Unit.PX);

			// Se o somatorio (CMV+GV+MC) for maior que o FAT, a escala passa a ser baseada nele
			if ((dp.cmv + dp.gv + dp.mc) > dp.fat)
			{
				// Example: fat 100, cmv 60, gv 30, mc 20 and lucro 10 sum to 110, so widthRate
				// becomes 100 / 110 and revenue spans about 90.9%.
				if (dp.lucro > 0)
					widthRate = 100 / (dp.cmv + dp.gv + dp.mc);
				else
					widthRate = 100 / ((dp.cmv + dp.gv + dp.mc) - dp.lucro);
			}

			// Widths use absolute values, so a negative figure still yields a positive width
			// instead of an invalid CSS value.
			fatDiv.setWidth(Math.abs(dp.fat) * widthRate + "%");
			fatDiv.setHeight("100%");
			firstRow.add(fatDiv);

			if (dp.cmv > 0)
			{
				cmvDiv.setWidth(Math.abs(dp.cmv) * widthRate + "%");
				cmvDiv.setHeight("100%");
				secondRow.add(cmvDiv);
			}

			if (dp.gv > 0)
			{
				gvDiv.setWidth(Math.abs(dp.gv) * widthRate + "%");
				gvDiv.setHeight("100%");
				secondRow.add(gvDiv);
			}

			// A positive margin sits in the second row, floated left after CMV and GV, with the
			// fixed-cost share placed under it in the third row.
			if (dp.mc > 0)
			{
				double mcWidth = Math.abs(dp.mc) * widthRate;
				mcDiv.setWidth(mcWidth + "%");
				mcDiv.setHeight("100%");
				mcDiv.getElement().getStyle().clearClear();
				mcDiv.getElement().getStyle().setFloat(Style.Float.LEFT);
				mcDiv.getElement().getStyle().setProperty("borderRightWidth",
																									"1px");
				secondRow.add(mcDiv);

				// The border of the last second-row bar before MC is zeroed, GV when a fixed cost
				// is present and CMV otherwise.
				if (dp.gf > 0)
				{
					gfDiv.setWidth((Math.abs(dp.gf) * widthRate) + "%");
					gfDiv.setHeight("100%");
					thirdRow.add(gfDiv);
					gvDiv.getElement().getStyle()
							 .setProperty("borderRightWidth", "0px");
				}
				else
					cmvDiv.getElement().getStyle()
								.setProperty("borderRightWidth", "0px");

				// These gfDiv border styles are applied even when gfDiv was not added in this
				// draw.
				gfDiv.getElement().getStyle().clearClear();
				gfDiv.getElement().getStyle()
						 .setProperty("borderRightWidth", "1px");
				gfDiv.getElement().getStyle()
						 .setProperty("borderLeftWidth", "1px");
			}
			else
			{
				// Without a positive margin, GF and MC both go into the third row, MC floated
				// right, and the CMV and GV right borders are restored to 1px.
				gfDiv.setWidth((Math.abs(dp.gf) * widthRate) + "%");
				gfDiv.setHeight("100%");
				gfDiv.getElement().getStyle().setProperty("borderRightWidth",
																									"1px");
				gfDiv.getElement().getStyle().setProperty("borderLeftWidth", "0px");
				thirdRow.add(gfDiv);

				cmvDiv.getElement().getStyle()
							.setProperty("borderRightWidth", "1px");
				gvDiv.getElement().getStyle()
						 .setProperty("borderRightWidth", "1px");

				mcDiv.setWidth(Math.abs(dp.mc) * widthRate + "%");
				mcDiv.setHeight("100%");
				mcDiv.getElement().getStyle().setFloat(Style.Float.RIGHT);
				mcDiv.getElement().getStyle().setProperty("borderLeftWidth", "1px");
				thirdRow.add(mcDiv);
			}

			// A profit bar is inserted at index 0, left of GF in the third row, and GF loses its
			// right border.
			if (dp.lucro > 0)
			{
				lucroDiv.setWidth(Math.abs(dp.lucro) * widthRate + "%");
				lucroDiv.setHeight("100%");
				lucroDiv.setStyleName("MargemContribuicaoChart-lucroDiv");
				lucroText.setText(LUCRO_TRUNC_LABEL);
				thirdRow.insert(lucroDiv, 0);

				gfDiv.getElement().getStyle()
						 .setProperty("borderRightWidth", "0px");
			}
			else
			{
				// Zero or negative results get the loss style and their own fourth row; with lucro
				// 0 the bar has 0% width.
				lucroDiv.setWidth(Math.abs(dp.lucro) * widthRate + "%");
				lucroDiv.setHeight("100%");
				lucroDiv.setStyleName("MargemContribuicaoChart-prejuDiv");
				lucroText.setText(PREJU_TRUNC_LABEL);
				fourthRow.add(lucroDiv);
				add(fourthRow);
			}

			// Integer division splits the height evenly: three rows get "33%" each and four rows
			// "25%".
			for (Widget w : getChildren())
				w.setHeight(100 / getWidgetCount() + "%");
		}
		else
			add(lblChartVazio);
	}

	/**
	 * The getters hand out the same panel instances that drawChart re-parents and restyles.
	 */
	public Widget getFatDiv()
	{
		return fatDiv;
	}

	public Widget getCmvDiv()
	{
		return cmvDiv;
	}

	public Widget getGfDiv()
	{
		return gfDiv;
	}

	public Widget getGvDiv()
	{
		return gvDiv;
	}

	public Widget getLucroDiv()
	{
		return lucroDiv;
	}

	public Widget getMcDiv()
	{
		return mcDiv;
	}
}
