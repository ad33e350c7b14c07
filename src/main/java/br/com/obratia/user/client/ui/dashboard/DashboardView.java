/*
 * Builds a dashboard screen from an XML layout of nested container and gadget elements, puts each
 * gadget in a DashWindow, and drives gadget refreshes from one shared set of prompt parameters.
 * setValue stores the layout; on desktop it builds sized FluidPanel containers recursively, and on
 * mobile it only creates the gadgets. Once gadgetReady has emptied gadgetsInLoading, the prompt
 * parameters declared by all gadgets are merged, turned into widgets, and their saved values are
 * fetched through SystemUtilsSP.getConf. aplicar validates required and ranged values, saves them
 * through SystemUtilsSP.saveConf and refreshes every gadget through doAplicar. In GOL mode
 * parameter values come from the host page through paramsValues and window-level JavaScript
 * functions instead of from the widgets.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.CheckListBox;
import br.com.obratia.user.client.ui.CheckListBox.CheckListData;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.DescriptionPopup;
import br.com.obratia.user.client.ui.HasDatePicker;
import br.com.obratia.user.client.ui.LabelForm;
import br.com.obratia.user.client.ui.SwipeHandler;
import br.com.obratia.user.client.ui.SwipePanel;
import br.com.obratia.user.client.ui.VCompactBar;
import br.com.obratia.user.client.ui.activity.ActivityNavigation;
import br.com.obratia.user.client.ui.dashboard.component.DashWindow;
import br.com.obratia.user.client.ui.layout.FluidPanel;
import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.client.ui.search.SearchText;
import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Style.BorderStyle;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.moxieapps.gwt.highcharts.client.Highcharts;
import org.moxieapps.gwt.highcharts.client.Lang;

/**
 * As a HasValue<Element> the view only accepts a layout: setValue builds from it, while getValue
 * and addValueChangeHandler return null and no value-change events are fired.
 */
public class DashboardView extends DefaultSankhyaApplication implements IDashboardViewer, HasValue<Element>, RequiresResize, ProvidesResize {

	interface DasboardViewUiBinder extends UiBinder<Widget, DashboardView> {}

	/**
	 * Both fields are static, so every DashboardView instance shares the same binder and the same
	 * service proxy used for getConf and saveConf.
	 */
	private static DasboardViewUiBinder uiBinder = GWT.create(DasboardViewUiBinder.class);
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);
	
	/**
	 * The same two patterns are used to write saved values in savePromptParamsValues and to read
	 * them back in loadPromptParamsValues and loadContextParamValues, so changing one side alone
	 * breaks restoring.
	 */
	private static final DateTimeFormat ddMMyyyy = DateTimeFormat.getFormat("dd/MM/yyyy");
	private static final DateTimeFormat ddMMyyyyHHmmss = DateTimeFormat.getFormat("dd/MM/yyyy HH:mm:ss");;
	
	/**
	 * Only layout nodes with these two names produce widgets; createLayout and buildGadgets skip
	 * any other node.
	 */
	private static final String ELEMENT_NAME_CONTAINER = "container";
	private static final String ELEMENT_NAME_GADGET = "gadget";
	
	/**
	 * Appended to getResourceId() to form the "chave" attribute of both getConf and saveConf, so
	 * saved prompt values are kept per application name.
	 */
	private static final String PROMPT_PARAMS_CONFIG_ID = "prompt-values";
	private static final String PARAM_PANEL_CONFIG_ID = "param-panel";
	
	/**
	 * Keyed by parameter id; when several gadgets declare the same id, the one put last in
	 * createPromptParamsWidgets wins, and only one widget is built for it.
	 */
	private Map<String, PromptParam> promptParams = new HashMap<String, PromptParam>();
	/**
	 * Gadget titles per parameter id, used only to build the tooltip of each prompt label; titles
	 * are appended each time createPromptParamsWidgets runs.
	 */
	private Map<String, ArrayList<String>> promptParamsOwner = new HashMap<String, ArrayList<String>>();
	/**
	 * Raw HasValue widgets keyed by parameter id; outside GOL these are the source read by
	 * getPromptParamValue.
	 */
	private Map<String, HasValue> promptParamsWidgets = new HashMap<String, HasValue>();
	/**
	 * Filled only in GOL mode by buildFixedPromptParamsGOL; ids in this set are excluded from the
	 * personalised list sent to the host page.
	 */
	private Set<String> fixedPromptParamsGOL = new HashSet<String>();
	private Map<String, IGadget> gadgets = new HashMap<String, IGadget>();
	/**
	 * Holds gadgets created but not yet reported through gadgetReady; when it becomes empty the
	 * prompt widgets are built.
	 */
	private Map<String, IGadget> gadgetsInLoading = new HashMap<String, IGadget>();
	/**
	 * Set by loadByPK; keys are upper-cased parameter ids, with ".INI" and ".FIN" suffixes for
	 * dateperiod parameters.
	 */
	private Map<String, Object> contextParams = new HashMap<String, Object>();
	/**
	 * Values supplied by the host page through addExternalParamsValues; in GOL mode these replace
	 * widget values as the source of every prompt parameter.
	 */
	private Map<String, JavaScriptObject> paramsValues = new HashMap<String, JavaScriptObject>();
	private Element layout;
	private int nuDashboard;
	/**
	 * Counter for the "window-N" style class given to each DashWindow, starting at "window-1".
	 */
	private int window = 1;
	private List<DashWindow> dashWindowList;
	private AsyncCallback<DashWindow> maximizeHandler;
	private AsyncCallback<DashWindow> restoreHandler;
	private AsyncCallback<Boolean> levelChangeHandler;
	private DashboardMaximizePanel dashMaximizePanel;
	private SimplePopup promptPopup;
	/**
	 * Set only after the getConf response has been handled on the non-personalised path; loadByPK
	 * applies context values immediately only once this is true.
	 */
	private boolean promptParamsLoaded;
	private boolean hasAcessBtnEdit;
	private boolean appMode;
	private boolean evoCard;
	private boolean isGOL = false;
	/**
	 * Reflects the type of the most recently built gadget, and is read right after it is set in
	 * buildDashWindow.
	 */
	private Boolean isDynaGadget;
	/**
	 * -1 marks a refresh in progress or just started by aplicar; otherwise the millisecond time of
	 * the last finished refresh.
	 */
	private long lastRefreshTime;
	/**
	 * Ids present both in fixedPromptParamsGOL and in a gadget with a positive id; rebuilt on each
	 * createPromptParamsWidgets run.
	 */
	private ArrayList<String> duplicatedGOLParameters = new ArrayList<String>();
	
	/**
	 * The UiField widgets are injected by createAndBindUi in the constructor and are null before
	 * that call.
	 */
	@UiField
	VCompactBar compactBar;
	
	@UiField
	VerticalPanel promptContainer;
	
	@UiField
	FlowPanel dashboard;
	
	@UiField
	HorizontalPanel hPanelTopButtons;
	
	@UiField
	CheckBox checkAutoEsconder;
	
	@UiField
	FlowPanel content;
	
	@UiField
	Button btnAplicar;
	
	@UiField
	Button btnEsconder;
	
	/**
	 * Removed from the page in popup mode, so its swipe handler only matters in side-bar mode.
	 */
	@UiField
	SwipePanel leftContainer;
	
	@UiField
	HorizontalPanel hPanelErrorMessages;

	/**
	 * The default config has no hash and enables radial gradient colors.
	 */
	public DashboardView() {
		this(new DashboardViewConfig(), false);
	}
	
	public DashboardView(boolean isGOL) {
		this(new DashboardViewConfig(), isGOL);
	}

	/**
	 * A hash-based view always enables radial gradient colors.
	 */
	public DashboardView(String hash) {
		this(new DashboardViewConfig(hash, true), false);
	}

	public DashboardView(DashboardViewConfig config) {
		this(config, false);
	}
	
	/**
	 * The order matters: chart options and the navigation activity are set up first, initWidget
	 * must run before any UiField is touched, and the prompt editor is configured before the
	 * maximize and restore handlers that use compactBar.
	 */
	public DashboardView(DashboardViewConfig config, boolean isGOL) {
		this.isGOL = isGOL;

		// Highcharts options are global, so these labels and separators apply to every chart on
		// the page, not only to this view.
		Highcharts.Options opts = new Highcharts.Options();
		opts.setLang(new Lang()
			.setDecimalPoint(",")
			.setDownloadJPEG("Baixar como JPEG")
			.setDownloadPDF("Baixar como PDF")
			.setDownloadPNG("Baixar como PNG")
			.setDownloadSVG("Baixar como Vetorial")
			.setThousandsSep(".")
			.setLoading("Carregando...")
			.setPrintButtonTitle("Imprimir Gráfico")
			.setExportButtonTitle("Baixar gráfico"));
		Highcharts.setOptions(opts);
		
		if (StringUtils.isNotNull(config) && config.isRadializeGradientColors()) {
			radializeGradientColors();
		}
		
		DashboardNavigationActivity dashNavActivity = null;
		if (StringUtils.isNotNull(config) && StringUtils.isNotNull(config.getHash())) {
			dashNavActivity = new DashboardNavigationActivity(this, config.getHash());
		} else {
			dashNavActivity = new DashboardNavigationActivity(this);
		}
		// The activity is registered before the widget is bound, so navigation can refer to this
		// view from the start.
		ActivityNavigation.get().addActivity(dashNavActivity);
		
		initWidget(uiBinder.createAndBindUi(this));
		// Hooks this instance into the page-wide post-message chain, so receivePostMessage starts
		// receiving messages now.
		registerExternalCall(this);
		dashWindowList = new ArrayList<DashWindow>();
		
		if (isGOL) {
			this.addStyleName("Dashboard-GOL");
			this.buildFixedPromptParamsGOL();
		}

		// appMode and evoCard come only from the page URL query string; any value other than
		// "true" (ignoring case) leaves them false.
		if ("true".equalsIgnoreCase(Location.getParameter("appMode"))) {
			appMode = true;
		}
		
		if ("true".equalsIgnoreCase(Location.getParameter("evoCard"))) {
			evoCard = true;
		}

		// Any of the three modes replaces the left side bar with a popup editor, though the popup
		// itself is only built when isGOL is false.
		if (appMode || evoCard || isGOL) {
			configPopupPromptParams();
		} else {
			configLeftPromptParams();
		}

		maximizeHandler = new AsyncCallback<DashWindow>() {
			@Override
			public void onSuccess(DashWindow result) {
				// On mobile the compact bar stays attached to the dashboard, because there the
				// maximize panel already fills the content area.
				compactBar.setFirstParent(UserAgentUtils.isMobile() ? dashboard : dashMaximizePanel.getWidget());
				dashMaximizePanel.show(result);
			}

			@Override
			public void onFailure(Throwable caught) {}
		};
		
		restoreHandler = new AsyncCallback<DashWindow>() {
			@Override
			public void onSuccess(DashWindow result) {
				compactBar.setFirstParent(dashboard);
				dashMaximizePanel.hide();
			}

			@Override
			public void onFailure(Throwable caught) {}
		};
		
		levelChangeHandler = new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// dashMaximizePanel is created lazily by the first doAplicar, so a level change
				// before that is ignored.
				if(dashMaximizePanel != null) {
					dashMaximizePanel.updateZIndex(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {}
		};
		
		// In GOL mode a press anywhere in the dashboard is turned into a body click for the host
		// page; touch devices get the same forwarding on touch start.
		if (isGOL) {
			addDomHandler(new MouseDownHandler() {
				@Override
				public void onMouseDown(MouseDownEvent event) {
					dispatchDashboardClick();
				}
			}, MouseDownEvent.getType());
			
			if (UserAgentUtils.isMobile()) {
				addDomHandler(new TouchStartHandler() {
					@Override
					public void onTouchStart(TouchStartEvent event) {
						dispatchDashboardClick();
					}
				}, TouchStartEvent.getType());
			}
		}
		
	}
	
	/**
	 * Registers the parameter ids treated as fixed in GOL mode; the isGOL check makes it a no-op
	 * in other modes.
	 */
	private void buildFixedPromptParamsGOL() {
		if (isGOL) {
			this.fixedPromptParamsGOL.add("CONFIG_CONSOLIDACAO");
			this.fixedPromptParamsGOL.add("DTREF");
			this.fixedPromptParamsGOL.add("PERIODO");
			this.fixedPromptParamsGOL.add("EMPRESA");
			this.fixedPromptParamsGOL.add("PARCEIRO");
			this.fixedPromptParamsGOL.add("CENTRO_RESULTADO");
			this.fixedPromptParamsGOL.add("VENDEDOR");
			this.fixedPromptParamsGOL.add("GERENTE");
			this.fixedPromptParamsGOL.add("GERENTESUBORDINADO");
			this.fixedPromptParamsGOL.add("TOP");
			this.fixedPromptParamsGOL.add("NATUREZA");
			this.fixedPromptParamsGOL.add("GRUPO_PRODUTO");
			this.fixedPromptParamsGOL.add("PRODUTO");
			this.fixedPromptParamsGOL.add("MARCA");
			this.fixedPromptParamsGOL.add("UF");
			this.fixedPromptParamsGOL.add("CIDADE");
			this.fixedPromptParamsGOL.add("REGIAO_VENDA");
			this.fixedPromptParamsGOL.add("PROJETO");
			this.fixedPromptParamsGOL.add("LISTA");
			this.fixedPromptParamsGOL.add("SEMDEVOLUCOES");
		}
	}
	
	/**
	 * Calls the host page's global $ function to fire a click on the body element.
	 */
	private native void dispatchDashboardClick() /*-{
		$wnd.$("body").click();
	}-*/;
	
	/**
	 * Expects a JSON object with an optional "action" string; with no action nothing happens.
	 * "openHidePromptParams" toggles the prompt popup and "refresh" refreshes every gadget without
	 * validating or saving parameters.
	 */
	@Override
	public void receivePostMessage(String data, String origin) {
		JSONObject jsonObj = JSONParser.parseLenient(data).isObject();
		String action = jsonObj.containsKey("action") ? jsonObj.get("action").isString().stringValue() : null;
		
		if ("openHidePromptParams".equalsIgnoreCase(action)) {
			if (promptPopup.isShowing()) {
				promptPopup.hide();
			} else {
				promptPopup.show();
			}
		} else if ("refresh".equalsIgnoreCase(action)) {
			for (IGadget gadget : gadgets.values()) {
				gadget.refresh();
			}
		}
	}
	
	/**
	 * Detaches the side bar and moves promptContainer into a full-height popup headed by an apply
	 * button; in GOL mode the popup is not built and the prompt widgets stay detached.
	 */
	private void configPopupPromptParams() {
		leftContainer.removeFromParent();
		promptContainer.removeFromParent();
		dashboard.getElement().getStyle().setProperty("paddingLeft", "0px");
		
		if (!isGOL) {
			ScrollPanel scrollContent;
			scrollContent = new ScrollPanel();
			scrollContent.setWidth("100%");
			scrollContent.setHeight("100%");
	
			// This local panel shadows the content UiField; the popup content is separate from the
			// dashboard's gadget area.
			FlowPanel content = new FlowPanel();
			content.setWidth("100%");
			content.getElement().getStyle().setPadding(10, Unit.PX);
			content.getElement().getStyle().setProperty("boxSizing", "border-box");
			content.getElement().getStyle().setProperty("position", "relative");
	
			FlowPanel headerContent = new FlowPanel();
			headerContent.setWidth("100%");
			headerContent.getElement().getStyle().setProperty("boxSizing", "border-box");
			headerContent.getElement().getStyle().setProperty("padding", "0px 0px 10px 0px");
			headerContent.getElement().getStyle().setProperty("marginBottom", "5px");
			headerContent.getElement().getStyle().setProperty("borderBottom", "1px solid #E8E8E8");
			
			Button btn = new Button("Aplicar");
			btn.setWidth("100%");
			btn.setHeight("40px");
			btn.getElement().getStyle().setProperty("fontWeight", "100");
			btn.getElement().getStyle().setProperty("fontSize", "16px");
			btn.getElement().getStyle().setProperty("color", "#fff");
			btn.getElement().getStyle().setProperty("background", "#4a87ee");
			btn.getElement().getStyle().setProperty("borderColor", "#145fd7");
			btn.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					aplicar();
				}
			});
			headerContent.add(btn);
			
			content.add(headerContent);
			
			content.add(promptContainer);
			
			scrollContent.setWidget(content);
	
			promptPopup = new SimplePopup();
			promptPopup.getElement().getStyle().setBorderStyle(BorderStyle.NONE);
			promptPopup.getElement().getStyle().setPadding(0, Unit.PX);
			promptPopup.setGlassEnabled(true);
			promptPopup.setWidget(scrollContent);
			
			// Keeps the popup sized to the page on every browser resize; it is also sized once
			// right away.
			Window.addResizeHandler(new ResizeHandler() {
				@Override
				public void onResize(ResizeEvent event) {
					measurePromptPopup();
				}
			});
			
			measurePromptPopup();
		}
	}
	
	/**
	 * The width is capped at 400 px and the height follows the page, e.g. a 1280 x 800 page gives
	 * a 400 x 800 popup and a 320 px wide page gives 320 px.
	 */
	private void measurePromptPopup() {
		int width = RootPanel.get().getOffsetWidth();
		int height = RootPanel.get().getOffsetHeight();
		
		promptPopup.setWidth(Math.min(width, 400) + "px");
		promptPopup.setHeight(height + "px");
	}
	
	/**
	 * Side-bar mode: the compact bar holds the prompt widgets, and apply can be triggered by the
	 * button or the Enter key.
	 */
	private void configLeftPromptParams() {

		leftContainer.setSwipeHandler(new SwipeHandler() {
			@Override
			public void onSwipe(int swipeDirection) {
				// Only swipe direction 1 closes the bar; other directions are ignored.
				if (1 == swipeDirection) {
					compactBar.hide();
				}
			}
		});
		
		compactBar.setFirstParent(dashboard);
		// The holder width matches the 22 px left padding set by setVisibleCompactBar when the bar
		// is visible.
		compactBar.setWidthConteudo("300px");
		compactBar.setWidthHolder("20px");
						
		btnAplicar.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				btnAplicar.setFocus(true);
				aplicar();
			}
		});
		
		btnEsconder.getElement().setAttribute("style", "font-size: 22px; padding: 0; height: 30px; width: 35px; line-height: 1em;");
		btnEsconder.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				compactBar.hide();
			}
		});

		// The key handler is on the whole bar, so Enter in any prompt widget runs aplicar.
		compactBar.addDomHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
					aplicar();
				}
			}
		}, KeyPressEvent.getType());
		
	}

	public VCompactBar getCompactBar() {
		return compactBar;
	}

	/**
	 * Before prompt values have loaded the context map is only stored; the getConf callback later
	 * applies it through loadContextParamValues, after the saved values, so context values win.
	 */
	@Override
	public void loadByPK(Map<String, Object> mapPK) {
		this.contextParams = mapPK;
		if (promptParamsLoaded) {
			this.loadContextParamValues();
			this.aplicar();
		}
	}
	
	/**
	 * The 22 px padding leaves room for the collapsed bar's 20 px holder next to the gadgets.
	 */
	public void setVisibleCompactBar(boolean visible) {
		if (visible) {
			dashboard.getElement().getStyle().setPaddingLeft(22, Unit.PX);
		} else {
			dashboard.getElement().getStyle().setPaddingLeft(0, Unit.PX);	
		}
		compactBar.setVisible(visible);
	}

	/**
	 * Replaces the global Highcharts palette with ten radial gradients, each going from the center
	 * point toward the edge with the same color given at both stops.
	 */
	private native void radializeGradientColors() /*-{
		$wnd.Highcharts.setOptions({
			colors : [ {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#7CB5EC' ], [ 1, 'rgb(124,181,236)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#434348' ], [ 1, 'rgb(67,67,72)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#90ED7D' ], [ 1, 'rgb(144,237,125)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#F7A35C' ], [ 1, 'rgb(247,163,92)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#8085E9' ], [ 1, 'rgb(128,133,233)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#F15C80' ], [ 1, 'rgb(241,92,128)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#E4D354' ], [ 1, 'rgb(228,211,84)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#2B908F' ], [ 1, 'rgb(43,144,143)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#F45B5B' ], [ 1, 'rgb(244,91,91)' ] ]
			}, {
				radialGradient : {
					cx : 0.5,
					cy : 0.3,
					r : 0.7
				},
				stops : [ [ 0, '#91E8E1' ], [ 1, 'rgb(145,232,225)' ] ]
			} ]
		});
	}-*/;

	/**
	 * When the last pending gadget reports ready, the prompt widgets for all gadgets are built at
	 * once; ids not in the map are ignored.
	 */
	@Override
	public void gadgetReady(IGadget gadget) {
		if (gadgetsInLoading.containsKey(gadget.getId())) {
			gadgetsInLoading.remove(gadget.getId());
		}
		
		if(gadgetsInLoading.size() == 0) {
			createPromptParamsWidgets();
		}
	}
	
	/**
	 * Needs dashWindowList to be filled, which is why doAplicar calls it only after gadgets exist.
	 * On mobile the content area is replaced by the maximize panel and the first window is shown
	 * maximized at once.
	 */
	private void createDashMaximizePanel() {
		dashMaximizePanel = new DashboardMaximizePanel(dashWindowList);

		if(isGOL) {
			dashMaximizePanel.setMarginLeft(5);
		}
		
		if (UserAgentUtils.isMobile() && !dashWindowList.isEmpty()) {
			content.clear();
			Widget maximizedWidget = dashMaximizePanel.getWidget();
			maximizedWidget.setWidth("100%");
			maximizedWidget.setHeight("100%");
			content.add(maximizedWidget);
			content.setStyleName("DashWindow-padding");
			maximizeHandler.onSuccess(dashWindowList.get(0));
		}
	}
	
	/**
	 * Merges all gadget prompt parameters, builds one widget per id, then either sends the
	 * non-fixed ones to the host page (GOL) or loads saved values for the widgets.
	 */
	private void createPromptParamsWidgets() {
		this.duplicatedGOLParameters.clear();
			
		for (IGadget gadget : gadgets.values()) {
			// A gadget id above zero marks a custom dashboard gadget; e.g. "12" counts but "-3"
			// does not, matching isEmbeddedGadget.
			boolean isCustomDash = Double.valueOf(gadget.getId()) > 0;
			for (PromptParam pParam : gadget.getPromptParams()) {
				promptParams.put(pParam.getId(), pParam);
				if (!promptParamsOwner.containsKey(pParam.getId())) {
					promptParamsOwner.put(pParam.getId(), new ArrayList<String>());					
				}
				promptParamsOwner.get(pParam.getId()).add(gadget.getGadgetTitle());
				
				if (isGOL && isCustomDash
						&& this.fixedPromptParamsGOL.contains(pParam.getId())) {
					this.duplicatedGOLParameters.add(pParam.getId());
				}
			}
		}
		
		// Both ordered: ascending by order. Exactly one ordered: the unordered one sorts first,
		// e.g. B without order comes before A with order 2. Neither ordered: by description.
		Comparator<PromptParam> comparator = new Comparator<PromptParam>() {
			@Override
			public int compare(PromptParam o1, PromptParam o2) {
				if(o1.hasOrder() && o2.hasOrder()) {
					return Integer.valueOf(o1.getOrder()).compareTo(Integer.valueOf(o2.getOrder()));
				} else if(o1.hasOrder() && !o2.hasOrder()) {
					return 1;
				} else if(o2.hasOrder() && !o1.hasOrder()) {
					return -1;
				}
				return o1.getDescription().compareTo(o2.getDescription());
			}
		};
		
		// Required parameters are built first, so their widgets appear above optional ones in
		// promptContainer.
		List<PromptParam> requiredParamsList = buildParamList(comparator, Boolean.TRUE);
		List<PromptParam> paramsList = buildParamList(comparator, Boolean.FALSE);
		List<PromptParam> personalisedParamsList = new ArrayList<PromptParam>();
		
		for (PromptParam pParam : requiredParamsList) {
			promptParamsWidgets.put(pParam.getId(), buildPromptParam(pParam));
			if(isGOL && !this.fixedPromptParamsGOL.contains(pParam.getId())) {
				personalisedParamsList.add(pParam);
			}
		}
		
		for (PromptParam pParam : paramsList) {
			promptParamsWidgets.put(pParam.getId(), buildPromptParam(pParam));
			if(isGOL && !this.fixedPromptParamsGOL.contains(pParam.getId())) {
				personalisedParamsList.add(pParam);
			}
		}
			
		// The personalised list mixes required and optional parameters, so it is sorted again as a
		// whole before being sent to the host page.
		if(isGOL && personalisedParamsList.size() > 0) {
			Collections.sort(personalisedParamsList, comparator);
			setPersonalizedDashboardParams(createJsArray(personalisedParamsList));
		}
		// Called even when the list is empty; in GOL mode an empty list only signals
		// dashboardLoaded.
		loadPromptParamsValues(personalisedParamsList);
	}
	
	/**
	 * Converts parameters into plain JavaScript objects for the host page's
	 * setPersonalizedDashboardParams.
	 */
	private JsArray<JavaScriptObject> createJsArray(List<PromptParam> list) {
		JsArray<JavaScriptObject> jsArray = (JsArray<JavaScriptObject>)JavaScriptObject.createArray().cast();
		
		for(PromptParam promptParam : list) {
			JavaScriptObject object = JavaScriptObject.createObject();
			setObjectProperty(object, "id", promptParam.getId());
			setObjectProperty(object, "description", promptParam.getDescription());
			setObjectProperty(object, "order", promptParam.getOrder());
			setObjectProperty(object, "type", promptParam.getType());
			setObjectProperty(object, "entityName", promptParam.getEntityName());
			setObjectProperty(object, "precision", promptParam.getPrecision());
			
			// limitChar is sent only when positive; with 0 the property is left out.
			if(promptParam.getLimitChar() > 0) {
				setObjectProperty(object, "limitChar", promptParam.getLimitChar());
			}
			
			// A boolean parameter is never sent as required, whatever its own flag says.
			setObjectProperty(object, "required", !"boolean".equals(promptParam.getType()) && promptParam.isRequired());
			setObjectProperty(object, "keepDate", ("date".equals(promptParam.getType()) || "dateperiod".equals(promptParam.getType()) || "datetime".equals(promptParam.getType())) && promptParam.keepDate());
			
			String valueDefault = promptParam.getValueDefault();
			if(valueDefault != null) {
				// Decimal defaults are converted from the comma format, e.g. "1.234,56" becomes
				// "1234.56".
				if("decimal".equals(promptParam.getType())) {
					valueDefault = valueDefault.replace(".", "").replace(",",  ".");
				}
				setObjectProperty(object, "valueDefault", valueDefault);
			}
			
			if(promptParam.getList() != null) {
				JsArray<JavaScriptObject> listOpcoes = (JsArray<JavaScriptObject>)JavaScriptObject.createArray().cast();
				for(CheckListData checkListData : promptParam.getList()) {
					JavaScriptObject opcao = JavaScriptObject.createObject();
					// Multilist options use description/value keys, while other list types use
					// value/data, so the same CheckListData fields go to different keys by type.
					setObjectProperty(opcao, "multilist".equals(promptParam.getType()) ? "description" : "value", checkListData.getText());
					setObjectProperty(opcao, "multilist".equals(promptParam.getType()) ? "value" : "data", checkListData.getValue());
					listOpcoes.push(opcao);
				}
				setObjectProperty(object, "list", listOpcoes);
			}
			jsArray.push(object);
		}
		return jsArray;
	}
	
	public native void dashboardLoaded()/*-{
		$wnd.dashboardLoaded();
	}-*/;
	
	/**
	 * Like showHideErrors and showAlertGOL, this logs to the console instead of failing when the
	 * host page lacks the function.
	 */
	public native void setPersonalizedDashboardParams(JsArray<JavaScriptObject> params)/*-{
		if($wnd.setPersonalizedDashboardParams) {
			$wnd.setPersonalizedDashboardParams(params);
		} else {
			$wnd.console.log("Método não implementado: window.setPersonalizedDashboardParams");
		}
	}-*/;
	
	public native void setPersonalizedDashboardParamsValues(JavaScriptObject values)/*-{
		if($wnd.setPersonalizedDashboardParamsValues) {
			$wnd.setPersonalizedDashboardParamsValues(values);
		} else {
			$wnd.console.log("Método não implementado: window.setPersonalizedDashboardParamsValues");
		}
	}-*/;
	
	/**
	 * Separate overloads let JSNI store Java strings, ints and booleans as JavaScript primitives
	 * on the object.
	 */
	private native void setObjectProperty(JavaScriptObject object, String name, String value)/*-{
		object[name] = value;
	}-*/;
	
	private native void setObjectProperty(JavaScriptObject object, String name, int value)/*-{
		object[name] = value;
	}-*/;
	
	private native void setObjectProperty(JavaScriptObject object, String name, boolean value)/*-{
		object[name] = value;
	}-*/;
	
	/**
	 * Returns a JavaScript Boolean wrapper object, so a false can be stored in paramsValues, which
	 * only holds JavaScriptObject values.
	 */
	private native JavaScriptObject getNativeBooleanFalse()/*-{
		return new Boolean(false);
	}-*/;
	
	/**
	 * The time is in milliseconds since the epoch, as from Date.getTime().
	 */
	private native void setObjectDateProperty(JavaScriptObject object, String name, double time)/*-{
	    var d = new Date(time);
	    object[name] = d;
	}-*/;
	
	/**
	 * Stores a two-element array of start and end dates, the form used for dateperiod values.
	 */
	private native void setObjectDateProperty(JavaScriptObject object, String name, double timeIni, double timeFin)/*-{
	    var ini = new Date(timeIni);
	    var fin = new Date(timeFin);
	    object[name] = [ini, fin];
	}-*/;
	
	private native void setObjectProperty(JavaScriptObject object, String name, JsArray<JavaScriptObject> list)/*-{
		object[name] = list;
	}-*/;
	
	private native void setObjectProperty(JavaScriptObject object, String name, JsArrayString list)/*-{
		object[name] = list;
	}-*/;
	
	@Override
	public Set<String> getFixedPromptParamsGOL() {
		return this.fixedPromptParamsGOL;
	}

	
	/**
	 * Looks up each widget's id upper-cased in contextParams, e.g. "periodo" uses "PERIODO.INI"
	 * and "PERIODO.FIN". String values are parsed by type with the dd/MM/yyyy formats; non-string
	 * values are passed to setValue as they are.
	 */
	private void loadContextParamValues() {
		if (StringUtils.isNotNull(contextParams) && !contextParams.isEmpty()) {
			for (String key : promptParamsWidgets.keySet()) {
				String widgetId = key.toUpperCase();

				String paramType = promptParams.get(key).getType();

				HasValue widgetComp = promptParamsWidgets.get(key);

				// A dateperiod is set only when both ends are present as strings; the continue
				// skips the single-key lookup below.
				if (paramType.equals("dateperiod")) {
					if (contextParams.containsKey(widgetId + ".INI") && contextParams.containsKey(widgetId + ".FIN")
							&& contextParams.get(widgetId + ".INI") instanceof String
							&& contextParams.get(widgetId + ".FIN") instanceof String) {
						String dtIni = (String) contextParams.get(widgetId + ".INI");
						String dtFin = (String) contextParams.get(widgetId + ".FIN");
						widgetComp.setValue(new Date[] { ddMMyyyy.parse(dtIni), ddMMyyyy.parse(dtFin) });
					}

					continue;
				}

				if (contextParams.containsKey(widgetId)) {
					if (contextParams.get(widgetId) instanceof String) {
						String paramValue = (String) contextParams.get(widgetId);

						if (paramType.equals("date")) {
							widgetComp.setValue(ddMMyyyy.parse(paramValue));
						} else if (paramType.equals("datetime")) {
							widgetComp.setValue(ddMMyyyyHHmmss.parse(paramValue));
						} else if (paramType.equals("boolean")) {
							// Any case of "true" with surrounding spaces counts as true; every
							// other string becomes false.
							widgetComp.setValue("true".equalsIgnoreCase(paramValue.trim()));
						} else {
							widgetComp.setValue(paramValue);
						}
					} else {
						widgetComp.setValue(contextParams.get(widgetId));
					}
				}
			}
		}
	}

	/**
	 * Fetches the saved prompt values for this application and restores those marked keepLast,
	 * then applies. In personalised GOL mode the values go to the host page instead of the
	 * widgets.
	 */
	private void loadPromptParamsValues(final List<PromptParam> personalisedParamsList) {
		final boolean isPersonalisedDashboard = personalisedParamsList.size() > 0;
		// GOL with no personalised parameters has nothing to show, so only the loaded signal is
		// sent.
		if (isGOL && !isPersonalisedDashboard) {
			dashboardLoaded();
			return;
		}
			
		Document doc = XMLParser.createDocument();
		Element configElem = doc.createElement("config");
		configElem.setAttribute("chave", getResourceId() + PROMPT_PARAMS_CONFIG_ID);
		configElem.setAttribute("tipo", "T");
		
		serviceProxy.call("SystemUtilsSP.getConf", configElem, new XMLCallback() {
			@Override
			public void onResult(Element response) {
				
				NodeList childs = response.getElementsByTagName("config");					
	
				// With no saved config, context values are applied and aplicar runs the full
				// validation, save and refresh.
				if (childs.getLength() > 0) {
					Element config = (Element) childs.item(0);
					NodeList pParamsElem = config.getChildNodes();
					
					JavaScriptObject	object	= JavaScriptObject.createObject();
					
					for (int i = 0; i < pParamsElem.getLength(); i++) {
						Element pParamElem = (Element) pParamsElem.item(i);
						String id = pParamElem.getAttribute("id");
						String pValue = XMLUtils.getNodeValue(pParamElem);
	
						// Saved ids that no longer have a widget are skipped.
						if (promptParamsWidgets.containsKey(id)) {
							HasValue widgetComp = promptParamsWidgets.get(id);
							PromptParam pParam = promptParams.get(id);
	
							// Only keepLast parameters are restored, even though
							// savePromptParamsValues writes every non-null value.
							if (pParam.keepLast()) {
								if (pParam.getType().equals("dateperiod")) {
									String ini = XMLUtils.getNodeValue(pParamElem.getElementsByTagName("ini").item(0));
									String fin = XMLUtils.getNodeValue(pParamElem.getElementsByTagName("fin").item(0));
									// With keepDate the saved start is kept and the end becomes
									// today's date.
									if (pParam.keepDate()) {
										fin = ddMMyyyy.format(new Date());
									}
									
									// Personalised values are written onto one JavaScript object
									// keyed by id, sent once after the loop.
									if(isPersonalisedDashboard) {
										Date dateIni = DateUtils.strToDate(ini);
										Date dateFin = DateUtils.strToDate(fin);
										setObjectDateProperty(object, id, dateIni.getTime(), dateFin.getTime());
									} else {
										widgetComp.setValue(new Date[] { ddMMyyyy.parse(ini), ddMMyyyy.parse(fin) });
									}
								} else if (pParam.getType().equals("multilist")) {
									
									NodeList vListElem = pParamElem.getElementsByTagName("value");
									Collection<CheckListData> cDataList = new ArrayList<CheckListData>();
									// The double cast through Object turns the generic JavaScript
									// array into a JsArrayString.
									JsArrayString multiListOptions = (JsArrayString)(Object)JavaScriptObject.createArray().cast();
									for (int j = 0; j < vListElem.getLength(); j++) {
										String vValue = XMLUtils.getNodeValue(vListElem.item(j));
										
										// Restored entries carry only the value, with null text.
										CheckListData cData = new CheckListData(null, vValue);
										cDataList.add(cData);
										multiListOptions.push(vValue);
									}
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, multiListOptions);
									} else {
										widgetComp.setValue(cDataList);
									}
	
								} else if (pParam.getType().equals("singlelist")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, pValue);
									} else {
										widgetComp.setValue(pValue);
									}
								} else if (pParam.getType().equals("date")) {
									// With keepDate the saved date is replaced by today, formatted
									// and parsed back with the same pattern.
									if (pParam.keepDate()) {
										pValue = ddMMyyyy.format(new Date());
									}
									if(isPersonalisedDashboard) {
										setObjectDateProperty(object, id, ddMMyyyy.parse(pValue).getTime());
									} else {
										widgetComp.setValue(ddMMyyyy.parse(pValue));
									}
								} else if (pParam.getType().equals("datetime")) {
									if (pParam.keepDate()) {
										pValue = ddMMyyyyHHmmss.format(new Date());
									}
									if(isPersonalisedDashboard) {
										setObjectDateProperty(object, id, ddMMyyyyHHmmss.parse(pValue).getTime());
									} else {
										widgetComp.setValue(ddMMyyyyHHmmss.parse(pValue));
									}
								} else if (pParam.getType().equals("boolean")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, "true".equalsIgnoreCase(pValue.trim()));
									} else {
										widgetComp.setValue("true".equalsIgnoreCase(pValue.trim()));
									}
								} else if (pParam.getType().equals("entity")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, pValue);
									} else {
										widgetComp.setValue(pValue);
									}
									((SearchText) widgetComp).loadDescription();
								} else if (pParam.getType().equals("decimal")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, pValue);
									} else {
										widgetComp.setValue(pValue);
									}
								} else if (pParam.getType().equals("integer")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, pValue);
									} else {
										widgetComp.setValue(pValue);
									}
								} else if (pParam.getType().equals("text")) {
									if(isPersonalisedDashboard) {
										setObjectProperty(object, id, pValue);
									} else {
										widgetComp.setValue(pValue);
									}
								}
							}
						}
					}
					
					// The personalised path returns here, before promptParamsLoaded is set.
					if(isPersonalisedDashboard) {
						setPersonalizedDashboardParamsValues(object);
						dashboardLoaded();
						return;
					} else {
						// Saved values are loaded first and context values then overwrite them;
						// doAplicar refreshes without running aplicar's validation or save.
						loadContextParamValues();
						
						doAplicar();
						
						// With all required values present the editor is closed; otherwise it is
						// opened so the user can fill them.
						if (!hasEmptyRequiredPromptParam(promptParams)) {
							if (appMode || evoCard || isGOL)
								promptPopup.hide();
							else {
								if (!appMode) {
									compactBar.hide();
								}
							}
						} else {
							//abre o popup de parÃ¢metros
							if (appMode || evoCard || isGOL)
								promptPopup.show();
							else {
								if (!appMode) {
									addRequiredFieldsAlert();
									compactBar.show();
								}
							}
						}
					}
				} else {
					loadContextParamValues();
					aplicar();
				}
				
				promptParamsLoaded = true;
				
				dashboardLoaded();
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, 0);
	}
	
	/**
	 * Writes every non-null prompt value as a param element: dateperiod as ini and fin children
	 * (skipped when either end is null), multilist as one value element per item, dates with the
	 * matching pattern and anything else with toString.
	 */
	private void savePromptParamsValues() {
		Document doc = XMLParser.createDocument();
		Element configElem = doc.createElement("config");
		configElem.setAttribute("chave", getResourceId() + PROMPT_PARAMS_CONFIG_ID);
		configElem.setAttribute("tipo", "T");

		for (PromptParam pParam : promptParams.values()) {
			Object pValue = getPromptParamValue(pParam.getId());
			if(StringUtils.isNotNull(pValue)) {
				Element param = doc.createElement("param");
				param.setAttribute("id", pParam.getId());
	
				if (pParam.getType().equals("dateperiod")) {
					Date[] values = (Date[])pValue;
					if(StringUtils.isNotNull(values[0]) && StringUtils.isNotNull(values[1])) {
						Element ini = doc.createElement("ini");
						Element fin = doc.createElement("fin");
						ini.appendChild(doc.createTextNode(ddMMyyyy.format(values[0])));
						fin.appendChild(doc.createTextNode(ddMMyyyy.format(values[1])));
						param.appendChild(ini);
						param.appendChild(fin);
					} else {
						continue;
					}
				} else if (pParam.getType().equals("multilist")) {
					Collection<CheckListData> cList = (Collection<CheckListData>)pValue;
					for (CheckListData c : cList) {
						Element valueElem = doc.createElement("value");
						valueElem.appendChild(doc.createTextNode(c.getValue()));
						param.appendChild(valueElem);
					}
				} else if(pParam.getType().equals("date")) {
					param.appendChild(doc.createTextNode(ddMMyyyy.format((Date)pValue)));
				} else if(pParam.getType().equals("datetime")) {
					param.appendChild(doc.createTextNode(ddMMyyyyHHmmss.format((Date)pValue)));
				} else {
					param.appendChild(doc.createTextNode(pValue.toString()));
				}
				configElem.appendChild(param);
			}
		}
		
		serviceProxy.call("SystemUtilsSP.saveConf", configElem, new XMLCallback() {
			@Override
			public void onResult(Element response) {
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, 0);
	}

	/**
	 * Reads the host page's ctxApplicationName global, used as the prefix of the config key.
	 */
	private native String getResourceId() /*-{
		return $wnd.ctxApplicationName;
	}-*/;
	
	/**
	 * Adds the label row (except for boolean parameters) and the parameter's own widget to
	 * promptContainer, and returns the widget as HasValue; the widget instance must implement
	 * HasValue.
	 */
	private HasValue buildPromptParam(PromptParam pParam) {
		
		// Para "boolean", FormItem não possui Label
		if (!"boolean".equals(pParam.getType())) {
			HorizontalPanel hPanel = new HorizontalPanel();
			hPanel.setWidth("100%");
			DOM.setStyleAttribute(hPanel.getElement(), "padding", "0 2px");
			hPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
			
			// Multilist parameters get a check-all box before their label.
			if("multilist".equals(pParam.getType())) {
				CheckBox checkUncheckAll = new CheckBox();
				checkUncheckAll.setFormValue(pParam.getId());
				checkUncheckAll.setTitle("Marcar/Desmarcar todos");
				checkUncheckAll.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
					@Override
					public void onValueChange(ValueChangeEvent<Boolean> event) {
						((CheckListBox)getPromptParamWidget(pParam.getId())).checkAll(event.getValue());
					}
				});
				hPanel.add(checkUncheckAll);
				hPanel.setCellWidth(checkUncheckAll, "20px");
			}
			
			LabelForm formItem = new LabelForm(pParam.getDescription(), pParam.isRequired());
			formItem.getElement().getStyle().setProperty("whiteSpace", "nowrap");
			formItem.setTitle(buildParamToolTip(pParam.getId()));
			hPanel.add(formItem);
			
			promptContainer.add(hPanel);
		}
		
		Widget widget = (Widget) pParam.getWidgetInstance();
		DOM.setStyleAttribute(widget.getElement(), "margin", "5px 0px");
		
		// Para "boolean", FormItem não possui Label
		if ("boolean".equals(pParam.getType())) {
			// Boolean widgets have no label row, so the dependent-gadget tooltip goes on the
			// widget itself.
			widget.setTitle(buildParamToolTip(pParam.getId()));
		}
		
		promptContainer.add(widget);
		
		return (HasValue) widget;
	}
	
	/**
	 * Returns either only required or only optional parameters, sorted with the given comparator.
	 */
	private List<PromptParam> buildParamList(Comparator<PromptParam> comparator, boolean onlyRequired) {
		List<PromptParam> list = new ArrayList<PromptParam>();
		for (PromptParam pParam : promptParams.values()) {
			if (onlyRequired) {
				if (pParam.isRequired()) {
					list.add(pParam);	
				}
			} else {
				if (!pParam.isRequired()) {
					list.add(pParam);			
				}
			}
		}
		Collections.sort(list, comparator);
		
		return list;
	}

	/**
	 * Validates all prompt values, then saves them and refreshes every gadget. A value outside its
	 * range stops it at once; missing required values stop it outside GOL, while in GOL they are
	 * reported to the host page and the refresh still runs.
	 */
	private void aplicar() {
		
		// se não possuir as obrigações volta a chamada
		ArrayList<PromptParam> requiredEmpty = new ArrayList<PromptParam>();
		Object value;
		List<String> requiredList = new ArrayList<String>();
		for (PromptParam pParam : promptParams.values()) {
			value = getPromptParamValue(pParam.getId());
						
			if (pParam.isRequired()) {
				
				// In GOL mode the host page is told about every required non-boolean id, so it can
				// mark them whether they are empty or not.
				if (this.isGOL && !"boolean".equals(pParam.getType())) {
					requiredList.add(pParam.getId());
				}
				
				if (StringUtils.isNull(value)) {
					// In GOL mode an empty required boolean is not reported as missing.
					if (!this.isGOL	|| !"boolean".equals(pParam.getType())) {
						requiredEmpty.add(pParam);
					}
				} else if ("dateperiod".equals(pParam.getType())) {
					Date[] values = (Date[]) value;
					if ((StringUtils.isNull(value)
							|| (StringUtils.isNull(values[0])) || (StringUtils.isNull(values[1])))) {
						requiredEmpty.add(pParam);
					}
				} else if ("multilist".equals(pParam.getType())) {
					if (((Collection<CheckListData>) value).isEmpty()) {
						requiredEmpty.add(pParam);
					}
				}
			}
			
			// The range check applies only to decimal and integer values whose range ends differ;
			// e.g. range 0 to 100 with "150" shows the range message and returns before saving or
			// refreshing.
			if (StringUtils.isNotNull(value) && (pParam.getRangeIni()-pParam.getRangeEnd()) != 0
					&& ("decimal".equals(pParam.getType()) || "integer".equals(pParam.getType()))
					&& (Double.valueOf(value.toString()) < pParam.getRangeIni() 
							|| Double.valueOf(value.toString()) > pParam.getRangeEnd())) {
				showMessageRangeField(pParam);
				return;
			}
		}
		
		// The warning is shown on every apply while duplicates exist, but it does not stop the
		// apply.
		if (this.duplicatedGOLParameters.size() > 0) {
			String msg = "Os parâmetros " + this.duplicatedGOLParameters.toString()
					+ " foram configurados no dashboard mas já existem no Gerente Online, ";
			msg += "isso poderá gerar inconsistências nas informações apresentadas no dashboard.</br></br>";
			msg += "Se necessário, altere o nome dos parâmetros do dashboard ou reconfigure de acordo com os tipos e valores dos filtros do Gerente Online.";

			this.showAlertGOL(msg);
		}
		
		if (requiredEmpty.isEmpty()) {
			if (this.isGOL) {
				this.showHideErrors(null, requiredList.toArray());
			} else {
				removeRequiredFieldsAlert();
			}
		} else {
			// Outside GOL a missing required value opens the editor, shows the alert and stops
			// before saving or refreshing.
			if (!this.isGOL) {
				if (appMode || evoCard)
					promptPopup.show();
				else
					compactBar.show();
				addRequiredFieldsAlert();
				return;
			} else {
				List<String> fieldsError = new ArrayList<String>();

				for (PromptParam promptParam : requiredEmpty) {
					fieldsError.add(promptParam.getId());
				}
				this.showHideErrors(fieldsError.toArray(), requiredList.toArray());
			}

		}

		// The side bar closes only when its auto-hide checkbox is checked; the popup modes always
		// close.
		if (!isGOL) {
			if (appMode || evoCard) {
				promptPopup.hide();
			} else if (checkAutoEsconder.getValue()) {
				compactBar.hide();
			}
		}
		
		// Values are saved before the refresh, and lastRefreshTime is reset to -1 to mark the
		// refresh as started.
		savePromptParamsValues();
		lastRefreshTime = -1;
		doAplicar();
		
	}
	
	/**
	 * Shows msg as HTML in a modal, glass-backed popup centered on the page that closes only
	 * through its Ok button.
	 */
	private void showMsgAppMode(String msg){
		
		final PopupPanel simplePopup = new PopupPanel(false, true);
		simplePopup.setGlassEnabled(true);
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(10);
		panel.setWidth("300px");
		HTML textPanel = new HTML(msg);
		panel.add(textPanel);
		panel.setCellHorizontalAlignment(textPanel, HasHorizontalAlignment.ALIGN_CENTER);
		
		Button btnOk = GWT.create(Button.class);
		btnOk.setText("Ok");
		btnOk.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				simplePopup.hide();
			}

		});
		
		panel.add(btnOk);
		panel.setCellHorizontalAlignment(btnOk, HasHorizontalAlignment.ALIGN_CENTER);
		
		simplePopup.setWidget(panel);
		simplePopup.center();
		
	}

	
	/**
	 * The popup modes and GOL show a modal message; side-bar mode shows a red label that
	 * removeRequiredFieldsAlert clears.
	 */
	private void addRequiredFieldsAlert() {
		if (appMode || evoCard || isGOL)
			showMsgAppMode("<b>* Informe os parâmetros obrigatórios.</b>");
		else {
			hPanelErrorMessages.clear();
			final Label label = new Label("* Informe os parâmetros obrigatórios.");
			label.getElement().getStyle().setFontWeight(FontWeight.BOLD);
			label.getElement().getStyle().setColor("red");
			hPanelErrorMessages.add(label);
		}
	}

	/**
	 * Formats both range ends with the locale decimal format using the parameter's precision, e.g.
	 * precision 2 turns 0 and 100 into "0.00" and "100.00" in an English locale.
	 */
	private void showMessageRangeField(PromptParam pParam) {		
		NumberFormat fmt = NumberFormat.getDecimalFormat();
		fmt.overrideFractionDigits(pParam.getPrecision());
		
		String rangeIni = fmt.format(pParam.getRangeIni());
		String rangeEnd = fmt.format(pParam.getRangeEnd());

		String msg = "O valor informado no campo '<b>" + pParam.getDescription() + "</b>' deve estar "
				+ "entre os intervalos de <b>" + rangeIni + "</b> \u00e0 <b>" + rangeEnd + "</b>.";
		
		if (!appMode && !evoCard) {
			MessageUtils.showErrorHTML(msg);
		}
		else {
			showMsgAppMode(msg);
		}
	}
	
	private void removeRequiredFieldsAlert() {
		hPanelErrorMessages.clear();
	}

	/**
	 * Resets each gadget's drill path before refreshing it, so every refresh starts from the top
	 * level; the maximize panel is created on the first call.
	 */
	public void doAplicar() {
		for (IGadget gadget : gadgets.values()) {
			gadget.clearLevelPath();
			gadget.refresh();
		}
		
		if (StringUtils.isNull(dashMaximizePanel)) {
			createDashMaximizePanel();
		}
	}
	
	/**
	 * Returns null for unknown ids; the widget itself is never null once put.
	 */
	@Override
	public HasValue getPromptParamWidget(String id) {
		if (!promptParamsWidgets.containsKey(id)) {
			return null;
		}
		return promptParamsWidgets.get(id);
	}
	
	@Override
	public void gadgetLoaded() {
		// Before the first doAplicar there is no maximize panel, so loaded notices are ignored.
		if (StringUtils.isNotNull(dashMaximizePanel)) {
			dashMaximizePanel.loadThumbBoxes();
		}
	}

	/**
	 * In GOL mode a value exists only if the host page supplied it, and a parameter duplicated
	 * with a fixed GOL id is read only when its type is the one isSuportedParamType expects.
	 * Outside GOL the widget's value is used. String values pass through
	 * StringUtils.getEmptyAsNull before being returned.
	 */
	@Override
	public Object getPromptParamValue(String id) {
		if ((this.isGOL && !this.paramsValues.containsKey(id)) || !promptParams.containsKey(id)) {
			return null;
		}
		Object value = null;

		if (this.isGOL && this.duplicatedGOLParameters.contains(id)) {
			if (!this.isSuportedParamType(id)) {
				return value;
			}
		}

		if (this.isGOL) {
			value = this.parserValue(id);
		} else {
			HasValue wiComp = promptParamsWidgets.get(id);
			value = wiComp.getValue();
		}

		if (value instanceof String) {
			value = StringUtils.getEmptyAsNull((String) value);
		}

		return value;
	}

	/**
	 * The fixed ids DTREF, PERIODO, GERENTESUBORDINADO and SEMDEVOLUCOES each require one type;
	 * any other id's type is matched with indexOf against the pipe-joined list of types.
	 */
	private boolean isSuportedParamType(String id) {
		String type = this.promptParams.get(id).getType();

		if ("DTREF".equals(id)) {
			return "date".equals(type);
		} else if ("PERIODO".equals(id)) {
			return "dateperiod".equals(type);
		} else if ("GERENTESUBORDINADO".equals(id) || "SEMDEVOLUCOES".equals(id)) {
			return "boolean".equals(type);
		}

		return "entity|singlelist|multilist|multientitylist|text".indexOf(type) > -1;
	}

	/**
	 * Converts host-page values to the Java forms the widgets use: a dateperiod array of two
	 * millisecond values becomes Date[], a multilist array becomes a CheckListData list (null when
	 * empty), a date or datetime becomes one Date, and anything else is returned as the JavaScript
	 * value.
	 */
	private Object parserValue(String id) {
		Object pValue = this.paramsValues.get(id);
		Object parsedValue = null;

		if (StringUtils.isNull(pValue)) {
			return parsedValue;
		}

		PromptParam pParam = this.promptParams.get(id);

		if ("dateperiod".equals(pParam.getType())) {
			JsArray<JavaScriptObject> values = (JsArray<JavaScriptObject>) pValue;
			JavaScriptObject dt1 = values.get(0);
			JavaScriptObject dt2 = values.get(1);

			// If either end of the period is missing the whole value counts as absent.
			if (StringUtils.isNull(dt1) || StringUtils.isNull(dt2)) {
				return parsedValue;
			}

			parsedValue = new Date[] { DateUtils.toJavaDate(Long.parseLong(dt1.toString())),
					DateUtils.toJavaDate(Long.parseLong(dt2.toString())) };

		} else if ("multilist".equals(pParam.getType())) {
			JsArray values = (JsArray) pValue;

			JavaScriptObject value = null;
			Collection<CheckListData> list = new ArrayList<CheckListData>();

			for (int i = 0; i < values.length(); i++) {
				value = values.get(i);

				if (!StringUtils.isNull(value)) {
					list.add(new CheckListData(null, value.toString()));
				}
			}

			if (!list.isEmpty()) {
				parsedValue = list;
			}
		} else if ("date".equals(pParam.getType()) || "datetime".equals(pParam.getType())) {
			parsedValue = DateUtils.toJavaDate(Long.parseLong(pValue.toString()));
		} else {
			parsedValue = pValue;
		}
		return parsedValue;

	}
	
	/**
	 * Returns true at the first required parameter that is empty, an incomplete period, an empty
	 * multilist or a value whose text is empty. In GOL mode an empty required boolean is stored as
	 * false in paramsValues and counts as filled.
	 */
	@Override
	public boolean hasEmptyRequiredPromptParam(Map<String, PromptParam> params) {
		for (PromptParam pParam : params.values()) {
			if (pParam.isRequired()) {
				Object value = getPromptParamValue(pParam.getId());
				
				if (StringUtils.isNull(value)) {
					// no GOL, booleano obrigatório sem valor assume false
					if (this.isGOL && "boolean".equals(pParam.getType())) {
						this.paramsValues.put(pParam.getId(), this.getNativeBooleanFalse());
						continue;
					} else {
						return true;
					}
				} else if ("dateperiod".equals(pParam.getType())) {
					Date[] values = (Date[]) value;
					if ((StringUtils.isNull(value))) {
						return true;
					} else if ((StringUtils.isNull(values[0])) || (StringUtils.isNull(values[1]))) {
						return true;
					}
				} else if ("multilist".equals(pParam.getType())) {
					if (((Collection<CheckListData>) value).isEmpty()) {
						return true;
					}
				}
				if (value.toString().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getNuDashboard() {
		return nuDashboard;
	}

	public void setNuDashboard(int nuDashboard) {
		this.nuDashboard = nuDashboard;
	}

	/**
	 * Clears the prompt widgets and the gadget area before rebuilding, then lays out each
	 * top-level child of the stored layout.
	 */
	private void loadLayout() {
		
		promptContainer.clear();
		content.clear();
		
		if (StringUtils.isNotNull(layout)) {			
			for (int i = 0; i < layout.getChildNodes().getLength(); i++) {
				createLayout((Element)layout.getChildNodes().item(i), layout, content);
			}
		}
	}
	
	private void createLayout(Element source, Element sourceParent, ComplexPanel parent) {
		String sourceName = source.getNodeName();

		if (ELEMENT_NAME_CONTAINER.equals(sourceName)) {
			createContainer(source, sourceParent, parent);
		} else if (ELEMENT_NAME_GADGET.equals(sourceName)) {
			createGadget(source, parent);
		}
	}
	
	private void createGadget(Element source, ComplexPanel parent) {
		DashWindow dashWindow = buildDashWindow(source);
		parent.add(dashWindow);
		parent.addStyleName("dashboard-container-layout");
	}
	
	private Boolean isDynaGadget(){
		return this.isDynaGadget;
	}
	
	/**
	 * A gadget whose type attribute is "loader" becomes a GadgetLoader; any other becomes a
	 * DynaGadget. The gadget is registered in gadgets and gadgetsInLoading, so its later
	 * gadgetReady call counts toward building the prompt widgets.
	 */
	private DashWindow buildDashWindow(Element source) {
		
		final String id = source.getAttribute("id");
		IGadget gadget = null;
		HTML btnEditar = null;
		HTML btnDescricao = null;
		
		if (source.hasAttribute("type") && source.getAttribute("type").equals("loader")) {
			gadget = new GadgetLoader(!isGOL);
			isDynaGadget = false;
		} else {
			this.addStyleName("dyna-gadget");
			gadget = new DynaGadget();
			((DynaGadget) gadget).setLevelChangeHandler(levelChangeHandler);
			isDynaGadget = true;
			
			// The edit button needs the layout's edit permission, a non-embedded gadget and none
			// of the three special modes; it calls openApp with a NUGDG key holding the gadget id.
			if (isHasAcessBtnEdit() && !isEmbeddedGadget(id) && !appMode && !evoCard && !this.isGOL) {
				btnEditar = new HTML();
				btnEditar.setStyleName("DashWindow-btnEditar");
				btnEditar.setWidth("20px");
				btnEditar.setHeight("20px");
				btnEditar.setTitle("Editar");
				btnEditar.addDomHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						Map<String, Object> pkObject = new HashMap<String, Object>();
						pkObject.put("NUGDG", id);
						openApp("br.com.sankhya.core.cfg.GadgetBuilder", pkObject);
					}
				}, ClickEvent.getType());
				FastClickUtil.enableFastClick(btnEditar);
			}
		}
		// Embedded gadgets (negative ids) get neither a description nor an edit button.
		if (!isEmbeddedGadget(id)) {
			btnDescricao = new HTML();
			btnDescricao.setStyleName("DashWindow-btnDescricao");
			btnDescricao.setWidth("20px");
			btnDescricao.setHeight("20px");
			btnDescricao.setTitle("Descrição");
			final DescriptionPopup description = new DescriptionPopup(id);
			btnDescricao.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					description.center();
				}
			});
		}
		
		gadget.setId(id);
		((Widget) gadget).setWidth("100%");
		((Widget) gadget).setHeight("100%");
		gadget.init(this);
		gadgets.put(id, gadget);
		gadgetsInLoading.put(id, gadget);
		
		DashWindow dashWindow = new DashWindow();
		dashWindow.setStyleName("dashWindow-size");
		dashWindow.add((Widget) gadget);
		dashWindow.setMaximizeHandler(maximizeHandler);
		dashWindow.setRestoreHandler(restoreHandler);
		dashWindow.addStyleName("window-" + window);
		window++;
		
		// && binds tighter than ||, so the top bar is hidden in appMode or evoCard for every
		// gadget, but in GOL only for loader gadgets.
		if (appMode || evoCard || this.isGOL && !isDynaGadget)	{
			dashWindow.hideTopBar();	
			dashWindow.getElement().getStyle().setProperty("borderTop", "0px");
			dashWindow.getElement().getStyle().setProperty("borderRight", "0px");
			dashWindow.getElement().getStyle().setProperty("borderLeft", "0px");
		}
		
		if(evoCard) {
			dashWindow.getWidget().removeStyleName("DashWindow");
		}
		
		if (StringUtils.isNotNull(btnDescricao)){
			dashWindow.addTopBarButton(btnDescricao);
		}
		
		if (StringUtils.isNotNull(btnEditar)){
			dashWindow.addTopBarButton(btnEditar);
		}
		
		// The window list feeds the maximize panel, which doAplicar creates after these windows
		// exist.
		dashWindowList.add(dashWindow);
		gadget.setDashWindow(dashWindow);
		
		return dashWindow;
	}

	/**
	 * Negative ids mark embedded gadgets, e.g. "-5" is embedded and "0" is not; the id must be an
	 * integer string or parseInt throws.
	 */
	private boolean isEmbeddedGadget(String id) {
		int i = Integer.parseInt(id);
		if (i >= 0 ) {
			return false;
		}
		
		return true;
	}

	/**
	 * A parent whose "orientacao" is "V" or absent stacks children vertically, so the child's
	 * relative size sets its height; any other orientation sets its width instead.
	 */
	private void createContainer(Element source, Element sourceParent, ComplexPanel parent) {

		double percentWidth = 100.0;
		double percentHeight = 100.0;
		
		boolean verticalParent = true;
		
		if (sourceParent.hasAttribute("orientacao")) {
			verticalParent = sourceParent.getAttribute("orientacao").equals("V");
		}
		
		if (verticalParent) {
			percentHeight = resolvePercent(source, sourceParent);
		} else {
			percentWidth = resolvePercent(source, sourceParent);
		}
				
		FluidPanel container = new FluidPanel();
		// On mobile containers are not attached, though their gadgets are still built inside them.
		if (!UserAgentUtils.isMobile()) {
			parent.add(container);
		}
		container.setWidth( percentWidth + "%");
		container.setHeight(percentHeight + "%");
		
		for (int i = 0; i < source.getChildNodes().getLength(); i++) {
			createLayout((Element)source.getChildNodes().item(i), source, container);
		}
	}
	
	/**
	 * Takes this child's share of its siblings' "tamanhoRelativo" total, e.g. siblings 1, 2 and 1
	 * give 25%, 50% and 25%; siblings without the attribute do not count.
	 */
	private double resolvePercent(Element source, Element sourceParent) {
		double percent = Double.valueOf(source.getAttribute("tamanhoRelativo"));		
		double percentTotal = 0;
		for (int i = 0; i < sourceParent.getChildNodes().getLength(); i++) {
			Element child = (Element)sourceParent.getChildNodes().item(i);
			if (child.hasAttribute("tamanhoRelativo")) {
				percentTotal += Double.valueOf(child.getAttribute("tamanhoRelativo"));
			}
		}
		return (percent*100)/percentTotal;
	}
	
	/**
	 * Lists each owning gadget title on its own line, e.g. one owner gives "Gadget dependente:"
	 * followed by that title; returns null when no gadget claims the id.
	 */
	private String buildParamToolTip(String paramId) {
		String toolTip = null;
		ArrayList<String> owners = promptParamsOwner.get(paramId);
		
		if(owners != null && owners.size() > 0) {
			
			toolTip = owners.size() > 1 ? "Gadgets dependentes:" : "Gadget dependente:";
			for(String ownerName : owners) {
				toolTip += "\n" + ownerName;
			}
		}
		
		return toolTip;
	}

	public IGadget getGadgetById(String id) {		
		return gadgets.get(id);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<Element> handler) {
		// Nothing to do here
		return null;
	}

	@Override
	public Element getValue() {
		// Nothing to do here
		return null;
	}

	/**
	 * Reads edit permission before building, because buildDashWindow checks it for each gadget; a
	 * missing attribute means no permission, and Boolean.valueOf accepts only "true", ignoring
	 * case.
	 */
	@Override
	public void setValue(Element value) {
		layout = value;
		if (StringUtils.isNotNull(layout) && StringUtils.isNotNull(layout.getAttributeNode("hasEditPermission"))) {
			hasAcessBtnEdit = Boolean.valueOf(layout.getAttributeNode("hasEditPermission").getValue());
		} else {
			hasAcessBtnEdit = false;
		}
		
		// Desktop builds the nested container layout, while mobile only builds the gadgets, which
		// the maximize panel then displays.
		if (!UserAgentUtils.isMobile()) {
			loadLayout();
		} else {
			buildGadgets(layout);
		}
	}

	public boolean isHasAcessBtnEdit() {
		return hasAcessBtnEdit;
	}
	
	/**
	 * Walks the layout depth-first, creating a window for each gadget node in document order
	 * without attaching containers.
	 */
	private void buildGadgets(Element parent) {
		if (StringUtils.isNotNull(parent)) {
			for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
				Element child = (Element)parent.getChildNodes().item(i);
				String sourceName = child.getNodeName();
				
				if (ELEMENT_NAME_CONTAINER.equals(sourceName)) {
					buildGadgets(child);
				} else if (ELEMENT_NAME_GADGET.equals(sourceName)) {
					buildDashWindow(child);
				}
			}
		}
	}

	@Override
	public void setValue(Element value, boolean fireEvents) {
		setValue(value);
	}

	/**
	 * Forwards the resize to every gadget so charts can fit their windows.
	 */
	@Override
	public void onResize() {
		for (IGadget gadget : gadgets.values()) {
			gadget.onResize();
		}
	}
	
	/**
	 * In GOL mode it forwards the click to the host page; otherwise it closes the side bar and any
	 * open date pickers of the prompt widgets.
	 */
	private void gadgetLoaderClick(){
		if (this.isGOL) {
			this.dispatchDashboardClick();
		} else {
			compactBar.hide();
			for (HasValue widget : promptParamsWidgets.values()) {
				if (widget instanceof HasDatePicker) {
					((HasDatePicker)widget).hideDatePicker();
				}
			}			
		}
	}
	
	/**
	 * Stores one host-page value under its parameter id; in GOL mode getPromptParamValue reads
	 * only from here.
	 */
	@SuppressWarnings("unused")
	private void addExternalParamsValues(String paramId, JavaScriptObject paramValue){
		paramsValues.put(paramId, paramValue);
	}

	@SuppressWarnings("unused")
	private void clearExternalParamsValues() {
		paramsValues.clear();
	}
	
	/**
	 * A busy (true) refresh sets -1; null or false records the current time in milliseconds.
	 */
	@Override
	public void updateLastRefreshTime(Boolean busy) {		
		if (busy != null && busy) {
			lastRefreshTime = -1;
		} else {			
			lastRefreshTime = new Date().getTime();
		}
	}
	
	@SuppressWarnings("unused")
	private double getLastRefreshTime() {
		return lastRefreshTime;
	}

	/**
	 * Wraps any existing window.__receivePostMessage, so every registered view and the earlier
	 * handler all receive each message; an exception in this view is logged and does not stop the
	 * chain.
	 */
	private native void registerExternalCall(DashboardView view) /*-{
		var oldImpl = $wnd.__receivePostMessage;
		$wnd.__receivePostMessage = function(data, origin){
			try {
				view.@br.com.obratia.user.client.ui.dashboard.DashboardView::receivePostMessage(Ljava/lang/String;Ljava/lang/String;)(data, origin);
			} catch (e) {$wnd.console.log(e);}
			if (oldImpl) {
				oldImpl(data, origin);
			}
		};
	}-*/;
	
	/**
	 * Passes the ids of empty required parameters (null when none) and of all required non-boolean
	 * parameters to the host page.
	 */
	private native void showHideErrors(Object[] errorIds, Object[] requiredIds)/*-{
		if ($wnd.showHideErrors) {
			$wnd.showHideErrors(errorIds, requiredIds);
		} else {
			$wnd.console.log("Método não implementado: window.showHideErrors ");
		}
	}-*/;
	
	private native void showAlertGOL(String msg)/*-{
		if ($wnd.showAlertGOL) {
			$wnd.showAlertGOL(msg);
		} else {
			$wnd.console.log("Método não implementado: window.showAlertGOL ");
		}
	}-*/;

	/**
	 * Construction options for the view: an optional navigation hash and whether to install the
	 * radial gradient palette.
	 */
	public static class DashboardViewConfig {
		
		private String hash;
		private boolean radializeGradientColors;
		
		public DashboardViewConfig() {
			this(null, true);
		}
		
		public DashboardViewConfig(String hash, boolean radializeGradientColors) {
			this.hash = hash;
			this.radializeGradientColors = radializeGradientColors;
		}

		public String getHash() {
			return hash;
		}

		public void setHash(String hash) {
			this.hash = hash;
		}

		public boolean isRadializeGradientColors() {
			return radializeGradientColors;
		}

		public void setRadializeGradientColors(boolean radializeGradientColors) {
			this.radializeGradientColors = radializeGradientColors;
		}
		
	}
}
