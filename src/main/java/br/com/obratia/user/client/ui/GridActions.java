/*
 * Wraps an ActionsMenuButton as a grid's action menu. setEntityName loads that entity's actions
 * into the button. When the user picks an action, ActionButtonMenuBuilder runs it against the grid
 * with the current nuGdg. The button starts hidden.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.dashboard.component.ActionButtonMenuBuilder;
import br.com.obratia.user.client.ui.dashboard.component.GadgetGrid;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.MessageUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;

public class GridActions extends Composite {

	private ActionsMenuButton outrasAcoesBtn = new ActionsMenuButton();
	private String entityName;
	private String nuGdg;

	public GridActions(final GadgetGrid grid) {
		outrasAcoesBtn.getElement().getStyle().setPadding(0D, Style.Unit.PX);
		outrasAcoesBtn.getElement().getStyle().setPaddingRight(3D, Style.Unit.PX);
		outrasAcoesBtn.getElement().getStyle().setPaddingLeft(3D, Style.Unit.PX);
		outrasAcoesBtn.setWidth("45px");
		outrasAcoesBtn.setHeight("24px");
		outrasAcoesBtn.setTitle("A\u00e7\u00f5es");
		outrasAcoesBtn.setDefaultIcon(CleanThemeResource.INSTANCE.iconAction());
		outrasAcoesBtn.setVisible(false);
		outrasAcoesBtn.setEnableAutoSelectOnOpen(false);
		outrasAcoesBtn.setEnableUpdateTextOnSelection(false);
		outrasAcoesBtn.setShowItemIconOnMenu(true);
		outrasAcoesBtn.setChangeHandler(new ActionsMenuButton.ChangeHandler() {

			@Override
			public void onChange(ActionsMenuButton.ActionMenuItem item) {
				// An action with no source only shows an error naming its label.
				if (item.getSource() == null) {
					MessageUtils.showError("Nenhum evento vinculado a a\u00e7\u00e3o \"" + item.getLabel() + "\".");
				} else {
					// nuGdg is read when the action fires, so setNuGgd may be called after
					// construction.
					ActionButtonMenuBuilder.executaAction(item, grid, nuGdg);
				}
			}
		});
		// The large z-index keeps the opened menu above other layered elements.
		outrasAcoesBtn.setZIndex(1000002);

		initWidget(outrasAcoesBtn);
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
		// A null or empty name is stored but loads no menu; each non-empty call loads the menu
		// again.
		if (entityName != null && !entityName.isEmpty()) {
			ActionButtonMenuBuilder.loadMenu(outrasAcoesBtn, entityName);
		}
	}

	public void setNuGgd(String nuGgd) {
		this.nuGdg = nuGgd;
	}

}
