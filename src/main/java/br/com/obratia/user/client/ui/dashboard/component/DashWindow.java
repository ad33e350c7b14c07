/*
 * Builds a dashboard window: a title bar with refresh, detach and maximize buttons docked above a
 * content area that holds gadgets, a hidden loading bar and a stop button. The inner
 * DockLayoutPanel is the real content and moves between this panel and a popup: dettach puts it in
 * the popup and lets the title bar drag it, and restore brings it back. Maximize only flags state,
 * swaps the button and notifies maximizeHandler, which must do the actual enlarging. Each button
 * swaps its click handler through the stored HandlerRegistration fields, and maximize, dettach and
 * restore all set the IS_CHANGING_LAYOUT_PANEL cookie.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.dashboard.IGadget;
import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class DashWindow extends SimplePanel implements IDashWindow {
	private FlowPanel container;
	private HorizontalPanel topBar;
	private HTML title;

	private HTML btnAtualizar;
	private HTML btnMaximizar;
	private HTML btnDesprender;
	private HTML btnCancelar;

	private ClickHandler cancelarClickHandler;
	private ClickHandler restoreClickHandler;
	private ClickHandler maximizeClickHandler;

	/**
	 * At most one of these is registered at a time: handlerMaximizar while the button maximizes,
	 * handlerRestore after updateButtons(true) until restore swaps them back.
	 */
	private HandlerRegistration handlerMaximizar;
	private HandlerRegistration handlerRestore;

	/**
	 * Created once and reused; it hosts dashwindow while detached, and restore is the only code
	 * that removes it.
	 */
	private PopupPanel popupDesprender;
	private ClickHandler detachClickHandler;
	/**
	 * Same swap as the maximize pair: handlerDetach is live while attached, and handlerAttach is
	 * live while detached.
	 */
	private HandlerRegistration handlerDetach;

	private ClickHandler attachClickHandler;
	private HandlerRegistration handlerAttach;

	/**
	 * Drag state. canDrag is true only between dettach and restore, so only the detached popup can
	 * be dragged by its title bar.
	 */
	private boolean dragging;
	private int dragStartX, dragStartY;
	private boolean canDrag;

	/**
	 * Read once in the constructor; the mouse-move handler uses them as the left, right and top
	 * limits for the pointer.
	 */
	private int windowWidth;
	private int clientLeft;
	private int clientTop;

	private boolean maximized;

	/**
	 * The actual window content; it is either the widget of this panel or, while detached, inside
	 * the popup. getWidget returns it in both cases.
	 */
	private DockLayoutPanel dashwindow = new DockLayoutPanel(Style.Unit.PX);

	private AsyncCallback<DashWindow> maximizeHandler;
	private AsyncCallback<DashWindow> restoreHandler;

	private HTML loadingBar;

	private CallBackCancelLoading callbackCancelLoading;

	public DashWindow() {
		dashwindow.setWidth("100%");
		dashwindow.setHeight("100%");
		dashwindow.setStyleName("DashWindow");
		container = new FlowPanel();
		container.setStyleName("DashWindow-Container");
		container.setWidth("100%");
		container.setHeight("100%");
		windowWidth = Window.getClientWidth();
	    clientLeft = Document.get().getBodyOffsetLeft();
	    clientTop = Document.get().getBodyOffsetTop();
	    
	    // Buttons must exist before createTopBar, which adds them to the bar and registers the
	    // drag handlers.
	    createBtnAtualizar();
		createBtnMaximizar();
		createBtnDesprender();
		createBtnCancelar();
		createTopBar();
			
		loadingBar = new HTML("<div></div>");
		loadingBar.setStyleName("sk-loading-bar progress progress-striped");
		// Replaces the placeholder markup with the progress-bar element. The bar stays hidden
		// until addLoadingBar.
		loadingBar.setHTML("<div class='progress-bar' role='progressbar'></div>");
		loadingBar.getElement().getStyle().setDisplay(Style.Display.NONE);
		
		// The stop button shares visibility with the loading bar; addLoadingBar and
		// removeLoadingBar toggle both.
		btnCancelar.getElement().getStyle().setDisplay(Style.Display.NONE);				
						
		container.add(loadingBar);		
		container.add(btnCancelar);
		
		// The north region must be added before the center widget, because DockLayoutPanel rejects
		// docking after the center is set.
		dashwindow.addNorth(topBar,27);
		dashwindow.add(container);
	    setWidget(dashwindow);
	}
	
	/**
	 * Hides the 27px north region so the container fills the whole height.
	 */
	public void hideTopBar() {
		dashwindow.setWidgetHidden(topBar, true);
	}

	private void createTopBar() {
		topBar = new HorizontalPanel();
		topBar.setStyleName("DashWindow-TopBar");
		topBar.setWidth("100%");
		topBar.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		title = new HTML();
		title.setStyleName("DashWindow-TopBar-Title");
		topBar.add(title);
		topBar.add(btnAtualizar);
		topBar.setCellWidth(btnAtualizar,UserAgentUtils.isMobile()?"35px":"25px");
		// On mobile the detach and maximize buttons are never added, so the bar shows only the
		// title and refresh.
		if (!UserAgentUtils.isMobile()) {
			topBar.add(btnDesprender);
			topBar.setCellWidth(btnDesprender, "25px");
			
			topBar.add(btnMaximizar);
			topBar.setCellWidth(btnMaximizar, "25px");
		}
		// The title cell takes all remaining width, which pushes the fixed-width buttons to the
		// right.
		topBar.setCellWidth(title, "100%");
		createHandlers();
	}
	
	public void addTopBarButton(Widget button) {
		// Index 1 places the new button right after the title and ahead of refresh and the other
		// buttons.
		topBar.insert(button, 1);
		topBar.setCellWidth(button, UserAgentUtils.isMobile()?"35px":"25px");
	}

	private void createHandlers() {
		topBar.addDomHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				if (maximized) {
					restore();
				} else {
					maximize();
				}
			}
		}, DoubleClickEvent.getType());

		topBar.addDomHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				// Prevents text selection while dragging. The drag starts only if no element holds
				// mouse capture and the window is detached.
				event.preventDefault();
				if (DOM.getCaptureElement() == null) {
					if (canDrag) {
						DOM.setCapture(topBar.getElement());
						dragging = true;
						// The grab point is relative to the top bar, which sits at the popup's
						// top-left because the popup has no padding.
						dragStartX = event.getX();
						dragStartY = event.getY();
					}
				}
			}
		}, MouseDownEvent.getType());

		topBar.addDomHandler(new MouseMoveHandler() {
			public void onMouseMove(MouseMoveEvent event) {
				if (dragging && canDrag) {
					// Turns the pointer into page coordinates. Example: the grab is at x=50, the
					// popup left is 200 and the pointer is at 30 in the bar, so absX=230 and the
					// new left is 180, which keeps the grab point under the pointer.
					int absX = event.getX() + popupDesprender.getAbsoluteLeft();
					int absY = event.getY() + popupDesprender.getAbsoluteTop();
					// Ignores moves whose pointer is left of the body, past the window width or
					// above the body top. The bottom edge is not checked.
					if (absX < clientLeft || absX >= windowWidth || absY < clientTop) {
						return;
					}
					popupDesprender.setPopupPosition(absX - dragStartX, absY - dragStartY);
				}
			}
		}, MouseMoveEvent.getType());

		topBar.addDomHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				// Runs on every mouse-up, so capture is released even when no drag started.
				dragging = false;
				DOM.releaseCapture(topBar.getElement());
			}
		}, MouseUpEvent.getType());
	}

	private void createBtnDesprender() {
		btnDesprender = new HTML();
		btnDesprender.setStyleName("DashWindow-btnDetach");
		btnDesprender.setWidth("20px");
		btnDesprender.setHeight("20px");
		btnDesprender.setTitle("Desprender do layout");
		popupDesprender = new SimplePopup();
		// The popup does not close on outside clicks or history changes, so it stays open until
		// restore.
		popupDesprender.setAutoHideEnabled(false);
		popupDesprender.setAutoHideOnHistoryEventsEnabled(false);
		popupDesprender.getElement().getStyle().setPadding(0, Style.Unit.PX);
		detachClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dettach();
			}
		};
		attachClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				restore();
			}
		};
		// Only the detach handler is registered at first. attachClickHandler is added by dettach.
		handlerDetach = btnDesprender.addDomHandler(detachClickHandler, ClickEvent.getType());
		FastClickUtil.enableFastClick(btnDesprender);
	}

	private void createBtnMaximizar() {
		btnMaximizar = new HTML();
		btnMaximizar.setStyleName("DashWindow-btnMaximizar");
		btnMaximizar.setWidth("20px");
		btnMaximizar.setHeight("20px");
		btnMaximizar.setTitle("Maximizar");
		maximizeClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				maximize();
			}
		};
		restoreClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				restore();
			}
		};
		handlerMaximizar = btnMaximizar.addDomHandler(maximizeClickHandler, ClickEvent.getType());
		FastClickUtil.enableFastClick(btnMaximizar);
	}

	private void createBtnAtualizar() {
		btnAtualizar = new HTML();
		btnAtualizar.setStyleName("DashWindow-btnAtualizar");
		btnAtualizar.setWidth(UserAgentUtils.isMobile()?"30px":"20px");
		btnAtualizar.setHeight("20px");
		btnAtualizar.setTitle("Atualizar");
		btnAtualizar.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refresh();
			}
		}, ClickEvent.getType());
		FastClickUtil.enableFastClick(btnAtualizar);
	}

	private void createBtnCancelar() {
		btnCancelar = new HTML();
		btnCancelar.setStyleName("DashWindow-btnCancelar");
		btnCancelar.setTitle("Parar");
		btnCancelar.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				cancelar();
			}
		}, ClickEvent.getType());
		FastClickUtil.enableFastClick(btnCancelar);
	}

	/**
	 * Only forwards to the registered callback, if any. The loading bar stays visible until
	 * removeLoadingBar is called.
	 */
	private void cancelar() {
		if (callbackCancelLoading != null) {
			callbackCancelLoading.doCallBack();
		}
	}

	public void dettach() {
		canDrag = true;
		Cookies.setCookie("IS_CHANGING_LAYOUT_PANEL", "true");
		// Setting dashwindow as the wrapper's widget takes it out of this panel, so this panel is
		// left empty while the popup shows it.
		SimplePanel spanel = new SimplePanel();
		spanel.setWidth("100%");
		spanel.setHeight("100%");
		spanel.setWidget(dashwindow);
		popupDesprender.getElement().getStyle().setZIndex(300);
		// Size is this panel's current size capped at 640x480. For example, a 900x300 panel gives
		// a 640x300 popup.
		popupDesprender.setWidth(Math.min(getOffsetWidth(), 640) + "px");
		popupDesprender.setHeight(Math.min(getOffsetHeight(), 480) + "px");
		popupDesprender.setWidget(spanel);
		popupDesprender.center();
		handlerDetach.removeHandler();
		btnDesprender.setStyleName("DashWindow-btnAttach");
		btnDesprender.setTitle("Anexar ao layout");
		handlerAttach = btnDesprender.addDomHandler(attachClickHandler, ClickEvent.getType());
		// Maximize is hidden while detached, and its cell shrinks to 1px so the bar does not keep
		// a gap.
		btnMaximizar.setVisible(false);
		topBar.setCellWidth(btnMaximizar, "1px");
	}

	/**
	 * Does no resizing itself; the registered maximizeHandler receives this window and must
	 * enlarge it.
	 */
	private void maximize() {
		Cookies.setCookie("IS_CHANGING_LAYOUT_PANEL", "true");
		maximized = true;
		updateButtons(maximized);
		if (maximizeHandler != null) {
			maximizeHandler.onSuccess(this);
		}
	}
	
	
	/**
	 * Does nothing on mobile. Only the maximizing branch swaps handlers and visibility; the other
	 * branch just resets style names, and restore handles the rest.
	 */
	public void updateButtons(boolean maximizing) {
		if (UserAgentUtils.isMobile()) {
			return;
		}
		if (maximizing) {
			if (handlerMaximizar != null) {
				handlerMaximizar.removeHandler();
				handlerMaximizar = null;
			}
			
			btnMaximizar.setStyleName("DashWindow-btnRestore");
			btnMaximizar.setTitle("Restaurar");
			
			// Clicks on the same button now call restore until restore swaps the handler back.
			handlerRestore = btnMaximizar.addDomHandler(restoreClickHandler, ClickEvent.getType());
			
			btnDesprender.setVisible(false);
			topBar.setCellWidth(btnDesprender, "1px");
			
			btnMaximizar.setVisible(true);
			topBar.setCellWidth(btnMaximizar, "25px");
			
			maximized = true;
			
		} else {
			btnMaximizar.setStyleName("DashWindow-btnMaximizar");
			btnDesprender.setStyleName("DashWindow-btnDetach");
		}
	}

	/**
	 * Passes the current maximized flag, so restoreHandler is notified only when the window was
	 * maximized, not when it was only detached.
	 */
	public void restore() {
		restore(maximized);
	}

	public void restore(boolean fireRestoreEvent) {
		Cookies.setCookie("IS_CHANGING_LAYOUT_PANEL", "true");
		// Resets the popup's stacking order before removing it, so a later dettach starts from a
		// fresh z-index.
		popupDesprender.getElement().getStyle().setZIndex(0);
		popupDesprender.removeFromParent();    
		// Re-registers the initial handlers only for whichever swap actually happened, so calling
		// restore twice does not add duplicate handlers.
		if (handlerRestore != null) {        
			handlerRestore.removeHandler();
			handlerMaximizar = btnMaximizar.addDomHandler(maximizeClickHandler, ClickEvent.getType());
			handlerRestore = null;        
		}        
		if (handlerAttach != null) {        
			handlerAttach.removeHandler();
			handlerDetach = btnDesprender.addDomHandler(detachClickHandler, ClickEvent.getType());
			handlerAttach = null;        
		}
		updateButtons(false);
		// Pulls dashwindow back out of the popup's wrapper panel.
		setWidget(dashwindow);
		canDrag = false;
		maximized = false;
		btnMaximizar.setVisible(true);
		btnDesprender.setVisible(true);
		topBar.setCellWidth(btnMaximizar, "25px");
		topBar.setCellWidth(btnDesprender, "25px");        
		btnDesprender.setTitle("Desprender do layout");
		btnMaximizar.setTitle("Maximizar");
		if (fireRestoreEvent) {        
			if (restoreHandler != null) {
				restoreHandler.onSuccess(this);
			}
		}
	}

	@Override
	public void add(Widget value) {
		container.add(value);
	}

	@Override
	public void setDashWindowTitle(String title) {
		this.title.setText(title);
		this.title.setTitle(title);
	}

	@Override
	public String getDashWindowTitle() {
		return title.getText();
	}

	@Override
	public void refresh() {
		for (int i = 0; i < container.getWidgetCount(); i++) {
			Widget child = container.getWidget(i);
			if (child instanceof IGadget) {
				((IGadget) child).refresh();
			}
		}
	}
	
	/**
	 * Returns the thumb box of the first IGadget child only, or null when the container has none.
	 */
	public Widget getThumbBox() {
		for (int i = 0; i < container.getWidgetCount(); i++) {
			Widget child = container.getWidget(i);
			if (child instanceof IGadget) {
				return ((IGadget) child).getThumbBox();
			}
		}
		return null;
	}

	@Override
	public Widget getWidget() {
		return dashwindow;
	}

	public void setMaximizeHandler(AsyncCallback<DashWindow> maximizeHandler) {
		this.maximizeHandler = maximizeHandler;
	}

	public void setRestoreHandler(AsyncCallback<DashWindow> restoreHandler) {
		this.restoreHandler = restoreHandler;
	}

	/**
	 * Attaches to the title element only, so clicks on the buttons do not reach the handler.
	 */
	public void addTopbarHandler(EventHandler handler, DomEvent.Type type) {
		title.addDomHandler(handler, type);
	}
	
	public void removeLoadingBar() {
		loadingBar.getElement().getStyle().setDisplay(Style.Display.NONE);
		btnCancelar.getElement().getStyle().setDisplay(Style.Display.NONE);
	}
		
	public void addLoadingBar() {
		loadingBar.getElement().getStyle().setDisplay(Style.Display.BLOCK);
		btnCancelar.getElement().getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	public void setCallbackCancelLoading(CallBackCancelLoading callBack) {
		this.callbackCancelLoading = callBack;
	} 
	
	/**
	 * Set through setCallbackCancelLoading and called when the stop button is clicked.
	 */
	public interface CallBackCancelLoading {
		public void doCallBack();
	}
	
}
