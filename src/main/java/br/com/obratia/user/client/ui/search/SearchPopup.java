/*
 * Shows a popup that searches one entity through the remote suggestion service and lets the user
 * pick a result, either from a card list or from a configurable grid. Each search builds an XML
 * criteria element with the filter text, the page number and any external criteria. The JSON
 * carried in the reply is turned into field metadata and GenericData rows. Page 0 replaces the
 * rows on screen, and later pages, requested when the user scrolls, are appended. A chosen row
 * reaches the registered SelectionHandler as an ItemDataSelection holding the key and description
 * values named by the first response.
 */
package br.com.obratia.user.client.ui.search;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ConfigurableDataGrid;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.GridConfig;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.ScrollPager;
import br.com.obratia.user.client.ui.Separator;
import br.com.obratia.user.client.ui.SimpleSearchText;
import br.com.obratia.user.client.ui.ViewStack;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.theme.clean.gwt.CellListResource;
import br.com.obratia.user.util.ColorUtil;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.storage.client.Storage;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Componente que exibe o resultado de uma pesquisa, retornada pelo serviço mge@PesquisaSP.getSuggestion,
 * através de uma listagem.
 */
public class SearchPopup extends TitlePopup {
	
	// Serviço remoto:
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);
	/**
	 * Service name passed to serviceProxy.call for every search, first page and later pages alike.
	 */
	private static String searchService = "mge@PesquisaSP.getSuggestion";
	
	/**
	 * Used as the request limit, the CellList page size and the ScrollPager increment, so one
	 * reply fills exactly one scroll step.
	 */
	private static int PAGE_SIZE = 100;
	// Nome da entidade que será pesquisada;
	private String entityName;
	
	// Callback ao escolher um item na listagem:
	private SelectionHandler selectionHandler;
	
	/**
	 * Read again on every request, so a change made between searches applies to the next page or
	 * search.
	 */
	private SearchText.ExternalCriteria externalCriteria;
	
	// Modo de visualização preferida:
	private Storage browserStorage;
	
	private OptionButton viewOption;
	
	private SimpleSearchText txtFilter;	
	
	private DockLayoutPanel content;
	
	// Nome do campo utilizado como Chave da entidade:
	private String pkField;
	
	// Nome do campo utilizado como descrição:
	private String descriptionField;
	
	private List<FieldMetadata> fieldMetadataList;
	
	private String criteria;
	
	/**
	 * True while a request is in flight; loadAndShow uses it to ignore new searches while the
	 * popup is hidden and a first load is still pending.
	 */
	private boolean startShowing;
	
	private ViewStack vstack;
	
	/**
	 * Zero-based index of the last page loaded successfully; load-more requests ask for
	 * currentPage + 1.
	 */
	private int currentPage;
	
	/**
	 * Copied from the reply's hasMore flag; both scroll handlers request a further page only while
	 * it is true.
	 */
	private boolean hasMorePage;
		
	private ItemDataCell itemDataCell;
	
	private CellList<GenericData> list;
	
	private ConfigurableDataGrid grid;
	
	/**
	 * Holds only the rows of the latest reply; the list and the grid accumulate pages on their
	 * own.
	 */
	private List<GenericData> dataProvider;
	
	/**
	 * Created afresh for each page 0 in list mode and appended to for later pages.
	 */
	private ListDataProvider<GenericData> listDataprovider;
	
	/**
	 * Either "list", "grid" or null; every check compares with "grid", so null behaves as list
	 * mode.
	 */
	private String selectedViewMode; 
		
	/**
	 * Construtor.
	 * 
	 * @param entityName String, nome da entidade a ser pesquisada
	 */
	public SearchPopup(String entityName) {
		// Builds the whole layout up front: a 45px header with the filter and the view switch, and
		// below it a ViewStack whose index 0 is the scrolling list; the grid is added later as
		// index 1.
		super();				
		
		this.entityName = entityName;
		
		content = new DockLayoutPanel(Style.Unit.PX);
		content.setWidth("600px");
		content.setHeight("500px");
						
		FlowPanel header = new FlowPanel();
		header.setWidth("100%");
		
		HorizontalPanel hpanel = new HorizontalPanel();
		hpanel.setWidth("100%");
		hpanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);		
						
		txtFilter = new SimpleSearchText();
		txtFilter.setWidth("100%");
		txtFilter.setLabel("Digite o que você procura");
		
		txtFilter.setSearchHandler(new SimpleSearchText.SearchHandler() {			
			@Override
			public void onSearch(String text) {				
				// Submitting the filter starts a fresh search from page 0 with the typed text.
				loadAndShow(text);		
			}
			
		});
		
		txtFilter.getTextBox().addKeyUpHandler(new KeyUpHandler() {
			
			@Override
			public void onKeyUp(KeyUpEvent event) {				
				// Down arrow moves focus from the filter into the results of the current mode, so
				// the keyboard can walk the rows.
				if(KeyUpEvent.isArrow(event.getNativeKeyCode()) && event.isDownArrow()) {
					if(!"grid".equals(selectedViewMode)) {
						list.setFocus(true);			
					} else {
						grid.setFocus(true);
					}
				}
			}
		});
		
		hpanel.add(txtFilter);		
		
		viewOption = new OptionButton();
		viewOption.setEnableUpdateTextOnSelection(false);
		viewOption.addItem("Modo lista", "list", CleanThemeResource.INSTANCE.listModeIcon16x16());
		viewOption.addItem("Modo grade", "grid", CleanThemeResource.INSTANCE.gridModeIcon16x16());
		viewOption.setChangeHandler(new OptionButton.ChangeHandler() {
			
			@Override
			public void onChange(OptionButton.OptionItem item) {
				// Switching mode saves the choice per entity and reloads page 0 with the current
				// criteria, since list and grid ask for different data (compacted true or false).
				selectedViewMode = item.getValue();	
				if(browserStorage != null) {					
					browserStorage.setItem(getViewModeStoreKey(), selectedViewMode);
				}
				
				loadResultData(criteria);
			}
		});
		
		// Without local storage the mode stays null, which means list mode.
		browserStorage = Storage.getLocalStorageIfSupported();
		if(browserStorage != null) {
			selectedViewMode = browserStorage.getItem(getViewModeStoreKey());
			// Only the value "list" maps to option 0; any other stored value selects option 1, the
			// grid.
			if(selectedViewMode != null) viewOption.setSelectedIndex("list".equals(selectedViewMode) ? 0 : 1);			
		}		
				
		hpanel.add(viewOption);		
		hpanel.setCellWidth(viewOption, "65px");
		
		header.add(hpanel);
		
		Separator sep = new Separator();		
		sep.getElement().getStyle().setMarginTop(10, Style.Unit.PX);
		sep.setWidth("100%");
		header.add(sep);						
		
		content.addNorth(header, 45);																						
		
		itemDataCell = new ItemDataCell();
		// Fills the vertical space left over after the 45px header.
		list = new CellList<GenericData>(itemDataCell, (CellList.Resources) GWT.create(CellListResource.class));
		list.setWidth("100%");
		
		list.setPageSize(PAGE_SIZE);
		
		// The cell needs the CellList to reach its selection model on Enter and its row count when
		// drawing borders.
		itemDataCell.setList(list); // para envolver o foco e pressionar Enter
				
		final SingleSelectionModel<GenericData> selectionModel = new SingleSelectionModel<GenericData>();
		list.setSelectionModel(selectionModel);
		selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
			
			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				// Selecting a list row, by click or by Enter through ItemDataCell, reports it to
				// the handler at once.
				dispatchClickEvent((GenericData) selectionModel.getSelectedObject());
			}
		});
		
		vstack = new ViewStack();		
		vstack.setAnimationEnabled(false);
		vstack.setWidth("100%");
		vstack.setHeight("100%");
		
		ScrollPager s = new ScrollPager();				
		s.setWidth("100%");
		s.setHeight("100%");
		s.setDisplay(list);
		s.setIncrementSize(PAGE_SIZE);
		s.getElement().getStyle().setProperty("outline", "none");
		s.setLoadMorePageHandler(new ScrollPager.LoadMorePage() {
			
			@Override
			public void onLoadMore() {
				// Without this check, scrolling past the last page would send requests for pages
				// the server reported as absent.
				if(hasMorePage) {
					loadResultData(criteria, currentPage + 1);
				}
			}
		});
		
		// Index 0 of the stack; vstack.setSelected(0) shows the list.
		vstack.add(s); 
		
		content.add(vstack);		
		
		setContent(content);
	}
	
	
	private String getViewModeStoreKey() {
		// One saved mode per entity; for the entity "Produto" the key is
		// "sankhya.searchpopup.Produto".
		return "sankhya.searchpopup." + entityName;
	}
		
	/**
	 * Does nothing until a handler is set; pkField and descriptionField come from the first reply,
	 * so the values read here depend on it.
	 */
	private void dispatchClickEvent(GenericData selected) {
		if(selected != null && selectionHandler != null) {
			ItemDataSelection item = new ItemDataSelection();
			item.pkValue = selected.getValueAsString(pkField);
			item.descriptionValue = selected.getValueAsString(descriptionField);
			item.data = selected;
			selectionHandler.onChange(item);
		}
	}
	
	/**
	 * Its query is appended to the criteria element of each request while it is set.
	 */
	public void setExternalCriteria(SearchText.ExternalCriteria externalCriteria) {
		this.externalCriteria = externalCriteria;
	}
	
	/**
	 * Define o callback para evento onChange chamado ao selecionar um item.
	 * 
	 * @param handler SelectionHandler
	 */
	public void setSelectionHandler(SelectionHandler handler) {				
		selectionHandler = handler;
	}
	
	/**
	 * Only stores the text; it is used by the view switch and by load-more, and the next
	 * loadAndShow call replaces it.
	 */
	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}
	
	/**
	 * Dispara a consulta ao servidor mostrando o resultado.
	 * 
	 */
	public void loadAndShow() {
		// Passes null as the criteria, which also clears the stored criteria.
		loadAndShow(null);
	}
	
	/**
	 * Dispara a consulta ao servidor mostrando o resultado.
	 * 
	 * @param criteria
	 */
	public void loadAndShow(String criteria) {
		// Stored before loading so that view switches and load-more reuse the same text.
		this.criteria = criteria;
		
		// While shown, every search runs; while hidden, a call made during a pending first load is
		// dropped, so only one request can open the popup.
		if(isShowing()) {
			loadResultData(criteria);						
		} else if(!startShowing) {
			loadResultData(criteria);			
		}
	}
	
	private void loadResultData(String textCriteria) {
		loadResultData(textCriteria, 0);
	}
	
	/**
	 * Builds the request, calls the service asynchronously and, on reply, fills or extends the
	 * view for the current mode. Shared state such as currentPage changes only in the callback.
	 */
	private void loadResultData(String textCriteria, final int page) {
		Document doc = XMLParser.createDocument();		
		
		// criteria:
		Element criteriaElem = doc.createElement("criteria");
		criteriaElem.setAttribute("entityName", entityName);			
		// compact mode:
		if("grid".equals(selectedViewMode)) {
			criteriaElem.setAttribute("compacted", "false");
		} else {
			criteriaElem.setAttribute("compacted", "true");
		}
		
		criteriaElem.setAttribute("ignoreEntityCriteria", "false");
		
		// Example: page 2 with PAGE_SIZE 100 sends limit="100" and currentPage="2".
		criteriaElem.setAttribute("limit", String.valueOf(PAGE_SIZE));
		criteriaElem.setAttribute("currentPage", String.valueOf(page));
		
		// query
		Element queryElem = doc.createElement("query");	
		queryElem.appendChild(doc.createTextNode(StringUtils.getNullAsEmpty(textCriteria)));
		criteriaElem.appendChild(queryElem);
				
		if(externalCriteria != null) {
			SearchText.ExternalCriteriaQuery eq = externalCriteria.getExternalCriteria();
			if(eq != null) criteriaElem.appendChild(eq.toXML());
		}
				
		// Set just before the call and cleared in both onResult and onError.
		startShowing = true;
		serviceProxy.call(searchService, criteriaElem, new XMLCallback() {			
			
			@Override
			public void onResult(Element result) {				
				// json
				JSONValue jsonValue = JSONParser.parseLenient( result.getElementsByTagName("json").item(0).getFirstChild().getNodeValue() );
				
				JSONObject jsonResult = jsonValue.isObject();													
				JSONArray jsonDataList = jsonResult.get("data").isArray();
				JSONArray jsonFieldsMetadataList = jsonResult.get("fieldsMetadata").isArray();
				// imageField is the only optional key read here; the other keys are read without a
				// null check.
				String imgField = jsonResult.get("imageField") != null ? jsonResult.get("imageField").isString().stringValue() : null;
				boolean hasMore = jsonResult.get("hasMore").isBoolean().booleanValue();
				
				setTitle("Procurando por " + jsonResult.get("entityDescription").isString().stringValue());
				
				// pkField:
				if(pkField == null) pkField = jsonResult.get("pkField").isString().stringValue();
				
				// descriptionField:
				if(descriptionField == null) descriptionField = jsonResult.get("descriptionField").isString().stringValue();
				
				// fields metadata
				fieldMetadataList  = new ArrayList<FieldMetadata>();
				for(int i=0; i < jsonFieldsMetadataList.size(); i++) {
					JSONObject jsonFieldMetadata = jsonFieldsMetadataList.get(i).isObject();
					FieldMetadata fieldMetadata = new FieldMetadata();
					fieldMetadata.type = jsonFieldMetadata.get("type").isString().stringValue();
					fieldMetadata.name = jsonFieldMetadata.get("fieldName").isString().stringValue();
					fieldMetadata.description = jsonFieldMetadata.get("description").isString().stringValue();
					
					// options:
					if(jsonFieldMetadata.containsKey("options") && jsonFieldMetadata.get("options") != null) {
						fieldMetadata.options = new HashMap<String,String>();
						JSONObject jsonOptions = jsonFieldMetadata.get("options").isObject();
						for(String key : jsonOptions.keySet()) {
							String value = jsonOptions.get(key).isString().stringValue();
							fieldMetadata.options.put(key, value);
						}
					}
					fieldMetadataList.add(fieldMetadata);
				}				
																							
				// data + dataprovider
				dataProvider = new ArrayList<GenericData>();
				for(int i=0; i < jsonDataList.size(); i++) {
					JSONObject json  = jsonDataList.get(i).isObject();
					GenericData data = new GenericData();					
					// Stored as the text form of the boolean, which render reads back with
					// getValueAsBoolean.
					if(json.get("__hasImage") != null) data.addValue("__hasImage", json.get("__hasImage").isBoolean().toString());
					
					for(FieldMetadata f : fieldMetadataList) {
						if(json.get(f.name) != null) {							
							String v = null;	
							if("I-F".indexOf( f.type ) > -1) {	
								v = json.get(f.name).isNumber().toString();
							} else if("S".equals( f.type )) {
								v = json.get(f.name).isString().stringValue();
								if(f.options != null && f.options.get(v) != null) {
									v = f.options.get(v);
								}
							} else if("D-H".indexOf( f.type ) > -1) {
								v = json.get(f.name).isString().stringValue();
							}
							data.addValue(f.name, v);
						}						
					}
					
					dataProvider.add(data);
				}
				
				// Updated only on success, so after a failed page the next scroll asks for the
				// same page again.
				currentPage = page;
				hasMorePage = hasMore;
				
				if("grid".equals(selectedViewMode)) {
					// The grid is built once, on the first grid-mode reply; its columns come from
					// that reply's metadata, and later metadata does not add columns.
					if(grid == null) {
						grid = new ConfigurableDataGrid();
						grid.setWidth("100%");				
						grid.setHeight("100%");
						grid.setLoadMorePage(new ConfigurableDataGrid.LoadMorePage() {					
							@Override
							public void onLoadMore() {
								if(hasMorePage) {
									loadResultData(criteria, currentPage + 1);
								}
							}
						});
						
						final SingleSelectionModel<GenericData> singleSelectionModel = new SingleSelectionModel<GenericData>();
						
						// mobile detection:
						if(UserAgentUtils.isMobile()) {
							DefaultSelectionEventManager<GenericData> selectionManager = DefaultSelectionEventManager.createCustomManager(new DefaultSelectionEventManager.EventTranslator<GenericData>() {
								public boolean clearCurrentSelection(CellPreviewEvent<GenericData> event) {
									// Always clear selections
									return true;
								}
								
								public DefaultSelectionEventManager.SelectAction translateSelectionEvent(CellPreviewEvent<GenericData> event) {
									NativeEvent natEvent = event.getNativeEvent();
									if("click".equals(natEvent.getType())){
										// quando clicar na linha que já está selecionada
										// entende-se como dois cliques mesmo que seja em celulas diferentes
										if(((GenericData) event.getValue()).equals(singleSelectionModel.getSelectedObject())) {
											dispatchClickEvent( singleSelectionModel.getSelectedObject() ); // dispara o evento do clique
											return DefaultSelectionEventManager.SelectAction.SELECT;
										}
									}																		
									return DefaultSelectionEventManager.SelectAction.DEFAULT;
								}
							});
							
							grid.setSelectionModel(singleSelectionModel, selectionManager);
						} else {						
							// DoubleClickHandler key binding
							DoubleClickHandler doubleClickHandler = new DoubleClickHandler() {								
								@Override
								public void onDoubleClick(DoubleClickEvent event) {
									if(singleSelectionModel.getSelectedObject() != null) {
										dispatchClickEvent( singleSelectionModel.getSelectedObject() );
									}								
								}
							};
							grid.addDoubleClickHandler(doubleClickHandler);
														
							DefaultSelectionEventManager<GenericData> selectionManager = DefaultSelectionEventManager.createCustomManager(new DefaultSelectionEventManager.EventTranslator<GenericData>() {
								public boolean clearCurrentSelection(CellPreviewEvent<GenericData> event) {
									return true;
								}
								
								public DefaultSelectionEventManager.SelectAction translateSelectionEvent(CellPreviewEvent<GenericData> event) {
									NativeEvent natEvent = event.getNativeEvent();
									if("keydown".equals(natEvent.getType()) && KeyCodes.KEY_ENTER == natEvent.getKeyCode()) {
										if(((GenericData) event.getValue()).equals(singleSelectionModel.getSelectedObject())) {
											dispatchClickEvent( singleSelectionModel.getSelectedObject() );
										}
										return DefaultSelectionEventManager.SelectAction.SELECT;
									}																		
									return DefaultSelectionEventManager.SelectAction.DEFAULT;
								}
							});
							grid.setSelectionModel(singleSelectionModel, selectionManager);
						}
						
						for(FieldMetadata f : fieldMetadataList) {
							grid.addColumnAsType(f.type, f.name, f.description);
						}
						
						GridConfig config = new GridConfig(grid);
						// The config name combines the application's resource ID and the entity,
						// so saved grid settings are kept apart per screen and per entity.
						config.setConfigName(DefaultSankhyaApplication.get().getResourceID() + ".searchPopUp." + entityName);
						config.getElement().getStyle().setMarginRight(-6, Style.Unit.PX);
						config.getElement().getStyle().setMarginBottom(3, Style.Unit.PX);
						config.getElement().getStyle().setProperty("padding", "2px 10px");						
						grid.setGridConfig(config);
						// Added after the ScrollPager, which gives the grid index 1 in the stack.
						vstack.add(grid);				
					}  
					
					// Page 0 replaces the grid rows; later pages are appended to the grid's
					// current list.
					if(currentPage == 0) {
						grid.setList(dataProvider);					
					} else {
						List<GenericData> l = grid.getDataProvider().getList();
						l.addAll(dataProvider);					
						grid.setList(l);
					}
					// Shows the grid, at stack index 1.
					vstack.setSelected(1);
				} else {															
					// The cell is updated before the rows change, because render reads these
					// fields for every row.
					itemDataCell.setEntityName(entityName);
					itemDataCell.setImgField(imgField);
					itemDataCell.setPkField(pkField);
					itemDataCell.setDescriptionField(descriptionField);
					itemDataCell.setFieldMetadataList(fieldMetadataList);							
				
					if(currentPage == 0) {
						// The old provider is detached first, so it stops pushing its stale rows
						// into the list.
						if(listDataprovider != null) listDataprovider.removeDataDisplay(list);
						listDataprovider = new ListDataProvider<GenericData>(dataProvider);
						listDataprovider.addDataDisplay(list);					
					} else {
						listDataprovider.getList().addAll(dataProvider);
						listDataprovider.refresh();
					}
					
					// Marking the count as exact with the accumulated size keeps the pager from
					// expecting more rows than are loaded.
					list.setRowCount(listDataprovider.getList().size(), true);
					
					vstack.setSelected(0);
				}
				
				// On the first reply the popup is still hidden: the filter shows the searched text
				// and the popup is centered, which makes it visible.
				if(!isShowing()) {
					txtFilter.setText(criteria);
					center();
				}							
				startShowing = false;
			}
			
			@Override
			public boolean onError(ServiceProxyException e) {
				// Clearing the flag lets a later loadAndShow run even though the popup never
				// opened.
				startShowing = false;
				return false;
			}
		});
	}
	
	@Override
	protected void onFocusPopup() {
		// Deferred, so the focus call runs after the current browser event has finished.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			
			@Override
			public void execute() {
				txtFilter.getTextBox().setFocus(true);
			}
		});
	}

	
	/**
	 * Cell para exibir um item (List).
	 * 
	 */
	public static class ItemDataCell extends AbstractCell<GenericData> {
		
		private String pkField;
		private String descriptionField;
		private List<FieldMetadata> fieldMetadataList;
		private String imgField; // nome do campo em entityName que contem a imagem.
		private String entityName;
		
		private CellList<GenericData> list;
		
	
		public ItemDataCell() {
			// Declaring "keydown" as a consumed event makes AbstractCell call onEnterKeyDown when
			// Enter is pressed on a row.
			super("keydown");
		}			
				
		public void setFieldMetadataList(List<FieldMetadata> fieldMetadataList) {
			this.fieldMetadataList = fieldMetadataList;
		}
		
		public void setPkField(String pkField) {
			this.pkField = pkField;
		}
		
		public void setDescriptionField(String descriptionField) {
			this.descriptionField = descriptionField;
		}
		
		public void setImgField(String imgField) {
			this.imgField = imgField;
		}
		
		public void setEntityName(String entityName) {
			this.entityName = entityName;
		}
		
		public void setList(CellList<GenericData> list) {
			this.list = list;
		}
		
		@Override
		protected void onEnterKeyDown(Cell.Context context, com.google.gwt.dom.client.Element parent, GenericData value, NativeEvent event, ValueUpdater<GenericData> valueUpdater) {
			super.onEnterKeyDown(context, parent, value, event, valueUpdater);
			// Selecting the row fires the list's selection handler, which passes the row on
			// through dispatchClickEvent.
			list.getSelectionModel().setSelected(value, true);
		}

		@Override
		public void render(Cell.Context context, GenericData value, SafeHtmlBuilder sb) {
			// The widgets are built detached and only their HTML is appended to sb, so they act
			// purely as templates; any handlers on them would not survive.
			HorizontalPanel hpanel = new HorizontalPanel();						
			hpanel.setWidth("100%");
			hpanel.getElement().getStyle().setPaddingTop(10, Style.Unit.PX);
			hpanel.getElement().getStyle().setPaddingBottom(10, Style.Unit.PX);
			hpanel.addStyleName("SearchText-item");
			
			// Each row except the last gets a bottom border; with 3 rows, indices 0 and 1 get it.
			if(context.getIndex() < list.getRowCount() - 1) {
				hpanel.addStyleName("border-bottom");
			}
						
			// render imagem ou nickname
			final String id = value.getValueAsString(pkField);
			
			boolean hasImage = false;
			if(value.containsKey("__hasImage")) {
				hasImage = value.getValueAsBoolean("__hasImage");
			}
					
			if(hasImage) {
				// The placeholders are filled in turn with the key value, the entity name and the
				// image field, each image sized 70 by 70.
				String url = "/mge/image/entity/{0}.jpg?w=70&h=70&entity={1}&imgField={2}".replace("{0}", id);
				url = url.replace("{1}", entityName);
				url = url.replace("{2}", imgField);

				Image img = new Image();
				img.addStyleName("data-card-70x70");
				img.setUrl(url);
				img.setWidth("70px");
				img.setHeight("70px");
				
				hpanel.add(img);
				hpanel.setCellWidth(img, "70px");
			} else {
				String descr = value.getValueAsString(descriptionField);
				descr = descr.toUpperCase();
				descr = StringUtils.removeSpecialChars(descr);
				descr.replaceAll("[^A-Z]", "");
				
				SimplePanel divColor = new SimplePanel();
				divColor.addStyleName("data-card-70x70");
				// The background color is computed from the processed description text, so rows
				// with the same text get the same color.
				divColor.getElement().getStyle().setBackgroundColor(ColorUtil.textToColor(descr));
				
				// At most the first three characters: a description that becomes "JOAO SILVA"
				// shows "JOA", and "AB" shows "AB".
				Label nickname = new Label(descr.substring(0, Math.min(3, descr.length())));
				divColor.add(nickname);
																
				hpanel.add(divColor);
				hpanel.setCellWidth(divColor, "70px");
			}
			
			VerticalPanel vpanel = new VerticalPanel();
			vpanel.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);
						
			// adiciona a descrição:
			Label lblNome = new Label(id + " - " + value.getValueAsString(descriptionField));
			lblNome.addStyleName("SearchText-item-titulo");
			vpanel.add(lblNome);
			
			for(FieldMetadata field : fieldMetadataList) {
				// The key, the description and fields without a value are skipped, because the
				// title already shows the first two.
				if(pkField.equals(field.name) || descriptionField.equals(field.name) || value.getValueAsString(field.name) == null ) continue;
				String v = value.getValueAsString(field.name);
				// Only the bold tags are constant HTML; the field label and the value are escaped.
				SafeHtmlBuilder builder = new SafeHtmlBuilder();
				builder.appendHtmlConstant("<b>");
				builder.appendEscaped(field.description);
				builder.appendHtmlConstant("</b>&nbsp;");
				builder.appendEscaped(v);
				HTML htmlText = new HTML(builder.toSafeHtml());
				htmlText.setStyleName("SearchText-item-sub-titulo");
				vpanel.add(htmlText);
			}			
			
			hpanel.add(vpanel);
			sb.appendHtmlConstant(hpanel.getElement().getString());			
		}		
	}
		
	/**
	 * Interface para callback do evento, quando escolhe um item da listagem.
	 */
	public static interface SelectionHandler {
		/**
		 * Called from dispatchClickEvent with the chosen row.
		 */
		void onChange(ItemDataSelection item);
	}
	
	/**
	 * DTO
	 * 
	 */
	public static class ItemDataSelection {
		/**
		 * The outer class sets these fields directly when it reports a selection; outside callers
		 * can only read them.
		 */
		private String pkValue;
		private String descriptionValue;
		private GenericData data; // opcional
		
		public String getPkValue() {
			return pkValue;
		}
		
		public String getDescriptionValue() {
			return descriptionValue;
		}
		
		public GenericData getData() {
			return data;
		}
	}
	
	/**
	 * Built from each reply's fieldsMetadata: type is the code tested in onResult, name is the row
	 * key, description is the label shown, and options is null unless the field has coded values.
	 */
	public static class FieldMetadata {
		String type;
		String name;
		String description;		
		Map<String, String> options;		
	}
}
