/*
 * Shows one level of the application menu as a cell list and loads its items from the WorkspaceSP
 * service. Callers set the level id, search criteria, resource id and access mode, then call
 * loadItensMenu. It runs a search, a single-item lookup or a level listing. Each reply holds JSON
 * inside a json XML element; it is parsed into AppData, and the result replaces the list in the
 * data provider. Picking an item that has no onclick reaches ItemMenuHandler.onItemClick so the
 * owner can open that level; other selections reach onItemSelection. The constructor's
 * multi-selection flag fixes the selection model, the checkbox column and the way navigation is
 * triggered, for the life of the widget.
 */
package br.com.obratia.user.client.ui.appmenu;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ScrollPager;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.theme.clean.gwt.CellListResource;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LevelMenu extends Composite {

    /**
     * Static, so one proxy made by GWT.create serves every LevelMenu instance.
     */
    private static final XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);

    private CellList<AppData> menuList;
    private ListDataProvider<AppData> dataprovider;
    private SelectionModel<AppData> selectionModel;
    /**
     * Set only by the loaders. It becomes true only when loadItemsByLevel runs with levelID
     * "root". ItemMenuCell reads it to choose module icons over each item's own icon.
     */
    private boolean moduleLevel;
    private ItemMenuHandler itemMenuHandler;

    /**
     * The parent level sent to the service. The value "root" means the top level: the level
     * listing then sends no id attribute, and the search sends no controlePai attribute.
     */
    private String levelID;
    private String criteria;
    private boolean isMultiSelection;
    private String resourceID;
	/**
	 * When true, every request gets an accessMode="true" attribute; when false, the attribute is
	 * left out entirely.
	 */
	private boolean accesMode;

    public interface ItemMenuHandler {
        void onItemClick(AppData itemMenuData);

        void onItemSelection(Set<AppData> itemsMenusData);
    }

    interface LevelMenuUiBinder extends UiBinder<Widget, LevelMenu> {
    }

    private static LevelMenuUiBinder uiBinder = GWT.create(LevelMenuUiBinder.class);

    @UiField
    SimplePanel listContainer;

    public LevelMenu() {
        this(false);
    }

    /**
     * This flag picks the selection model, the extra checkbox column and the selection event
     * manager. cleanSelection and the selection handler cast selectionModel based on the same
     * stored flag, so the flag and the model must agree.
     */
    public LevelMenu(boolean hasMultiSelection) {
        isMultiSelection = hasMultiSelection;

        initWidget(uiBinder.createAndBindUi(this));

        if(hasMultiSelection) {
            selectionModel = new MultiSelectionModel<AppData>();
        } else {
            selectionModel = new SingleSelectionModel<AppData>();
        }

        selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {

                // Stays null when nothing is selected, or when the selected item was a level
                // opened through changeLevel. onItemSelection can therefore receive null.
                Set<AppData> appList = null;

                if( isMultiSelection ) {

                    MultiSelectionModel<AppData> sectionEventTrans = (MultiSelectionModel<AppData>) event.getSource();
                    appList = sectionEventTrans.getSelectedSet();

                } else {

                    SingleSelectionModel<AppData> sectionEventTrans = (SingleSelectionModel<AppData>) event.getSource();
                    AppData selected = sectionEventTrans.getSelectedObject();

                    if(selected != null ){
                        // An item without onclick is a level to open, not an action. In single
                        // mode, selecting it navigates to that level instead of being reported as
                        // a selection.
                        if(selected.getOnclick() == null) {
                            changeLevel(selected);
                        } else {
                            appList = new HashSet<AppData>();
                            appList.add(selected);
                        }
                    }
                }

                if( itemMenuHandler != null ) {
                    itemMenuHandler.onItemSelection(appList);
                }
            }
        });

        List<HasCell<AppData, ?>> hasCells = new ArrayList<HasCell<AppData, ?>>();

        if(hasMultiSelection) {
            // The checkbox column is added first, so its td renders to the left of the item cell.
            hasCells.add(new HasCell<AppData, Boolean>() {
                // CheckboxCell(true, false) marks the cell as depending on selection and leaves
                // selection handling to the checkbox manager set up below. getValue reads the
                // selection model, so the box mirrors the model.
                private CheckboxCell cell = new CheckboxCell(true, false);

                @Override
                public Cell<Boolean> getCell() {
                    return cell;
                }

                public FieldUpdater<AppData, Boolean> getFieldUpdater() {
                    return null;
                }

                @Override
                public Boolean getValue(AppData object) {
                    return selectionModel.isSelected(object);
                }
            });
        }

        hasCells.add(new InfoCell(this) );

        CompositeCell<AppData> compositeCell = new CompositeCell<AppData>(hasCells) {
            @Override
            public void render(Cell.Context context, AppData value, SafeHtmlBuilder sb) {
                String styleNames = "";
                // Every row except the last gets a bottom border. With three items, indices 0 and
                // 1 pass index < 2; index 2 does not.
                if (context.getIndex() < dataprovider.getList().size() - 1) {
                    styleNames += " border-bottom";
                }
                sb.appendHtmlConstant("<table style='width: 100%;' class='" + styleNames + "'><tbody><tr>");
                super.render(context, value, sb);
                sb.appendHtmlConstant("</tr></tbody></table>");
            }

            @Override
            protected com.google.gwt.dom.client.Element getContainerElement(com.google.gwt.dom.client.Element parent) {
                // Walks table, tbody and tr to reach the row that holds the child cells' td
                // elements. This path must match the markup written in render above, or child
                // cells would be looked up in the wrong element.
                return parent.getFirstChildElement().getFirstChildElement().getFirstChildElement();
            }

            @Override
            protected <X> void render(Cell.Context context, AppData value, SafeHtmlBuilder sb, HasCell<AppData, X> hasCell) {
                Cell<X> cell = hasCell.getCell();
                if(cell instanceof CheckboxCell){
                    sb.appendHtmlConstant("<td align='center' style='width: 35px;'>");
                } else {
                    sb.appendHtmlConstant("<td>");
                }
                cell.render(context, hasCell.getValue(value), sb);
                sb.appendHtmlConstant("</td>");
            }
        };

        menuList = new CellList<AppData>(compositeCell, GWT.<CellList.Resources> create(CellListResource.class));

        menuList.setWidth("100%");

        if(hasMultiSelection){
            // In multi mode, GWT's checkbox manager changes selection through the checkbox column.
            DefaultSelectionEventManager<AppData> selectionManager = DefaultSelectionEventManager.<AppData> createCheckboxManager();
            menuList.setSelectionModel(selectionModel, selectionManager);
        } else {
            // In single mode, the current selection is cleared on each handled event, and Enter on
            // a focused row selects that row. Every other event falls back to the manager's
            // default action, so keyboard users can pick an item the same way mouse users do.
            DefaultSelectionEventManager<AppData> selectionManager = DefaultSelectionEventManager.<AppData> createCustomManager(new DefaultSelectionEventManager.EventTranslator<AppData>() {
                @Override
                public boolean clearCurrentSelection(CellPreviewEvent<AppData> event) {
                    return true;
                }

                @Override
                public DefaultSelectionEventManager.SelectAction translateSelectionEvent(CellPreviewEvent<AppData> event) {
                    NativeEvent natEvent = event.getNativeEvent();

                    if("keydown".equals(natEvent.getType())){
                        int keyCode = natEvent.getKeyCode();

                        if(keyCode == KeyCodes.KEY_ENTER){
                            return DefaultSelectionEventManager.SelectAction.SELECT;
                        }
                    }

                    return DefaultSelectionEventManager.SelectAction.DEFAULT;
                }
            });

            menuList.setSelectionModel(selectionModel, selectionManager);
        }


        dataprovider = new ListDataProvider<AppData>();
        dataprovider.addDataDisplay(menuList);


        ScrollPager pager = new ScrollPager();
        pager.setWidth("100%");
        pager.setHeight("100%");
        pager.setDisplay(menuList);
        pager.addStyleName("mini-scroll");
        pager.getElement().getStyle().setProperty("outline", "none");

        listContainer.add(pager);
    }

    public void setFocus(boolean focus) {
        menuList.setFocus(focus);
    }

    public void setSelect(String resourceID){
    	AppData mobAppData = findAppDataByResourceId(resourceID);
    	selectionModel.setSelected(mobAppData, true);
    }

    /**
     * Scans the current list in order and returns the first item whose resource id equals the
     * argument, ignoring case. Returns null when nothing matches or the list is empty. Only the
     * items from the latest load are searched.
     */
    public AppData findAppDataByResourceId(String resourceID){
    	AppData found = null;

    	for (AppData mobAppData : dataprovider.getList()) {
    		if(mobAppData.getResourceID().equalsIgnoreCase(resourceID)){
    			found = mobAppData;
    			break;
    		}
		}

    	return found;
    }

	public void setAccessMode(boolean accessMode) {
		this.accesMode = accessMode;
	}

    public void setLevelId(String id) {
        levelID = id;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }    

    public void changeLevel(AppData appData) {
        if (itemMenuHandler != null) {
            itemMenuHandler.onItemClick(appData);
        }
    }

    public boolean hasCriteria() {
        return !StringUtils.isEmpty(criteria);
    }

    public boolean isModuleLevel() {
        return moduleLevel;
    }

    public void setItemMenuHandler(ItemMenuHandler itemMenuHandler) {
        this.itemMenuHandler = itemMenuHandler;
    }

    /**
     * Multi mode empties the selected set. Single mode deselects the current object; if one was
     * selected, the selection handler then runs with nothing selected and passes null to
     * onItemSelection.
     */
    public void cleanSelection() {

        if(isMultiSelection){
            MultiSelectionModel<AppData> multiSelection = (MultiSelectionModel<AppData>) selectionModel;
            multiSelection.clear();
        } else {
            SingleSelectionModel<AppData> singleSelectionModel = (SingleSelectionModel<AppData>) selectionModel;
            AppData selected = singleSelectionModel.getSelectedObject();
            singleSelectionModel.setSelected(selected, false);
        }
    }

    /**
     * Precedence is criteria, then resourceID, then levelID. Non-empty search text overrides the
     * other two until setCriteria clears it.
     */
    public void loadItensMenu() {
        if (! StringUtils.isEmpty(criteria)) {
            loadItemsByCriteria();
        } else {
        	if(!StringUtils.isEmpty(resourceID))
        		loadItemsByResourceId();
        	else
                loadItemsByLevel();
        }
    }
    
    private void loadItemsByResourceId(){
    	
    	final Document doc = XMLParser.createDocument();
        
    	moduleLevel = false;

        // The list is emptied before the request is sent, so old items are not shown while the
        // reply is pending.
        dataprovider.setList(new ArrayList<AppData>());
        dataprovider.refresh();

        com.google.gwt.xml.client.Element itemMenuElement = doc.createElement("itemMenu");
        itemMenuElement.setAttribute("resourceID",resourceID);
        
        if(accesMode){
        	itemMenuElement.setAttribute("accessMode", String.valueOf(accesMode));
        }
        
        serviceProxy.call("mge@WorkspaceSP.getItemMenuByResourceId", itemMenuElement, new XMLCallback() {

            public void onResult(com.google.gwt.xml.client.Element result) {

                com.google.gwt.xml.client.Element jsonElem = (com.google.gwt.xml.client.Element) result.getElementsByTagName("json").item(0);
                // The reply carries JSON as the text of its first json element. For this call the
                // JSON is one object describing a single item.
                JSONObject jsonObject = JSONParser.parseLenient(jsonElem.getFirstChild().getNodeValue()).isObject();

                List<AppData> itensMenuData = new ArrayList<AppData>();

                AppData itemMenuData = AppData.create(jsonObject);
                
                itensMenuData.add(itemMenuData);

                // Page size and exact row count are both set to the item count, so the whole list
                // fits on one page inside the ScrollPager. For this lookup the count is 1.
                menuList.setPageSize(itensMenuData.size());
                menuList.setRowCount(itensMenuData.size(), true);
                dataprovider.setList(itensMenuData);
                dataprovider.refresh();
                
                // Selecting the loaded item runs the selection handler. In single mode, a level
                // item then opens through changeLevel, and an action item is reported through
                // onItemSelection.
                selectionModel.setSelected(itemMenuData, true);
            }

            public boolean onError(ServiceProxyException serviceProxyException) {
                return false;
            }

        });
    }

    private void loadItemsByCriteria() {

        final Document doc = XMLParser.createDocument();

        moduleLevel = false;

        dataprovider.setList(new ArrayList<AppData>());
        dataprovider.refresh();

        com.google.gwt.xml.client.Element criteriaElem = doc.createElement("criteria");

        if(accesMode){
        	criteriaElem.setAttribute("accessMode", String.valueOf(accesMode));
        }

        // A search under a given parent sends that parent as controlePai; at root the attribute is
        // left out.
        if( ! "root".equals(levelID)) {
        	criteriaElem.setAttribute("controlePai", levelID);
        }

        com.google.gwt.xml.client.Element queryElem = doc.createElement("text");
        queryElem.appendChild(doc.createTextNode(criteria));
        criteriaElem.appendChild(queryElem);

        serviceProxy.call("mge@WorkspaceSP.findItensMenu", criteriaElem, new XMLCallback() {

            public void onResult(com.google.gwt.xml.client.Element result) {
            	
                com.google.gwt.xml.client.Element jsonElem = (com.google.gwt.xml.client.Element) result.getElementsByTagName("json").item(0);
                JSONValue jsonValue = JSONParser.parseLenient(jsonElem.getFirstChild().getNodeValue());
                JSONObject jsonResult = jsonValue.isObject();
                // Search replies wrap their items in an "itens" array inside a JSON object. The
                // level listing's reply, by contrast, is a bare array.
                JSONArray jsonItensMenu = jsonResult.get("itens").isArray();

                List<AppData> itensMenuData = new ArrayList<AppData>();

                for (int i = 0; i < jsonItensMenu.size(); i++) {
                    JSONObject jsonItemMenu = (JSONObject) jsonItensMenu.get(i).isObject();

                    AppData itemMenuData = AppData.create(jsonItemMenu);
                    itensMenuData.add(itemMenuData);
                }

                menuList.setPageSize(itensMenuData.size());
                menuList.setRowCount(itensMenuData.size(), true);
                dataprovider.setList(itensMenuData);
                dataprovider.refresh();

            }

            public boolean onError(ServiceProxyException serviceProxyException) {
                return false;
            }

        });

    }

    private void loadItemsByLevel(){

        final Document doc = XMLParser.createDocument();
        com.google.gwt.xml.client.Element levelElem = doc.createElement("level");
        
        if(accesMode){
        	levelElem.setAttribute("accessMode", String.valueOf(accesMode));
        }
        
        // At root no id is sent and moduleLevel becomes true, so the rows render module icons. Any
        // other level sends its id, and the rows use each item's own icon.
        if("root".equals(levelID)){
        	moduleLevel = true;
        } else {
            levelElem.setAttribute("id", levelID);
        	moduleLevel = false;
        }

        serviceProxy.call("mge@WorkspaceSP.getItensMenuAtLevel", levelElem, new XMLCallback() {

            public void onResult(com.google.gwt.xml.client.Element result) {

                com.google.gwt.xml.client.Element jsonElem =         (com.google.gwt.xml.client.Element) result.getElementsByTagName("json").item(0);
            JSONValue jsonValue = JSONParser.parseLenient(jsonElem.getFirstChild().getNodeValue());
            // A level reply is a bare JSON array with one object per item, turned into AppData in
            // the same order.
            JSONArray jsonItensMenu = jsonValue.isArray();

                List<AppData> itensMenuData = new ArrayList<AppData>();

                for (int i = 0; i < jsonItensMenu.size(); i++) {
                    JSONObject jsonItemMenu = (JSONObject) jsonItensMenu.get(i).isObject();

                    AppData itemMenuData = AppData.create(jsonItemMenu);
                    itensMenuData.add(itemMenuData);
                }

                menuList.setPageSize(itensMenuData.size());
                menuList.setRowCount(itensMenuData.size(), true);
                dataprovider.setList(itensMenuData);
                dataprovider.refresh();

            }

            public boolean onError(ServiceProxyException serviceProxyException) {
                return false;
            }

        });

    }

    /**
     * Renders one menu item and, in multi mode, turns clicks on level items into navigation. Being
     * a static class, it needs setLevelMenu before render or onBrowserEvent runs; InfoCell calls
     * it in its constructor.
     */
    private static class ItemMenuCell extends AbstractCell<AppData> {

        private LevelMenu levelMenu;

        public ItemMenuCell() {
            // Passing click and keydown tells the cell to consume those events; without them,
            // onBrowserEvent would never be called.
            super("click", "keydown");
        }

        public void setLevelMenu(LevelMenu levelMenu) {
            this.levelMenu = levelMenu;
        }

        @Override
        public void onBrowserEvent(Cell.Context context, com.google.gwt.dom.client.Element parent, AppData value, NativeEvent event, ValueUpdater<AppData> valueUpdater) {
            super.onBrowserEvent(context, parent, value, event, valueUpdater);

            // In single mode, navigation already happens in the selection handler, so this runs
            // only in multi mode. There the checkbox manager handles selection and the handler
            // never calls changeLevel.
            if (value.getOnclick() == null && levelMenu.isMultiSelection) {
                levelMenu.changeLevel(value);
            }
        }

        /**
         * Builds the row from temporary widgets and emits only their outer HTML. No widget
         * handlers survive, so the cell holds static markup.
         */
        @Override
        public void render(Context context, AppData appData, SafeHtmlBuilder sb) {
            HorizontalPanel hpanel = new HorizontalPanel();
            hpanel.setWidth("100%");
            hpanel.addStyleName("TreeLevelMenu-item");
            hpanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);

            Image icon;

            // Module rows use the medium icon from ModuleIcons in a 48px column. Deeper rows show
            // the image from appData.getIcon() in a 38px column.
            if (levelMenu.isModuleLevel()) {            	
            	icon = ModuleIcons.getModuleIcon( appData, ModuleIcons.MEDIUM );
                hpanel.add(icon);
                hpanel.setCellWidth(icon, "48px");
                
            } else {            	
            	icon = new Image( appData.getIcon() );
                hpanel.add(icon);
                hpanel.setCellWidth(icon, "38px");
            }

            VerticalPanel vpanel = new VerticalPanel();
            vpanel.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);

            Label lblDescricao = new Label(appData.getDescricao());
            lblDescricao.addStyleName("TreeLevelMenu-itemLabel");
            vpanel.add(lblDescricao);

            // During a search, the description is bold and the item's path appears below it, so
            // each result shows where it sits in the menu.
            if (levelMenu.hasCriteria()) {
                lblDescricao.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);

                Label lblPath = new Label(appData.getPath());
                lblPath.addStyleName("TreeLevelMenu-itemPath");
                lblPath.getElement().getStyle().setFontSize(11, Style.Unit.PX);
                vpanel.add(lblPath);
            }

            hpanel.add(vpanel);

            // A chevron marks items without onclick: levels that open when picked, not actions.
            if(appData.getOnclick() == null) {
                Image chevronIcon = new Image(CleanThemeResource.INSTANCE.chevronIcon());
                hpanel.add(chevronIcon);
                hpanel.setCellWidth(chevronIcon, "20px");
                hpanel.setCellHorizontalAlignment(chevronIcon, HorizontalPanel.ALIGN_CENTER);
            }

            sb.appendHtmlConstant(hpanel.getElement().getString());
        }

    }

    /**
     * Adapts ItemMenuCell to CompositeCell by passing each AppData through unchanged. The null
     * FieldUpdater means nothing is written back.
     */
    private static class InfoCell implements HasCell<AppData, AppData> {

        private ItemMenuCell cell = new ItemMenuCell();

        public InfoCell(LevelMenu levelMenu) {
            cell.setLevelMenu(levelMenu);
        }

        public Cell<AppData> getCell() {
            return cell;
        }

        public FieldUpdater<AppData, AppData> getFieldUpdater() {
            return null;
        }

        public AppData getValue(AppData object) {
            return object;
        }

    }

    public interface LoadedHandler {
        void onLoaded();
    }
}
