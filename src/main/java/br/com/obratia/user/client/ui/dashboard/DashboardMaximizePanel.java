/*
 * Popup that shows one dashboard window at a time at nearly full screen, with a footer strip of
 * thumbnail boxes and previous/next buttons for switching between windows. show(DashWindow) puts
 * the window's widget in a panel of a view stack and marks its box as selected. On the first call
 * it also opens the popup, and hide() drops those panels and ends the maximized state. Boxes are
 * built in the order of the window list, so a box's index in the strip is also its window's index
 * in that list, and the nav buttons rely on this. Sizing follows the browser window and, on
 * desktop, an optional left margin.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.user.client.ui.ScrollBox;
import br.com.obratia.user.client.ui.ViewStack;
import br.com.obratia.user.client.ui.dashboard.component.DashWindow;
import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardMaximizePanel extends SimplePopup {

    /**
     * True between the first show(DashWindow) and hide(); it decides whether show opens the popup
     * or only switches windows.
     */
    private boolean isMaximized;
    private DockLayoutPanel container;
    private List<DashWindow> dashWindowList;
    /**
     * Footer box for each window, used to highlight the selected box and to swap in thumbnails
     * that arrive late.
     */
    private Map<DashWindow, HorizontalPanel> boxList;
    private Widget selectedBox;
    private ViewStack stackWindows;
    /**
     * Cached stack panel per window; filled up front on mobile, lazily by show otherwise, and
     * emptied by hide.
     */
    private Map<DashWindow, SimplePanel> panelsList;
    private DashWindow selectedDashWindow;
    private ScrollBox scroller;
    private HorizontalPanel boxesPanel;
    private Button btnNavPrevious;
    private Button btnNavNext;
    /**
     * Windows whose thumbnail was missing when the strip was built and which still show the
     * default icon.
     */
    private List<DashWindow> unloadThumbBox;
    private SimplePanel selectedPanel;
    /**
     * Left margin in pixels for the desktop layout; null selects the fixed layout with a 30px
     * margin.
     */
    private Integer marginLeft;

    public DashboardMaximizePanel(List<DashWindow> gadgetsList) {
        super();
        getElement().getStyle().setPadding(0, Style.Unit.PX);
        getElement().getStyle().setBorderWidth(0, Style.Unit.PX);
        // Non-modal, with no glass and no auto-hide, so the popup stays open until hide() is
        // called.
        setGlassEnabled(false);
        setAnimationEnabled(false);
        setModal(false);
        setAutoHideEnabled(false);
        setAutoHideOnHistoryEventsEnabled(false);

        dashWindowList = gadgetsList;
        unloadThumbBox = new ArrayList<DashWindow>();
        boxList = new HashMap<DashWindow, HorizontalPanel>();
        panelsList = new HashMap<DashWindow, SimplePanel>();
        stackWindows = new ViewStack(true);
        stackWindows.setWidth("100%");
        stackWindows.setHeight("100%");
        stackWindows.setAnimationEnabled(false);
        boxesPanel = new HorizontalPanel();
        boxesPanel.setHeight("100%");

        // Mobile builds a stack panel for every window here; desktop creates them on demand in
        // show.
        if (UserAgentUtils.isMobile()) {
            createContent();
        }

        createBoxPanel();

        scroller = new ScrollBox();
        scroller.getElement().getStyle().setProperty("borderRight", "1px solid #CCC");
        scroller.setWidth("100%");
        scroller.setHeight("100%");
        scroller.setWidget(boxesPanel);

        btnNavPrevious = GWT.<Button> create(Button.class);
        btnNavPrevious.setTitle("Gadget Anterior");
        btnNavPrevious.setWidth("40px");
        btnNavPrevious.setHeight("40px");
        btnNavPrevious.setStyleName("navPrevious");
        btnNavPrevious.getElement().getStyle().setProperty("border", "0px");
        btnNavPrevious.getElement().getStyle().setProperty("borderRight", "1px solid #CCC");
        btnNavPrevious.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Box index equals list index, and updateNavButtons disables this button on the
                // first window, so index - 1 stays at least 0.
                int index = boxesPanel.getWidgetIndex(selectedBox);
                show(dashWindowList.get(index - 1));
            }
        });

        btnNavNext = GWT.<Button> create(Button.class);
        btnNavNext.setTitle("Pr\u00f3ximo Gadget");
        btnNavNext.setWidth("40px");
        btnNavNext.setHeight("40px");
        btnNavNext.setStyleName("navNext");
        btnNavNext.getElement().getStyle().setProperty("border", "0px");
        btnNavNext.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Mirror of the previous button; updateNavButtons disables it on the last window.
                int index = boxesPanel.getWidgetIndex(selectedBox);
                show(dashWindowList.get(index + 1));
            }
        });

        // footer
        HorizontalPanel hPanel = new HorizontalPanel();
        hPanel.getElement().getStyle().setTableLayout(Style.TableLayout.FIXED);
        hPanel.getElement().getStyle().setProperty("border", "1px solid #CCC");
        hPanel.getElement().getStyle().setProperty("borderTop", "0px");
        hPanel.setWidth("100%");
        hPanel.setHeight("100%");
        hPanel.add(btnNavPrevious);
        hPanel.add(scroller);
        hPanel.add(btnNavNext);
        hPanel.setCellWidth(btnNavPrevious, "40px");
        hPanel.setCellWidth(btnNavNext, "40px");

        container = new DockLayoutPanel(Style.Unit.PX);
        // 41px fits the 40px buttons and boxes plus the footer's 1px bottom border.
        container.addSouth(hPanel, 41);
        container.add(stackWindows);
        // Resizes the popup on every browser resize, whether or not it is showing.
        Window.addResizeHandler(new ResizeHandler() {

            @Override
            public void onResize(ResizeEvent event) {
                updatePanelSize();
            }

        });
        setWidget(container);

    }

    /**
     * Wraps each window's widget in a full-size panel and adds it to the stack in list order.
     */
    private void createContent() {
        for (DashWindow dashWindow : dashWindowList) {
            SimplePanel dashPanel = new SimplePanel();
            dashPanel.setWidth("100%");
            dashPanel.setHeight("100%");
            dashPanel.setWidget(dashWindow.getWidget());
            panelsList.put(dashWindow, dashPanel);
            stackWindows.add(dashPanel);
        }
    }

    /**
     * Builds one clickable box per window, made of a thumbnail and a title, appended in list order
     * so box and window indexes match.
     */
    private void createBoxPanel() {
        for (final DashWindow dashWindow : dashWindowList) {
            Widget thumbBox = dashWindow.getThumbBox();
            // A window with no thumbnail yet gets the default gadget icon and is queued for
            // loadThumbBoxes.
            if (StringUtils.isNull(thumbBox)) {
                thumbBox = new Image(CleanThemeResource.INSTANCE.iconDefaultGadget());
                thumbBox.getElement().getStyle().setProperty("backgroundPosition", "center");
                unloadThumbBox.add(dashWindow);
            }

            thumbBox.setHeight("40px");
            thumbBox.setWidth("40px");

            HorizontalPanel hPanel = new HorizontalPanel();
            hPanel.setStyleName("DashboardMaximizePanel-boxPanel");
            hPanel.add(thumbBox);
            hPanel.setCellWidth(thumbBox, "40px");

            HTML title = new HTML(dashWindow.getDashWindowTitle());
            title.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
            title.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
            title.getElement().getStyle().setMarginRight(10, Style.Unit.PX);
            title.getElement().getStyle().setProperty("minWidth", "100px");
            hPanel.add(title);
            hPanel.setCellWidth(title, "100%");
            hPanel.setCellVerticalAlignment(title, HasVerticalAlignment.ALIGN_MIDDLE);
            hPanel.setTitle(dashWindow.getDashWindowTitle());
            hPanel.addDomHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    show(dashWindow);
                }
            }, ClickEvent.getType());

            FastClickUtil.enableFastClick(hPanel);

            boxList.put(dashWindow, hPanel);
            boxesPanel.add(hPanel);
        }

        // After 200ms, scrolls the selected box into view, falling back to the first window's box
        // when nothing has been selected yet.
        Timer t = new Timer() {
            @Override
            public void run() {
                if (StringUtils.isNull(selectedBox)) {
                    selectedBox = boxList.get(dashWindowList.get(0));
                }
                if (StringUtils.isNotNull(selectedBox)) {
                    selectedBox.getElement().scrollIntoView();
                }
            }
        };
        t.schedule(200);
    }

    public void updateNavButtons() {
        // Example with three windows: index 0 disables only previous, and index 2 disables only
        // next. A window not in the list gives -1, which disables previous only.
        int index = dashWindowList.indexOf(selectedDashWindow);
        btnNavPrevious.setEnabled(index > 0);
        btnNavNext.setEnabled(index + 1 < dashWindowList.size());
    }

    public void show(DashWindow dashWindow) {
        // Picking the window already shown does nothing; before the popup is open, the same window
        // still goes through the full path.
        if (isMaximized && dashWindow.equals(selectedDashWindow)) {
            return;
        }

        // A cached panel is reused, but the window's widget is set into it again on each show.
        if (panelsList.containsKey(dashWindow)) {
            selectedPanel = panelsList.get(dashWindow);
            selectedPanel.setWidget(dashWindow.getWidget());
            stackWindows.setSelected(selectedPanel);
        } else {
            selectedPanel = new SimplePanel();
            selectedPanel.setWidth("100%");
            selectedPanel.setHeight("100%");
            selectedPanel.setWidget(dashWindow.getWidget());
            panelsList.put(dashWindow, selectedPanel);
            stackWindows.add(selectedPanel);
            stackWindows.setSelected(selectedPanel);
        }
        
        // The old box loses its highlight, and on desktop the window being left is restored before
        // selectedDashWindow is overwritten below.
        if (StringUtils.isNotNull(selectedBox)) {
            selectedBox.removeStyleDependentName("selected");
            if (!UserAgentUtils.isMobile() && isMaximized) {
                selectedDashWindow.restore(false);
            }
        }

        selectedDashWindow = dashWindow;

        selectedBox = boxList.get(dashWindow);
        selectedBox.addStyleDependentName("selected");

        // The first show opens the popup and sizes it before setting the flag; later calls only
        // refresh the new window's buttons.
        if (!isMaximized) {
            show();
            updatePanelSize();
            isMaximized = true;
            scroller.displayShowMoreShadow();
        } else {
            selectedDashWindow.updateButtons(true);
        }

        selectedBox.getElement().scrollIntoView();

        updateNavButtons();

    }

    private void updatePanelSize() {

        // Mobile fills the viewport; desktop subtracts margins from the browser's client size.
        if (UserAgentUtils.isMobile()) {
            container.setWidth("100%");
            container.setHeight("100%");
        } else {//fullscreen
            getElement().getStyle().setMarginTop(5, Style.Unit.PX);
            if (marginLeft == null) {
                // Example: a 1280x800 client area gives a 1240x790 container, placed 30px from the
                // left and 5px from the top.
                container.setPixelSize(Window.getClientWidth() - 40, Window.getClientHeight() - 10);
                getElement().getStyle().setMarginLeft(30, Style.Unit.PX);
            } else {
                // With marginLeft 50 on 1280x800, width is 1280 - 100 = 1180. The size is applied
                // again in a zero-delay timer, which runs after the current event, and only then
                // is the left margin set.
                container.setPixelSize(Window.getClientWidth() - (marginLeft * 2), Window.getClientHeight() - 10);
                Timer t = new Timer() {
                    @Override
                    public void run() {
                        container.setPixelSize(Window.getClientWidth() - (marginLeft * 2), Window.getClientHeight() - 10);
                        getElement().getStyle().setMarginLeft(marginLeft, Style.Unit.PX);
                    }
                };
                t.schedule(0);
            }
        }
    }

    public void loadThumbBoxes() {
        // Matches are collected here and removed after the loop, since removing from
        // unloadThumbBox while iterating it would throw ConcurrentModificationException.
        ArrayList<DashWindow> dashToRemove = new ArrayList<DashWindow>();
        for (DashWindow dash : unloadThumbBox) {
            Widget thumbBox = dash.getThumbBox();
            if (StringUtils.isNotNull(thumbBox)) {
                thumbBox.setWidth("40px");
                thumbBox.setHeight("40px");
                HorizontalPanel hPanel = boxList.get(dash);
                // Slot 0 of the box holds the placeholder icon; the title stays in slot 1.
                hPanel.remove(0);
                hPanel.insert(thumbBox, 0);
                dashToRemove.add(dash);
            }
        }
        for (DashWindow dash : dashToRemove) {
            unloadThumbBox.remove(dash);
        }
    }

    public void updateZIndex(Boolean hasAg_grid) {
        // Only a true value raises the z-index; false leaves the current one in place.
        if(hasAg_grid)  {
            getElement().getStyle().setZIndex(300);
        }
    }

    @Override
    public void hide() {
        // Dropping the cached panels and the stack makes the next show rebuild them, and clearing
        // isMaximized makes it open the popup again.
        panelsList.clear();
        stackWindows.clear();
        isMaximized = false;
        selectedDashWindow.restore(false);
        super.hide();
    }

    /** SetMarginLeft de acordo com o gadget **/
    public void setMarginLeft(Integer marginLeft) {
        // Read only by updatePanelSize, so a new value takes effect on its next call, from an
        // opening show or a browser resize.
        this.marginLeft = marginLeft;
    }


}
