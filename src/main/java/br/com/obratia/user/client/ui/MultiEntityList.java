/*
 * Edits a list of entity records in a form: a bar of add, remove and clear buttons sits above a
 * CheckListBox that shows the entries. The list field is the model. Each button handler and
 * setValue changes it and then pushes it into the check box with setValue and setList, so the two
 * stay in step. Adding opens a search popup for the given entity name, preloaded with the keys
 * already present, and its selection callback adds or removes one entry per toggle. Value change
 * handlers are registered on the check box, not on this class.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.CheckListBox.CheckListData;
import br.com.obratia.user.client.ui.search.SearchCheckPopup;
import br.com.obratia.user.client.ui.search.SearchCheckPopup.ItemDataSelection;
import br.com.obratia.user.client.ui.search.SearchCheckPopup.SelectionHandler;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiEntityList extends Composite implements HasValue<Collection<CheckListData>>{

	private CheckListBox checkList = new CheckListBox(false);
	/**
	 * Backing model of entries; replaced by a fresh copy on setValue and returned as is by
	 * getValue.
	 */
	private List<CheckListData> list;
	
	public MultiEntityList(String entityName) {
		checkList.setWidth("(100%-2px)");
		checkList.setHeight("100px");
		
		list = new ArrayList<>();
		
		final String entityNameFinal = entityName;
		
		Button btnAdicionar = new Button();
		btnAdicionar.setText("Adicionar");
		btnAdicionar.setTitle("Adicionar registro");
		ClickHandler clickHandler = new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				SearchCheckPopup p = new SearchCheckPopup(entityNameFinal);
				// Collects the primary key of each current entry so the popup can show them as
				// already checked.
				List<String> selecionados = new ArrayList<String>();
				for (CheckListBox.CheckListData ckcData : list) {
					selecionados.add(ckcData.getValue());
				}
				p.setSelecionados(selecionados);
				// The glass overlay gets a z-index one below the popup itself, so the popup stays
				// above it.
				p.getGlassElement().getStyle().setZIndex(1000001);
				p.getElement().getStyle().setZIndex(1000002);
				p.setSelectionHandler(new SelectionHandler() {
					
					@Override
					public void onChange(ItemDataSelection item) {
						// Entries built here carry the description and key and start unselected.
						// contains and remove match by equals, so a toggle affects an existing
						// entry only when CheckListData equality treats the two as the same.
						// Adding an entry already present, or removing an absent one, changes
						// nothing.
						CheckListData ckcData = new CheckListData(item.getDescriptionValue(), item.getPkValue(), false);
						if (item.getData().getValueAsBoolean("checked")) {
							if (!list.contains(ckcData)) {
								list.add(ckcData);
								
								checkList.setValue(list);
								checkList.setList(list);
							}
						} else {
							if (list.contains(ckcData)) {
								list.remove(ckcData);
								
								checkList.setValue(list);
								checkList.setList(list);
							}
						}
					}
				});
				p.loadAndShow();
				
			}
		};
		btnAdicionar.addClickHandler(clickHandler );
		
		Button btnRemover = new Button();
		btnRemover.setText("Remover");
		btnRemover.setTitle("Remover registros selecionados");
		btnRemover.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The loop below reads each entry's own isSelected flag, not the selection model,
				// so the model is cleared first to leave no selection pointing at removed rows.
				checkList.getSelectionModel().clear();
				
				// Stepping i back after a removal keeps the next entry, which shifts into index i,
				// from being skipped. With a and b selected and c not, removing a at 0 moves b to
				// 0, and b is checked on the next pass.
				for (int i = 0; i < list.size(); i++) {
					CheckListData checkData = list.get(i);
					if (checkData.isSelected()) {
						list.remove(i);
						i--;
					}
				}
				
				checkList.setValue(list);
				checkList.setList(list);
			}
		});
		
		Button btnLimpar = new Button();
		btnLimpar.setText("Limpar");
		btnLimpar.setTitle("Limpar todos registros");
		btnLimpar.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				clear();
			}
		});
		
		VerticalPanel vPanel = new VerticalPanel();
		
		ButtonBar buttonBar = new ButtonBar();
		buttonBar.add(btnAdicionar);
		buttonBar.add(btnRemover);
		buttonBar.add(btnLimpar);

		buttonBar.setWidth("100%");
		vPanel.add(buttonBar);
		
		vPanel.add(checkList);
		
		vPanel.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		vPanel.setVerticalAlignment(VerticalPanel.ALIGN_TOP);
		
		initWidget(vPanel);
	}
	
	/**
	 * Empties the model and the check box selection, then refreshes the shown rows from the now
	 * empty list.
	 */
	public void clear() {
		list.clear();
		
		checkList.getSelectionModel().clear();
		checkList.setList(list);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Collection<CheckListData>> handler) {
		return checkList.addValueChangeHandler(handler);
	}

	@Override
	public Collection<CheckListData> getValue() {
		// Returns the backing list itself, so a caller's changes to it alter this widget's state
		// without refreshing the check box.
		return list;
	}

	@Override
	public void setValue(Collection<CheckListData> value) {
		checkList.setValue(value);
		// The incoming collection is copied, so later adds and removes never touch the caller's
		// collection; a null value throws from the ArrayList constructor.
		list = new ArrayList<>(value);
		checkList.setList(list);
	}
	
	public ListDataProvider<CheckListData> getListDataProvider() {
		return checkList.getListDataProvider();
	}

	@Override
	public void setValue(Collection<CheckListData> value, boolean fireEvents) {
		checkList.setValue(value, fireEvents);
		list = new ArrayList<>(value);
		checkList.setList(list);
	}

}
