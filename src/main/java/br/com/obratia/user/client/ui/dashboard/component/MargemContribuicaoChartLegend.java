/*
 * Shows a legend for MargemContribuicaoChart: a coloured box, a label and a value for each of six
 * figures, laid out in rows of a chosen number of columns. The constructor clamps the column count
 * and builds all the boxes once. setDataProvider stores the figures, recomputes mc on the passed
 * object and refreshes the value texts through updateControls. setValueType only changes how the
 * next refresh formats the values, as currency, as a share of revenue, or as both.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import static br.com.obratia.user.client.ui.dashboard.component.MargemContribuicaoChart.*;

import br.com.obratia.user.util.NumberUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class MargemContribuicaoChartLegend extends VerticalPanel
{

	/**
	 * Value display modes compared after upper-casing; any value other than A or V falls back to
	 * percent.
	 */
	public static final String																	PERCENT_VALUE_TYPE	= "P";
	public static final String																	NUMBER_VALUE_TYPE		= "V";
	public static final String																	ALL_VALUE_TYPE			= "A";

	/**
	 * The "%" pattern multiplies by 100, so 0.125 is shown as 12.50%.
	 */
	private static final NumberFormat														PERCENT_FORMATER		= (NumberFormat
		.getFormat("#,##0.00%"));

	/**
	 * Number of legend boxes, one for each figure, and also the upper bound for the column count.
	 */
	private static final int																		MAX_BARS						= 6;

	/**
	 * Held by reference, not copied, so the caller's object is the one whose mc is rewritten.
	 */
	private MargemContribuicaoChart.MargemContribuicaoData	dp;

	private String																							valueType;

	private HTML																								valueFat;
	/**
	 * Legend boxes per horizontal row, kept within 1..MAX_BARS by the constructor.
	 */
	private int																									columns;
	private boolean																							truncate;
	private String																							mode;

	private HTML																								valueCmv;
	private HTML																								valueGv;
	private HTML																								valueGf;
	private HTML																								valueMc;
	private HTML																								valueLucro;
	private HTML																								lblLucro;
	private HTML																								colorLucro;

	/**
	 * Out-of-range column counts are clamped, e.g. 0 becomes 1 and 9 becomes 6; a null mode falls
	 * back to PRODUTO_MODE.
	 */
	public MargemContribuicaoChartLegend(int columns, boolean truncate,
																			 String mode)
	{
		if (columns <= 0)
			columns = 1;
		else if (columns > MAX_BARS)
			columns = MAX_BARS;

		this.valueType = PERCENT_VALUE_TYPE;
		this.columns = columns;
		this.truncate = truncate;
		this.mode = mode != null ? mode.toUpperCase() : PRODUTO_MODE;

		buildLegends();
	}

	/**
	 * Splits the six boxes into rows of columns boxes, e.g. columns 4 gives rows of 4 and 2, and
	 * columns 1 gives six rows.
	 */
	private void buildLegends()
	{
		int barIndex = 0;
		Widget legends[] = buildLegendsBoxes();

		while (barIndex < MAX_BARS)
		{
			HorizontalPanel hPanel = new HorizontalPanel();
			hPanel.getElement().getStyle().setFontSize(12, Style.Unit.PX);

			// barIndex is shared with the outer loop, so each box is added once and the last row
			// may be shorter.
			for (int i = 0; ((i < columns) && (barIndex < MAX_BARS)); barIndex++, i++)
				hPanel.add(legends[barIndex]);

			add(hPanel);
		}
	}

	/**
	 * Fills the array in the fixed order fat, cmv, gv, mc, gf, lucro, which is the order
	 * buildLegends lays them out in.
	 */
	private Widget[] buildLegendsBoxes()
	{
		Widget[] legends = new Widget[MAX_BARS];

		HorizontalPanel panelFat = new HorizontalPanel();
		panelFat.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		HTML colorFat = new HTML();
		colorFat.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorFat.getElement().getStyle().setBackgroundColor(FAT_COLOR);

		HTML lblFat = new HTML(truncate ? FAT_TRUNC_LABEL + ": " : FAT_LABEL +
																																	 ": ");
		lblFat.setStyleName("MargemContribuicaoChartLegend-label");

		valueFat = new HTML();
		valueFat.setStyleName("MargemContribuicaoChartLegend-label");

		panelFat.add(colorFat);
		panelFat.add(lblFat);
		panelFat.add(valueFat);

		legends[0] = panelFat;

		HorizontalPanel panelCmv = new HorizontalPanel();
		panelCmv.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		HTML colorCmv = new HTML();
		colorCmv.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorCmv.getElement().getStyle().setBackgroundColor(CMV_COLOR);

		// SERVICO mode selects the service-cost label and any other mode the goods-cost label,
		// each in truncated or full form.
		String cmvLabel = mode.equals(SERVICO_MODE) ? (truncate ? CSP_TRUNC_LABEL +
																															": " :
																									 CSP_LABEL + ": ")
																																				: (truncate ? CMV_TRUNC_LABEL +
																																											": " :
																									 CMV_LABEL + ": ");

		HTML lblCmv = new HTML(cmvLabel);
		lblCmv.setStyleName("MargemContribuicaoChartLegend-label");

		valueCmv = new HTML();
		valueCmv.setStyleName("MargemContribuicaoChartLegend-label");

		panelCmv.add(colorCmv);
		panelCmv.add(lblCmv);
		panelCmv.add(valueCmv);

		legends[1] = panelCmv;

		HorizontalPanel panelGv = new HorizontalPanel();
		panelGv.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		HTML colorGv = new HTML();
		colorGv.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorGv.getElement().getStyle().setBackgroundColor(GV_COLOR);

		HTML lblGv = new HTML(truncate ? GV_TRUNC_LABEL + ": " : GV_LABEL + ": ");
		lblGv.setStyleName("MargemContribuicaoChartLegend-label");

		valueGv = new HTML();
		valueGv.setStyleName("MargemContribuicaoChartLegend-label");

		panelGv.add(colorGv);
		panelGv.add(lblGv);
		panelGv.add(valueGv);

		legends[2] = panelGv;

		HorizontalPanel panelMc = new HorizontalPanel();
		panelMc.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		HTML colorMc = new HTML();
		colorMc.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorMc.getElement().getStyle().setBackgroundColor(MC_COLOR);

		HTML lblMc = new HTML(truncate ? MC_TRUNC_LABEL + ": " : MC_LABEL + ": ");
		lblMc.setStyleName("MargemContribuicaoChartLegend-label");

		valueMc = new HTML();
		valueMc.setStyleName("MargemContribuicaoChartLegend-label");

		panelMc.add(colorMc);
		panelMc.add(lblMc);
		panelMc.add(valueMc);

		legends[3] = panelMc;

		HorizontalPanel panelGf = new HorizontalPanel();
		panelGf.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		HTML colorGf = new HTML();
		colorGf.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorGf.getElement().getStyle().setBackgroundColor(GF_COLOR);

		HTML lblGf = new HTML(truncate ? GF_TRUNC_LABEL + ": " : GF_LABEL + ": ");
		lblGf.setStyleName("MargemContribuicaoChartLegend-label");

		valueGf = new HTML();
		valueGf.setStyleName("MargemContribuicaoChartLegend-label");

		panelGf.add(colorGf);
		panelGf.add(lblGf);
		panelGf.add(valueGf);

		legends[4] = panelGf;

		HorizontalPanel panelLucro = new HorizontalPanel();
		panelLucro.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		// colorLucro and lblLucro are kept as fields because updateControls switches them between
		// the profit and loss look.
		colorLucro = new HTML();
		colorLucro.setStyleName("MargemContribuicaoChartLegend-boxColor");
		colorLucro.getElement().getStyle().setBackgroundColor(LUCRO_COLOR);

		lblLucro = new HTML(truncate ? LUCRO_TRUNC_LABEL + ": " : LUCRO_LABEL +
																																			": ");
		lblLucro.setStyleName("MargemContribuicaoChartLegend-label");

		valueLucro = new HTML();
		valueLucro.setStyleName("MargemContribuicaoChartLegend-label");

		panelLucro.add(colorLucro);
		panelLucro.add(lblLucro);
		panelLucro.add(valueLucro);

		legends[5] = panelLucro;

		return legends;
	}

	/**
	 * The passed object is changed in place: fat 100, cmv 40 and gv 20 set mc to 40, replacing the
	 * gf + lucro value set by its constructor.
	 */
	public void setDataProvider(MargemContribuicaoChart.MargemContribuicaoData dataProvider)
	{
		dp = dataProvider;

		// MC recalculada como FAT - CMV - GV
		if (dp != null)
			dp.mc = dp.fat - dp.cmv - dp.gv;

		updateControls();
	}

	/**
	 * With no data all value texts are blanked; otherwise each value is formatted per valueType
	 * and the result box is set to profit or loss.
	 */
	private void updateControls()
	{
		if (dp != null)
		{
			if (ALL_VALUE_TYPE.equals(valueType))
			{
				valueFat.setText(NumberUtils.getCurrencyFormat(dp.fat) + " (" +
																												getPercentValue(dp.fat) + ")");
				valueCmv.setText(NumberUtils.getCurrencyFormat(dp.cmv) + " (" +
																												getPercentValue(dp.cmv) + ")");
				valueGf.setText(NumberUtils.getCurrencyFormat(dp.gf) + " (" +
																											 getPercentValue(dp.gf) + ")");
				valueGv.setText(NumberUtils.getCurrencyFormat(dp.gv) + " (" +
																											 getPercentValue(dp.gv) + ")");
				valueMc.setText(NumberUtils.getCurrencyFormat(dp.mc) + " (" +
																											 getPercentValue(dp.mc) + ")");
				valueLucro.setText(NumberUtils.getCurrencyFormat(dp.lucro) + " (" +
																													 getPercentValue(dp.lucro) + ")");
			}
			else if (NUMBER_VALUE_TYPE.equals(valueType))
			{
				valueFat.setText(NumberUtils.getCurrencyFormat(dp.fat));
				valueCmv.setText(NumberUtils.getCurrencyFormat(dp.cmv));
				valueGf.setText(NumberUtils.getCurrencyFormat(dp.gf));
				valueGv.setText(NumberUtils.getCurrencyFormat(dp.gv));
				valueMc.setText(NumberUtils.getCurrencyFormat(dp.mc));
				valueLucro.setText(NumberUtils.getCurrencyFormat(dp.lucro));
			}
			else
			{
				valueFat.setText(getPercentValue(dp.fat));
				valueCmv.setText(getPercentValue(dp.cmv));
				valueGf.setText(getPercentValue(dp.gf));
				valueGv.setText(getPercentValue(dp.gv));
				valueMc.setText(getPercentValue(dp.mc));
				valueLucro.setText(getPercentValue(dp.lucro));
			}

			// Only a strictly negative result shows the loss label and red box, so zero shows as
			// profit here.
			if (dp.lucro < 0)
			{
				lblLucro.setText(truncate ? PREJU_TRUNC_LABEL + ": " :
									PREJU_LABEL + ": ");
				colorLucro.getElement().getStyle()
									.setBackgroundColor(MargemContribuicaoChart.PREJU_COLOR);
			}
			else
			{
				lblLucro.setText(truncate ? LUCRO_TRUNC_LABEL + ": " :
									LUCRO_LABEL + ": ");
				colorLucro.getElement().getStyle()
									.setBackgroundColor(MargemContribuicaoChart.LUCRO_COLOR);
			}
		}
		else
		{
			valueFat.setText("");
			valueCmv.setText("");
			valueGf.setText("");
			valueGv.setText("");
			valueMc.setText("");
			valueLucro.setText("");
		}
	}

	/**
	 * The sign comes from value alone and the ratio is taken as an absolute, e.g. value -25 with
	 * fat 200 gives "-12.50%"; when fat is zero the share is 0.00%.
	 */
	private String getPercentValue(double value)
	{
		return (value < 0 ? "-" : "") +
					 PERCENT_FORMATER.format(Math.abs(dp.fat) > 0 ? Math.abs(value / dp.fat)
																												: 0);
	}

	/**
	 * Does not refresh the labels; the new type takes effect on the next setDataProvider call, and
	 * a null value throws when upper-cased.
	 */
	public void setValueType(String value)
	{
		this.valueType = value.toUpperCase();
	}
}
