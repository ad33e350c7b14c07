/*
 * Builds a gadget's configuration drop-down as an OptionButton, with entries that toggle the
 * title, the legend and per-series or per-stack data labels on a GadgetComponent, or print the
 * chart. The constructor adds the items and maps each data-label item value to the raw value the
 * component expects. chooseConfig handles a selection by flipping the item's check icon and
 * Ocultar/Mostrar label together and calling the matching component method. Data-label states are
 * saved through the shared service proxy under CONFIG_PREFIX by saveConfCheckButton and read back
 * by loadUserConfiguration, which needs the constructor's items to exist. Each item's on/off state
 * lives only in its icon and label.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.dashboard.component.GadgetComponent;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GadgetConfigButton extends OptionButton {

	public static final String TITLE = "title";
	public static final String PRINT = "print";
	public static final String LEGEND = "legend";
	public static final String DATA_LABELS_PREFIX = "idSerie";
	public static final String STACK_LABELS_PREFIX = "stack_";
	public static final String CONFIG_PREFIX = "br.com.sankhya.dashboard.config.datalabels:";

	private GadgetComponent gadgetComponent;
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	/**
	 * Maps each data-label menu value, possibly stack_-prefixed, to the ConfigItem value that
	 * updateChartDataLabels receives; its keys are also the items loadUserConfiguration restores.
	 */
	private Map<String, String> dataLabelsLoaderConf = new HashMap<String, String>();

	public GadgetConfigButton(GadgetComponent gadgetComponent) {
		this(gadgetComponent, true, true);
	}

	public GadgetConfigButton(GadgetComponent gadgetComponent, boolean hasTitle) {
		this(gadgetComponent, hasTitle, true);
	}

	public GadgetConfigButton(GadgetComponent gadgetComponent, boolean hasTitle, boolean printable) {
		this(gadgetComponent, hasTitle, printable, false);
	}

	public GadgetConfigButton(GadgetComponent gadgetComponent, boolean hasTitle, boolean printable, boolean hasLegend) {
		this(gadgetComponent, hasTitle, printable, hasLegend, null);
	}

	/**
	 * Items are added in a fixed order: title, legend, extra data-label options, then print. A
	 * null or empty moreOptions adds no data-label items.
	 */
	public GadgetConfigButton(GadgetComponent gadgetComponent, boolean hasTitle, boolean printable, boolean hasLegend, List<GadgetConfigButton.ConfigItem> moreOptions) {

		this.gadgetComponent = gadgetComponent;

		getElement().setAttribute("style", "position: absolute; top: 10px; right: 10px;");
		getElement().getStyle().setPadding(2D, Style.Unit.PX);
		getElement().getStyle().setPaddingRight(3D, Style.Unit.PX);
		getElement().getStyle().setPaddingLeft(3D, Style.Unit.PX);
		getElement().getStyle().setZIndex(1);
		addStyleName("chartConfigButton");

		setTitle("Configura\u00e7\u00e3o");
		setEnableAutoSelectOnOpen(false);
		setEnableUpdateTextOnSelection(false);
		setShowItemIconOnMenu(true);
		setDefaultIcon(CleanThemeResource.INSTANCE.iconMenuMobile());

		if (hasTitle) {
			addItem("Ocultar T\u00edtulo", TITLE, CleanThemeResource.INSTANCE.iconCheckNovo());
		}

		if (hasLegend) {
			addItem("Ocultar Legenda", LEGEND, CleanThemeResource.INSTANCE.iconCheckNovo());
		}

		if (moreOptions != null && moreOptions.size() > 0) {
			for (int i = 0; i < moreOptions.size(); i++) {
				ConfigItem item = moreOptions.get(i);
				// The label shows the action a click will take: a selected item reads Ocultar with
				// a check icon, an unselected one reads Mostrar with an uncheck icon.
				String datalabelOpt = item.selected ? "Ocultar " : "Mostrar ";
				datalabelOpt += item.label;
				// Values without idSerie get the stack_ prefix so chooseConfig and
				// saveConfCheckButton recognise them, e.g. "grupo1" becomes "stack_grupo1" while
				// "idSerie3" is kept.
				String valuePrefixed = item.value.indexOf(DATA_LABELS_PREFIX) == -1 ? STACK_LABELS_PREFIX + item.value : item.value;
				addItem(datalabelOpt, valuePrefixed, item.selected ? CleanThemeResource.INSTANCE.iconCheckNovo() : CleanThemeResource.INSTANCE.iconUncheckNovo());
				dataLabelsLoaderConf.put(valuePrefixed, item.value);
			}
		}

		if (printable) {
			addItem("Imprimir Gr\u00e1fico", PRINT, CleanThemeResource.INSTANCE.iconPrint());
		}

		setChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(OptionItem item) {
				chooseConfig(item);
			}
		});
	}

	/**
	 * Asks the server for the data-label config saved under CONFIG_PREFIX and reapplies it to the
	 * items once the reply arrives in onResult. onError returns false and changes nothing.
	 */
	public void loadUserConfiguration() {
		Document doc = XMLParser.createDocument();
		Element configElem = doc.createElement("config");
		configElem.setAttribute("chave", CONFIG_PREFIX);
		configElem.setAttribute("tipo", "T");

		serviceProxy.call("SystemUtilsSP.getConf", configElem, new XMLCallback() {
			@Override
			public void onResult(Element response) {
					NodeList childs = response.getElementsByTagName("config");
					// When a config is stored, each param child is searched for elements named
					// after each data-label item value. A value attribute of "true" checks the
					// item; any other or missing value unchecks it and hides those labels on the
					// chart.
					if (childs.getLength() > 0) {
						Element config = (Element) childs.item(0);
						NodeList pParamsElem = config.getChildNodes();
						for (int i = 0; i < pParamsElem.getLength(); i++) {
							Element pParamElem = (Element) pParamsElem.item(i);
							for (Map.Entry<String, String> dataLabel : dataLabelsLoaderConf.entrySet()) {
								NodeList dataLabelNode = pParamElem.getElementsByTagName(dataLabel.getKey());
								// The lookup reuses the outer param loop's index i to pick among
								// the matching elements.
								Element valueElement = (Element) dataLabelNode.item(i);
								boolean value = valueElement != null ? "true".equals(valueElement.getAttribute("value")) : false;
								if (value) {
									OptionItem item = getItem(dataLabel.getKey());
									item.setIcon(CleanThemeResource.INSTANCE.iconCheckNovo());
									// substring(7) drops the seven-letter Ocultar or Mostrar word
									// and keeps the rest, e.g. "Mostrar Serie A" becomes "Ocultar
									// Serie A".
									item.setLabel("Ocultar" + item.getLabel().substring(7));
								} else {
									OptionItem item = getItem(dataLabel.getKey());
									item.setIcon(CleanThemeResource.INSTANCE.iconUncheckNovo());
									item.setLabel("Mostrar" + item.getLabel().substring(7));
									gadgetComponent.updateChartDataLabels(dataLabel.getValue(), false);
								}
							}
						}
					} else {
						// With nothing stored, the constructor's selected flags stand, and only
						// items built unchecked are pushed to the chart as hidden. Icons are
						// compared by reference to the shared theme instance.
						if (dataLabelsLoaderConf != null && dataLabelsLoaderConf.size() > 0) {
							for (Map.Entry<String, String> dataLabel : dataLabelsLoaderConf.entrySet()) {
								OptionItem item = getItem(dataLabel.getKey());
								if (item.getIcon() == CleanThemeResource.INSTANCE.iconUncheckNovo()) {
									gadgetComponent.updateChartDataLabels(dataLabel.getValue(), false);
								}
							}

						}

					}

			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, 0);

	}

	/**
	 * Dispatches on the picked item's value. Title and legend state is read from the current label
	 * text, so these strings must match the ones set here and in the constructor.
	 */
	private void chooseConfig(final OptionItem item) {

		String value = item.getValue();
		if (TITLE.equals(value)) {
			if (getItem(TITLE).getLabel().equals("Mostrar T\u00edtulo")) {
				gadgetComponent.showTitle();
				getItem(TITLE).setIcon(CleanThemeResource.INSTANCE.iconCheckNovo());
				getItem(TITLE).setLabel("Ocultar T\u00edtulo");
			} else {
				gadgetComponent.hideTitle();
				getItem(TITLE).setIcon(CleanThemeResource.INSTANCE.iconUncheckNovo());
				getItem(TITLE).setLabel("Mostrar T\u00edtulo");
			}
			gadgetComponent.updateChartTitle();
		} else if (LEGEND.equals(value)) {
			if (getItem(LEGEND).getLabel().equals("Mostrar Legenda")) {
				getItem(LEGEND).setIcon(CleanThemeResource.INSTANCE.iconCheckNovo());
				getItem(LEGEND).setLabel("Ocultar Legenda");
				gadgetComponent.showLegend();
			} else {
				getItem(LEGEND).setIcon(CleanThemeResource.INSTANCE.iconUncheckNovo());
				getItem(LEGEND).setLabel("Mostrar Legenda");
				gadgetComponent.hideLegend();
			}
			gadgetComponent.updateChartLegend();
		} else if (value != null && (value.indexOf(DATA_LABELS_PREFIX) > -1 || value.indexOf(STACK_LABELS_PREFIX) > -1)) {
			value = dataLabelsLoaderConf.get(value);
			// The check icon means the labels are shown, so clicking a checked item hides them and
			// clicking an unchecked one shows them.
			if (item.getIcon() == CleanThemeResource.INSTANCE.iconCheckNovo()) {
				item.setIcon(CleanThemeResource.INSTANCE.iconUncheckNovo());
				item.setLabel("Mostrar" + item.getLabel().substring(7));
				gadgetComponent.updateChartDataLabels(value, false);
			} else {
				item.setIcon(CleanThemeResource.INSTANCE.iconCheckNovo());
				item.setLabel("Ocultar" + item.getLabel().substring(7));
				gadgetComponent.updateChartDataLabels(value, true);
			}
			// Each data-label toggle saves the states of all data-label items, not just this one.
			saveConfCheckButton();

		} else if (PRINT.equals(value)) {
			gadgetComponent.printChart();
		}

	}

	/**
	 * Sends one config element holding a single param whose children are named after each
	 * data-label item value, each carrying value true or false; this is the shape
	 * loadUserConfiguration reads back. The server reply is not used.
	 */
	private void saveConfCheckButton() {
		Document doc = XMLParser.createDocument();
		Element configElem = doc.createElement("config");
		configElem.setAttribute("chave", CONFIG_PREFIX);
		configElem.setAttribute("tipo", "T");

		Element param = doc.createElement("param");
		for (OptionItem item : getItens()) {
			if (item.getValue().indexOf(DATA_LABELS_PREFIX) > -1 || item.getValue().indexOf(STACK_LABELS_PREFIX) > -1) {
				boolean value = item.getIcon() == CleanThemeResource.INSTANCE.iconCheckNovo();
				Element configItem = doc.createElement(item.getValue());
				configItem.setAttribute("value", value ? "true" : "false");
				param.appendChild(configItem);
			}
		}
		configElem.appendChild(param);
		serviceProxy.call("SystemUtilsSP.saveConf", configElem, new XMLCallback() {

			public void onResult(Element response) {
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, 0);
	}

	/**
	 * Describes one extra data-label menu entry; selected defaults to true, meaning the labels
	 * start shown.
	 */
	public static class ConfigItem {
		private String label;
		private String value;
		private boolean selected = true;

		public ConfigItem(String value, String label) {
			this.label = label;
			this.value = value;
		}

		public ConfigItem(String value, String label, boolean selected) {
			this(value, label);
			this.selected = selected;
		}

	}

}
