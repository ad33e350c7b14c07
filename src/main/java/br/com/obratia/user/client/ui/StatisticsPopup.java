/*
 * A titled popup that shows a StatisticsGrid for a gadget's data grid. The constructor only
 * records the grid and its source. Each call to loadConfiguration builds new content, showing one
 * of three things: the statistics grid with a row counter above it, a note that no numeric columns
 * exist, or the empty-grid message. It then centers the popup.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.dashboard.component.GadgetGrid;
import br.com.obratia.user.client.ui.popup.TitlePopup;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.xml.client.Element;

public class StatisticsPopup extends TitlePopup {

	private StatisticsGrid statistics;
	private VirtualDataGrid dataGrid;
	private FlowPanel content;
	private Element source;

	public StatisticsPopup(GadgetGrid gadgetGrid) {
		this.dataGrid = gadgetGrid.getDataGrid();
		this.source = gadgetGrid.getSource();
		String gridTitle = "Estat\u00edsticas";
		setTitle(gridTitle);
		setWidth("100%");
		setZIndex(1000002);
	}

	public void loadConfiguration() {
		this.content = new FlowPanel();
		this.content.setStyleName("GridConfigPopup");
		this.content.setSize("650px", "400px");

		try {
			// The constructor throws when the data grid has no rows; the catch below shows that
			// message instead of a grid.
			statistics = new StatisticsGrid(source, dataGrid);

			// só coloca a grid se houver coluna
			if (statistics.hasColumn()) {
				// The grid takes 87% of the height, leaving the rest for the counter row added
				// above it.
				statistics.setSize("100%", "87%");
				statistics.setFontSize("12px");
				RowsCounter contador = new RowsCounter(statistics);
				HorizontalPanel hPanel = new HorizontalPanel();
				hPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
				hPanel.setWidth("100%");
				hPanel.add(contador);
				hPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
				hPanel.setCellHorizontalAlignment(contador.asWidget(), HasHorizontalAlignment.ALIGN_RIGHT);
				this.content.add(hPanel);
				this.content.add(statistics);
			}
			else {
				Label l = new Label();
				l.setText("N\u00e3o h\u00e1 colunas num\u00e9ricas a serem exibidas.");
				this.content.add(l);
			}
		}
		catch (IllegalArgumentException e) {
			Label l = new Label();
			l.setText(e.getMessage());
			this.content.add(l);
		}

		this.setWidget(content);
		super.center();
	}

	/**
	 * Only later calls to loadConfiguration use the replaced grid.
	 */
	public void setDataGrid(VirtualDataGrid grid) {
		this.dataGrid = grid;
	}
}
