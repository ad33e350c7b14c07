/*
 * Builds one page per name for widgets outside the showcase. Each page ends with the #result label
 * that the handlers write into. Unknown names return null before anything is shown. box makes
 * labelled blocks whose text is also their element id, used by the layout page.
 */
package br.com.obratia.test;

import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.DateTimeInputBox;
import br.com.obratia.user.client.ui.DecimalIntervalBox;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.GridConfig;
import br.com.obratia.user.client.ui.IntegerIntervalBox;
import br.com.obratia.user.client.ui.OptionIconButton;
import br.com.obratia.user.client.ui.SwipeHandler;
import br.com.obratia.user.client.ui.SwipePanel;
import br.com.obratia.user.client.ui.TimeInputBox;
import br.com.obratia.user.client.ui.layout.FluidPanel;
import br.com.obratia.user.client.ui.layout.HBox;
import br.com.obratia.user.client.ui.layout.PropertyChangeEvent;
import br.com.obratia.user.client.ui.layout.PropertyChangeHandler;
import br.com.obratia.user.client.ui.layout.VBox;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/** Widgets que o showcase não mostra. */
public class MountsWidgets {

	public static Widget mount(String name) {
		FlowPanel page = new FlowPanel();
		final Label result = new Label();
		result.getElement().setId("result");
		if ("DataHora".equals(name)) {
			page.add(new DateTimeInputBox());
			page.add(new TimeInputBox());
		} else if ("Intervalos".equals(name)) {
			page.add(new DecimalIntervalBox());
			page.add(new IntegerIntervalBox());
		} else if ("GradeConfigurada".equals(name)) {
			ConfigurableDataGrid grid = new ConfigurableDataGrid();
			grid.setHeight("200px");
			grid.setWidth("600px");
			grid.addColumnAsType("I", "CODPROD", "Código");
			grid.addColumnAsType("S", "DESCRPROD", "Descrição");
			grid.addColumnAsType("S", "MARCA", "Marca");
			List<GenericData> rows = new ArrayList<GenericData>();
			// Three products, two of them sharing the brand Aço Forte, so MARCA has a repeated
			// value.
			String[][] values = { { "1", "Parafuso", "Aço Forte" }, { "2", "Porca", "Aço Forte" }, { "3", "Arruela", "Metalux" } };
			for (String[] v : values) {
				GenericData row = new GenericData();
				row.addValue("CODPROD", v[0]);
				row.addValue("DESCRPROD", v[1]);
				row.addValue("MARCA", v[2]);
				rows.add(row);
			}
			grid.setList(rows);
			// The config is built from the grid and then set back on it, so each refers to the
			// other. The config panel is placed above the grid.
			GridConfig config = new GridConfig(grid);
			config.setConfigName("TesteProdutos");
			grid.setGridConfig(config);
			page.add(config);
			page.add(grid);
		} else if ("OptionIconButton".equals(name)) {
			OptionIconButton button = new OptionIconButton();
			button.getElement().setId("opcoes");
			button.addItem("lista", CleanThemeResource.INSTANCE.listModeIcon16x16(), "Modo lista");
			button.addItem("grade", CleanThemeResource.INSTANCE.gridModeIcon16x16(), "Modo grade");
			button.setChangeHandler(new OptionIconButton.ChangeHandlerIcon() {
				@Override
				public void onChange(OptionIconButton.OptionIconItem item) {
					result.setText(item.getValue());
				}
			});
			page.add(button);
		} else if ("Swipe".equals(name)) {
			SwipePanel swipe = new SwipePanel();
			swipe.setSize("400px", "200px");
			swipe.getElement().setId("swipe");
			swipe.setSwipeHandler(new SwipeHandler() {
				@Override
				public void onSwipe(int direction) {
					// The direction arrives as an int and is shown as a number after swipe.
					result.setText("swipe " + direction);
				}
			});
			page.add(swipe);
		} else if ("Caixas".equals(name)) {
			final VBox vbox = new VBox();
			vbox.getElement().setId("vbox");
			vbox.setSize("300px", "300px");
			// Registered before any child is added or setFill is called, so a property change
			// raised by those calls reports the vbox's alignItems style at that moment.
			vbox.addPropertyChangeHandler(new PropertyChangeHandler() {
				@Override
				public void onPropertyChanged(PropertyChangeEvent event) {
					result.setText("fill " + vbox.getElement().getStyle().getProperty("alignItems"));
				}
			});
			vbox.add(box("topo", "40px"));
			// topo has a fixed 40px height and is added without the second argument that meio (1)
			// and base (2) get.
			vbox.add(box("meio", null), 1);
			vbox.add(box("base", null), 2);
			HBox hbox = new HBox();
			hbox.getElement().setId("hbox");
			hbox.setWidth("300px");
			hbox.add(box("esquerda", null), 1);
			hbox.add(box("direita", null), 3);
			vbox.add(hbox);
			vbox.setFill(true);
			FluidPanel fluid = new FluidPanel();
			fluid.setSize("300px", "100px");
			fluid.add(box("f1", "100%"));
			fluid.add(box("f2", "100%"));
			// Widths are set after adding, by index: f1 (0) gets 25% and f2 (1) gets 75% of the
			// 300px panel, which is 75px and 225px.
			fluid.getWidget(0).setWidth("25%");
			fluid.getWidget(1).setWidth("75%");
			page.add(vbox);
			page.add(fluid);
		} else {
			return null;
		}
		page.add(result);
		return page;
	}

	/**
	 * Returns a Label whose text and element id are both id. A null height keeps the label's
	 * default height.
	 */
	private static Widget box(String id, String height) {
		Label l = new Label(id);
		l.getElement().setId(id);
		if (height != null) {
			l.setHeight(height);
		}
		return l;
	}
}
