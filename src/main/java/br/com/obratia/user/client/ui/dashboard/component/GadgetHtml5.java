/*
 * Embeds an HTML5 gadget page in an iframe and reloads it with the dashboard's current parameters.
 * The constructor builds a base dispatch URL from the source element's attributes, or picks an
 * error page when they are missing. It then creates a hidden frame and a wait popup, and adds a
 * config button unless the error page or evoCard mode is in use. updateControls shows the wait
 * popup and loading bar, hides the frame, and points it at the base URL plus a Base64 params value
 * built from refreshData and args. The frame's load handler undoes those visibility changes.
 * printChart finds the frame by the id it was created with and prints it.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.io.UnsupportedEncodingException;

public class GadgetHtml5 extends GadgetComponent implements HasGadgetIcon {

    /**
     * The trailing question mark lets the query string be appended directly.
     */
    private static final String html5ComponentUrl = "html5component.mge?"; //$NON-NLS-1$

    /**
     * Loaded instead of the component when nuGadget or entryPoint is empty; comparisons against it
     * also suppress the config button and the parameter reload.
     */
    private static final String defaultPageError = "ErroHtml5Componente.html"; //$NON-NLS-1$

    private Document document;
    /**
     * The page-wide element with id loading-bar, or null when the page has none; every use checks
     * for null first.
     */
    private Element loadingBar;

    private DockLayoutPanel content;
    private NamedFrame formFrame;
    private PopupPanel waitMessage;

    /**
     * Argument definitions whose children are expected to carry id and type attributes, read in
     * buildArguments.
     */
    private com.google.gwt.xml.client.Element args = null;

    private String gadgetId;
    private String urlDispatch;
    /**
     * Creation time in milliseconds, combined with gadgetId to give the frame an id that
     * printChart rebuilds later.
     */
    private long frameID = System.currentTimeMillis();
    /**
     * Set only when the host page's query string has evoCard equal to true, ignoring case.
     */
    private boolean evoCard;

    public GadgetHtml5(com.google.gwt.xml.client.Element source, com.google.gwt.xml.client.Element args) {
        super(source);
        this.args = args;

        content = new DockLayoutPanel(Style.Unit.PX);
        content.setWidth("100%"); //$NON-NLS-1$
        content.setHeight("100%"); //$NON-NLS-1$

        gadgetId = source.getAttribute("id"); //$NON-NLS-1$
        final String nuGdg = source.getAttribute("nuGadget"); //$NON-NLS-1$
        final String entryPoint = source.getAttribute("entryPoint"); //$NON-NLS-1$
        // For example, nuGadget 5, entryPoint index.html, id g1 and user 3 give
        // entryPoint=index.html&nuGdg=5&gadGetID=g1&userID=3, which follows html5component.mge? in
        // the dispatch URL.
        String ulrParams = "entryPoint=" + entryPoint +
                "&nuGdg=" + nuGdg +
                "&gadGetID=" + gadgetId;
        // Without an application instance the user id is sent as 0.
        if (DefaultSankhyaApplication.get() != null) {
            ulrParams += "&userID=" + DefaultSankhyaApplication.get().getUserID();
        } else {
            ulrParams += "&userID=0";
        }

        if (StringUtils.isEmpty(nuGdg) || StringUtils.isEmpty(entryPoint)) {
            urlDispatch = defaultPageError;
        } else {
            urlDispatch = html5ComponentUrl + ulrParams;
        }

        if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard")))
            evoCard = true;

        // Iframe
        final String idFormFrame = "frm_" + frameID + gadgetId; //$NON-NLS-1$
        // The frame name and the DOM id are the same string: frameID 12345 and gadgetId 7 give
        // frm_123457, with no separator between the parts.
        formFrame = new NamedFrame(idFormFrame);
        formFrame.getElement().setId(idFormFrame);
        formFrame.setSize("100%", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
        // The frame starts hidden and only the load handler below shows it, so a page that is
        // still loading is not displayed.
        formFrame.setVisible(false);
        formFrame.setUrl(urlDispatch);
        formFrame.addLoadHandler(new LoadHandler() {
            @Override
            public void onLoad(LoadEvent event) {
                formFrame.setVisible(true);
                if ((loadingBar != null) && (loadingBar.getStyle() != null)) {
                    loadingBar.getStyle().setDisplay(Style.Display.NONE);
                }
                // waitMessage is assigned by initializeWaitMessage at the end of the constructor,
                // before the frame can fire its load event.
                waitMessage.hide();
            }

        });

        FlowPanel panelChart = new FlowPanel();
        panelChart.setSize("100%", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
        panelChart.add(formFrame);
        // The error page and evoCard mode get no config button.
        if (!(defaultPageError.equals(urlDispatch))) {
            if (!evoCard) {
                GadgetConfigButton btnOpt = new GadgetConfigButton(this, false, true, false);
                btnOpt.setHeight("24px");
                btnOpt.setWidth("40px");

                // Places the button 7 px from the right and the top of the panel.
                btnOpt.getElement().getStyle().setMarginRight(7, Style.Unit.PX);
                btnOpt.getElement().getStyle().setTop(7, Style.Unit.PX);

                panelChart.add(btnOpt);
            }
        }
        content.add(panelChart);

        initializeWaitMessage();
    }

    @Override
    public Widget getGadgetIcon() {
        return getGadgetIcon("html5");
    }

    @Override
    public void onResize() {

        // Reloads only while the frame is visible and the IS_CHANGING_LAYOUT_PANEL cookie holds
        // exactly true.
        if (formFrame.isVisible() && "true".equals(Cookies.getCookie("IS_CHANGING_LAYOUT_PANEL"))) {
            updateControls();
        }


    }


    @Override
    public void updateControls() {

        // The content panel is attached lazily on the first refresh.
        if (this.getWidget() == null) {
            this.setWidget(content);
        }
        // These steps are the reverse of the load handler: the popup and bar stay up and the frame
        // stays hidden until the new URL has loaded.
        waitMessage.show();
        // Show loading bars
        if ((loadingBar != null) && (loadingBar.getStyle() != null)) {
            loadingBar.getStyle().setDisplay(Style.Display.BLOCK);
        }
        formFrame.setVisible(false);
        StringBuffer parametersBuff = new StringBuffer();

        // Parameters come before arguments. For example, params a="1" b="2" and an argument X of
        // type integer resolved to 10 give a=1&b=2&X=10&X_TYPE=INTEGER.
        buildParameters(refreshData, parametersBuff);
        buildArguments(args, refreshData.getElementsByTagName("resolved-args"), parametersBuff);

        // The error page is never reloaded with parameters.
        if (!(defaultPageError.equals(urlDispatch))) {
            String finalUrl = urlDispatch;
            finalUrl += "&params=";

            try {
                // The parameter string is UTF-8 encoded and then Base64 encoded, so its & and =
                // signs stay inside the single params value.
                finalUrl += Base64.encode(parametersBuff.toString().getBytes("UTF-8")); //$NON-NLS-1$

                formFrame.setUrl(finalUrl);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    private void initializeWaitMessage() {
        document = Document.get();
        loadingBar = getLoadingBar(document.getDocumentElement());
        waitMessage = MessageUtils.waitMessage();
        // With a client width of 1000 and a popup 200 wide, x is 500 - 100 = 400; y is fixed at
        // 40.
        waitMessage.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                int x = (Window.getClientWidth() / 2) - (offsetWidth / 2);
                int y = 40;
                waitMessage.setPopupPosition(x, y);
            }
        });
        // Showing and then hiding fixes the position while keeping the popup out of sight until
        // updateControls shows it.
        waitMessage.hide();
        document.getBody().appendChild(waitMessage.getElement());
    }

    /**
     * Appends each attribute of the first params element under source as name=value, joined with
     * &; without a params element nothing is added.
     */
    private void buildParameters(com.google.gwt.xml.client.Element source, StringBuffer urlParametersBuff) {
        if (source.getElementsByTagName("params") != null && source.getElementsByTagName("params").getLength() > 0) {
            Node params = source.getElementsByTagName("params").item(0);
            NamedNodeMap namedNodeMap = params.getAttributes();
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node param = namedNodeMap.item(i);
                if ((urlParametersBuff.length() > 0)) {
                    urlParametersBuff.append("&"); //$NON-NLS-1$
                }
                urlParametersBuff.append(param.getNodeName()).append("=").append(param.getNodeValue()); //$NON-NLS-1$
            }
        }
    }

    /**
     * For each child of args, takes the first child of the first resolved-args element with the
     * same id and a non-empty child-node string as the value. It then appends id=value and
     * id_TYPE=upper-cased type. Without a match, StringBuffer writes the text null as the value.
     */
    private void buildArguments(com.google.gwt.xml.client.Element args,
                                NodeList resolvedArgs, StringBuffer urlParametersBuff) {
        if (args != null && args.getElementsByTagName("args") != null) {
            NodeList argsList = args.getChildNodes();
            for (int i = 0; i < argsList.getLength(); i++) {
                Node argItem = argsList.item(i);
                String argId = argItem.getAttributes().getNamedItem("id").getNodeValue();
                String argType = argItem.getAttributes().getNamedItem("type").getNodeValue();
                String argValue = null;

                if (resolvedArgs.getLength() > 0) {
                    NodeList listArgs = resolvedArgs.item(0).getChildNodes();
                    for (int j = 0; j < listArgs.getLength(); j++) {
                        Node arg = listArgs.item(j);
                        if (argId.equals(arg.getAttributes().getNamedItem("id").getNodeValue()) //$NON-NLS-1$
                                && !(arg.getChildNodes().toString().isEmpty())) {
                            argValue = arg.getChildNodes().toString();
                            break;
                        }
                    }
                }
                // Each entry starts with &, while buildParameters adds & only between entries.
                urlParametersBuff.append("&").append(argId).append("=").append(argValue); //$NON-NLS-1$
                urlParametersBuff.append("&").append(argId + "_TYPE").append("=").append(argType.toUpperCase()); //$NON-NLS-1$
            }
        }
    }


    @Override
    public void printChart() {

        // Rebuilds the same frm_ id that the constructor gave the frame.
        Element element = DOM.getElementById("frm_" + frameID + gadgetId);

        printFrame(element);

    }

    /**
     * Tries the frame window's print first, then the print command on its document, then the
     * document's parent window.
     */
    public native void printFrame(Element frame) /*-{

        if (frame && frame.contentWindow) {
            var el = frame.contentWindow;
            el.focus();
            el.print();
        } else
            if (frame && (frame.contentDocument.execCommand
                    ? frame.contentDocument.execCommand('print', false, null) : false)) {
                // already printed
                return;
            } else
                if (frame.contentDocument && frame.contentDocument.parentWindow) {
                    var el = frame.contentDocument.parentWindow;
                    el.focus();
                    el.print();
                }
    }-*/;

    /**
     * When root belongs to a document, looks up loading-bar by id there; otherwise it searches
     * element children depth-first and returns the first match, or null.
     */
    private native com.google.gwt.user.client.Element getLoadingBar(
            Element root) /*-{
		if (root.ownerDocument) {
			return root.ownerDocument
					.getElementById('loading-bar');
		} else {
			for ( var i = 0, len = root.childNodes.length; i < len; ++i) {
				node = root.childNodes[i];
				if (node.id === 'loading-bar')
					return node;
				if (node.nodeType == 1) {
					node = this.@br.com.obratia.user.client.ui.dashboard.component.GadgetHtml5::getLoadingBar(Lcom/google/gwt/dom/client/Element;)(node);
					if (node)
						return node;
				}
			}
		}
		return null;
	}-*/;

}
