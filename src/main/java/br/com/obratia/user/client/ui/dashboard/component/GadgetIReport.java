/*
 * Embeds a report gadget in an iframe and, on request, renders the same report to a file through
 * two service calls. The constructor builds a dispatch URL from the report code and gadget
 * attributes, or falls back to an error page. updateControls hides the frame, shows the wait popup
 * and loading bar, and reloads the frame with Base64-encoded parameters; the frame's load handler
 * restores the display. printChart first fetches the report's parameter definitions. printReport
 * then sends the current values, typed by those definitions, and opens the returned file key in a
 * new window or, on mobile, in a modal popup frame.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.GadgetConfigButton;
import br.com.obratia.user.client.ui.dashboard.HasGadgetIcon;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class GadgetIReport extends GadgetComponent implements HasGadgetIcon {
    /**
     * A single proxy, shared by all instances, serves both calls made by printChart and
     * printReport.
     */
    private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);

    private static final String ireportComponentUrl = "ireportcomponent.mge?"; //$NON-NLS-1$

    /**
     * Loaded instead of the report when nuGadget or report is empty.
     */
    private static final String defaultPageError = "ErroIReportComponente.html"; //$NON-NLS-1$

    private Document document;
    private Element loadingBar;

    private DockLayoutPanel content;
    private Frame iframe;
    /**
     * popup and iframe are created together on the first mobile showPopup call and reused after
     * that.
     */
    private TitlePopup popup;
    /**
     * Hidden by removePopUpInformativo when the mobile popup closes, and only when it is non-null.
     */
    private PopupPanel popupWaitMessage;
    private PopupPanel waitMessage;

    private NamedFrame formFrame;

    private com.google.gwt.xml.client.Element args = null;

    private long frameID = System.currentTimeMillis();
    private String gadgetId;
    /**
     * Read from the report attribute; it goes into the dispatch URL as report and is sent as nuRfe
     * in both service calls.
     */
    private String codReport;
    private String urlDispatch;
    private boolean evoCard;

    public GadgetIReport(com.google.gwt.xml.client.Element source, com.google.gwt.xml.client.Element args) {
        super(source);
        this.args = args;

        content = new DockLayoutPanel(Style.Unit.PX);
        content.setWidth("100%"); //$NON-NLS-1$
        content.setHeight("100%"); //$NON-NLS-1$

        gadgetId = source.getAttribute("id"); //$NON-NLS-1$
        codReport = source.getAttribute("report"); //$NON-NLS-1$
        final String nuGdg = source.getAttribute("nuGadget"); //$NON-NLS-1$
        final String ignorePagination = source.getAttribute("ignorePagination"); //$NON-NLS-1$

        // For example, report 12, nuGadget 5 and id g1 give report=12&nuGdg=5&gadGetID=g1. The
        // next steps add &ignorePagination=true when that attribute is true (ignoring case), then
        // the user id, which is 0 without an application instance.
        String ulrParams = "report=" + codReport + "&nuGdg=" + nuGdg + "&gadGetID=" + gadgetId;
        if (ignorePagination != null && "true".equalsIgnoreCase(ignorePagination)) {
            ulrParams += "&ignorePagination=true";
        }
        if (DefaultSankhyaApplication.get() != null) {
            ulrParams += "&userID=" + DefaultSankhyaApplication.get().getUserID();
        } else {
            ulrParams += "&userID=0";
        }
        if ("true".equalsIgnoreCase(Window.Location.getParameter("evoCard")))
            evoCard = true;

        // Both the gadget number and the report code are required; if either is empty, the error
        // page is used.
        if (StringUtils.isEmpty(nuGdg) || StringUtils.isEmpty(codReport)) {
            urlDispatch = defaultPageError;
        } else {
            this.urlDispatch = ireportComponentUrl + ulrParams;
        }

        // Iframe
        final String idFormFrame = "frm_" + frameID + gadgetId; //$NON-NLS-1$
        // The frame name and the DOM id are the same string: frm_, then the creation time, then
        // gadgetId.
        formFrame = new NamedFrame(idFormFrame);
        formFrame.getElement().setId(idFormFrame);
        formFrame.setSize("100%", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
        // Kept hidden until the load handler below runs, so a partly loaded report is not
        // displayed.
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
                // before any load event can fire.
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
                btnOpt.getElement().getStyle().setMarginRight(7, Style.Unit.PX);
                btnOpt.getElement().getStyle().setTop(7, Style.Unit.PX);
                btnOpt.setSize("40px", "24px");
                panelChart.add(btnOpt);
            }
        }
        content.add(panelChart);

        initializeWaitMessage();
    }

    @Override
    public Widget getGadgetIcon() {
        return getGadgetIcon("ireport");
    }

    @Override
    public void onResize() {
        // A resize reloads a visible frame from the base URL with onlyDispatch=true and no params
        // value. The frame stays hidden until its load handler shows it again.
        if (formFrame.isVisible()) {
            formFrame.setVisible(false);
            if (!(defaultPageError.equals(urlDispatch))) {
                formFrame.setUrl(urlDispatch + "&onlyDispatch=true");
            }
        }
    }

    private void initializeWaitMessage() {
        document = Document.get();
        loadingBar = getLoadingBar(document.getDocumentElement());
        waitMessage = MessageUtils.waitMessage();
        waitMessage.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                int x = (Window.getClientWidth() / 2) - (offsetWidth / 2);
                // With a client width of 1000 and a popup 200 wide, x is 400; y is fixed at 40.
                int y = 40;
                waitMessage.setPopupPosition(x, y);
            }
        });
        // The position is fixed here, and the popup stays hidden until updateControls shows it.
        waitMessage.hide();
        document.getBody().appendChild(waitMessage.getElement());
    }

    @Override
    public void updateControls() {

        // The content panel is attached lazily on the first refresh.
        if (this.getWidget() == null) {
            this.setWidget(content);
        }
        // The popup, the visible loading bar and the hidden frame are all undone by the load
        // handler once the new URL loads.
        waitMessage.show();

        // Show loading bars
        if ((loadingBar != null) && (loadingBar.getStyle() != null)) {
            loadingBar.getStyle().setDisplay(Style.Display.BLOCK);
        }

        formFrame.setVisible(false);
        StringBuffer parametersBuff = new StringBuffer();

        // Parameters come before arguments. For example, params a="1" b="2" and argument X of type
        // integer resolved to 10 give a=1&b=2&X=10&X_TYPE=INTEGER.
        buildParameters(refreshData, parametersBuff);
        buildArguments(args, refreshData.getElementsByTagName("resolved-args"), parametersBuff);
        if (!(defaultPageError.equals(urlDispatch))) {
            String finalUrl = urlDispatch;
            finalUrl += "&params=";

            try {
                // UTF-8 and then Base64 encoding keeps the inner & and = signs inside the single
                // params value.
                finalUrl += Base64.encode(parametersBuff.toString().getBytes("UTF-8")); //$NON-NLS-1$
                formFrame.setUrl(finalUrl);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Appends each attribute of the first params element of source as name=value, with & only
     * between entries.
     */
    private void buildParameters(com.google.gwt.xml.client.Element source, StringBuffer urlParametersBuff) {
        if (source.getElementsByTagName("params").getLength() > 0) {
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
     * Each child of args needs id and type attributes. Its value is the child-node string of the
     * first child of the first resolved-args element that has the same id and a non-empty string.
     */
    private void buildArguments(com.google.gwt.xml.client.Element args, NodeList resolvedArgs, StringBuffer urlParametersBuff) {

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
                // Each entry starts with &. An argument with no match is written with the text
                // null as its value.
                urlParametersBuff.append("&").append(argId).append("=").append(argValue); //$NON-NLS-1$
                urlParametersBuff.append("&").append(argId + "_TYPE").append("=").append(argType.toUpperCase()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Starts printing by asking the service for the report's parameter definitions; printReport
     * continues only after a successful response.
     */
    @Override
    public void printChart() {

        com.google.gwt.xml.client.Document doc = XMLParser.createDocument();

        com.google.gwt.xml.client.Element serviceRequest = doc.createElement("relatorio");
        serviceRequest.setAttribute("nuRfe", codReport);

        // The response's first child must list one element per parameter, each with a nome
        // attribute. Definitions are keyed by that name, so a later duplicate replaces an earlier
        // one.
        serviceProxy.call("mge@VisualizadorRelatorios.requisitarParametros", serviceRequest,
                new XMLCallback() {
                    @Override
                    public void onResult(com.google.gwt.xml.client.Element response) {
                        Map<String, NamedNodeMap> reportTypes = new HashMap<String, NamedNodeMap>();

                        NodeList types = response.getFirstChild().getChildNodes();
                        for (int i = 0; i < types.getLength(); i++) {
                            NamedNodeMap type = types.item(i).getAttributes();
                            String typeName = type.getNamedItem("nome").getNodeValue();
                            reportTypes.put(typeName, type);
                        }

                        printReport(reportTypes);
                    }

                    @Override
                    public boolean onError(ServiceProxyException e) {
                        // Shows the service error, and printReport is not called.
                        MessageUtils.showError(e.getMessage());
                        return false;
                    }
                });

    }

    /**
     * Builds a relatorio request whose parametros element holds one parametro for each attribute
     * of the first params element in refreshData that has a matching definition. Attributes
     * without a definition are left out.
     */
    private void printReport(Map<String, NamedNodeMap> reportTypes) {
        com.google.gwt.xml.client.Document doc = XMLParser.createDocument();

        com.google.gwt.xml.client.Element serviceRequest = doc.createElement("relatorio");
        serviceRequest.setAttribute("nuRfe", codReport);

        com.google.gwt.xml.client.Element serviceParams = doc.createElement("parametros");
        if (refreshData.getElementsByTagName("params").getLength() > 0) {
            Node params = refreshData.getElementsByTagName("params").item(0);
            NamedNodeMap namedNodeMap = params.getAttributes();
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node param = namedNodeMap.item(i);
                String nome = param.getNodeName();
                if (reportTypes.containsKey(nome)) {
                    com.google.gwt.xml.client.Element serviceParam = doc.createElement("parametro");
                    NamedNodeMap type = reportTypes.get(nome);
                    String classe = type.getNamedItem("classe").getNodeValue();
                    String valor = param.getNodeValue();
                    // Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d
                    // hh:mm:ss[.f...] and throws IllegalArgumentException otherwise. The parsed
                    // value is resent as dd/MM/yyyy HH:mm:ss.
                    if ("java.sql.Timestamp".equalsIgnoreCase(classe)) {
                        DateTimeFormat ddMMyyyyHHmmss = DateTimeFormat.getFormat("dd/MM/yyyy HH:mm:ss");
                        valor = ddMMyyyyHHmmss.format(Timestamp.valueOf(valor));
                    }

                    serviceParam.setAttribute("nome", nome);
                    serviceParam.setAttribute("classe", classe);
                    serviceParam.setAttribute("valor", valor);
                    // requerido and pesquisa are read without a null check, so each definition
                    // must carry both; instancia falls back to an empty string.
                    serviceParam.setAttribute("requerido", type.getNamedItem("requerido").getNodeValue());
                    serviceParam.setAttribute("pesquisa", type.getNamedItem("pesquisa").getNodeValue());
                    serviceParam.setAttribute("instancia",
                            (type.getNamedItem("instancia") != null
                                    ? type.getNamedItem("instancia").getNodeValue() : ""));

                    serviceParams.appendChild(serviceParam);

                }
            }
        }

        // The parametros element is attached even when empty, for example when refreshData has no
        // params element.
        serviceRequest.appendChild(serviceParams);

        serviceProxy.call("mge@VisualizadorRelatorios.visualizarRelatorio", serviceRequest,
                new XMLCallback() {
                    @Override
                    public void onResult(com.google.gwt.xml.client.Element response) {
                        // The file key is the valor attribute of the response's first child. An
                        // empty key shows an error instead of opening anything.
                        String chave =
                                ((com.google.gwt.xml.client.Element) (response.getFirstChild()))
                                        .getAttribute("valor").toString();
                        if (StringUtils.isEmpty(chave)) {
                            MessageUtils
                                    .showError("Houve um erro na impressão do componente. Verifique as configurações na tela de Relatórios Formatados.");
                        } else {
                            // The key is appended to the viewer path, which is opened through
                            // showPopup.
                            showPopup("Dashboard", "/mge/visualizadorArquivos.mge?chaveArquivo=" + chave);
                        }
                    }

                    @Override
                    public boolean onError(ServiceProxyException e) {
                        // Returns false without showing a message, unlike the handler in
                        // printChart.
                        return false;
                    }
                });

    }

    /**
     * On desktop, opens a new browser window; on mobile, loads the URL into a single reused modal
     * popup frame.
     */
    private void showPopup(String title, String url) {
        if (!UserAgentUtils.isMobile()) {
            openNewWindow(title, url);
        } else {
            // Creation and both handlers happen only once, so repeated prints do not register more
            // resize handlers.
            if (this.iframe == null) {
                this.iframe = new Frame();
                this.popup = new TitlePopup();
                this.popup.setWidget(iframe);
                this.popup.setAutoHideEnabled(false);
                this.popup.setGlassEnabled(true);
                this.popup.setModal(true);
                this.popup.addCloseHandler(new CloseHandler<PopupPanel>() {
                    @Override
                    public void onClose(CloseEvent<PopupPanel> event) {
                        removePopUpInformativo();
                    }
                });

                // Keeps the frame 100 px smaller than the window in each direction.
                Window.addResizeHandler(new ResizeHandler() {
                    @Override
                    public void onResize(ResizeEvent event) {
                        iframe.setWidth((event.getWidth() - 100) + "px");
                        iframe.setHeight((event.getHeight() - 100) + "px");
                    }
                });
            }

            // A client area of 800 by 600 gives a 700 by 500 frame.
            this.iframe.setWidth((Window.getClientWidth() - 100) + "px");
            this.iframe.setHeight((Window.getClientHeight() - 100) + "px");
            this.iframe.setUrl(url);

            this.popup.setTitle(title);
            this.popup.center();
        }
    }

    private void openNewWindow(String title, String url) {
        // A client area of 1280 by 720 gives width=1230px,height=670px, placed at top 10 and left
        // 10, with scrollbars, resizing and browser bars turned off.
        int width = Window.getClientWidth() - 50;
        int height = Window.getClientHeight() - 50;
        StringBuffer sb = new StringBuffer();
        sb.append("width=").append(width).append("px,");
        sb.append("height=").append(height).append("px,");
        sb.append("top=10,left=10,scrollbars=no,resizable=no,toolbar=no,status=no," +
                "menubar=no");

        Window.open(url, "_blank", sb.toString());
    }

    /**
     * Called from the mobile popup's close handler.
     */
    public void removePopUpInformativo() {
        if (popupWaitMessage != null) {
            popupWaitMessage.hide();
        }
    }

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
					node = this.@br.com.obratia.user.client.ui.dashboard.component.GadgetIReport::getLoadingBar(Lcom/google/gwt/dom/client/Element;)(node);
					if (node)
						return node;
				}
			}
		}
		return null;
	}-*/;
}
