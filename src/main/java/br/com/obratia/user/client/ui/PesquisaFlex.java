/*
 * A lookup field for a code and its description. The user types a code, or picks one from a search
 * page shown in an iframe popup, and the description is fetched from the server and shown
 * read-only. On blur or setValue, the code is sent to the Pesquisa.getEntityDescriptionValue
 * service as an XML request built from the field name, any fixed keys and the environment
 * criteria. The search page calls back through window-level JavaScript functions that
 * registerCallBackFlex installs, and these reach mostrarResultado and closePopUp. The popup
 * reference is static, so all instances share it, and the global close function points at
 * whichever instance registered last.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.popup.SimplePopup;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.URL;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Text;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PesquisaFlex extends SimplePanel implements HasValue<String> {
    private static  XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);
    private static PesquisaFlexUiBinder uiBinder = GWT.create(PesquisaFlexUiBinder.class);
    
    /**
     * Static: holds the popup most recently opened by any instance. closePopUp hides whatever this
     * points to.
     */
    private static PopupPanel popUpPesquisaFlex = null;
   
    private String fieldName = "";
    /**
     * This instance's key in window.mostrarResultadoFlex. The UID suffix keeps apart two fields
     * that share a field name.
     */
    private String idPesquisa = "";
    private String entityName = "";
    private String title = "";
	private ClosePopUpHandler closePopUpHandler = null;
	private DescriptionChangedHandler descriptionChangedHandler = null;
	private EnvironmentCriteria environmentCriteria = null;
	private ClickHandler searchImgClickHandler = null;
	/**
	 * Kept so that setEnabled can remove the search click handler and add it back.
	 */
	private HandlerRegistration searchImgHandlerRegistration = null;
    
    @UiField TextBox txtCodCampo;
    @UiField Image searchImg;
 	@UiField TextBox txtDescricao;
    private boolean showDescriptionField=true;
 	/**
 	 * Fixed key criteria, name to value, sent with every description lookup.
 	 */
 	private HashMap<String, String> pksEstaticas = null;

    interface PesquisaFlexUiBinder extends UiBinder<Widget, PesquisaFlex> {
    }

    public PesquisaFlex(String fieldName, String entityName, String title) {

        this.fieldName = fieldName;
        this.entityName = entityName;
        this.title = title;
        idPesquisa = fieldName + StringUtils.generateUID();

        add(uiBinder.createAndBindUi(this));

        // Registering while the widget is built means the result function keyed by idPesquisa
        // exists before any popup opens.
        registerCallBackFlex(this, idPesquisa);
        
        
		txtCodCampo.addBlurHandler(new BlurHandler() {

			@Override
			public void onBlur(BlurEvent event) {
				updateDescription();
			}
        });
        
		txtCodCampo.getElement().getStyle().setProperty("textAlign", "right");
		txtDescricao.setReadOnly(true);
		txtDescricao.getElement().setAttribute("disabled", "disabled");
        txtCodCampo.setStylePrimaryName("PesquisaFlex-TextInput");
        txtDescricao.setStylePrimaryName("PesquisaFlex-TextInput");
        
        searchImg.setResource(CleanThemeResource.INSTANCE.searchIcon());
        searchImg.setTitle("Pesquisar");
        searchImg.setStyleName("PesquisaFlex-searchImg");
        searchImgClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				criarPopUpPesquisa();
			}
		};
        searchImgHandlerRegistration = searchImg.addClickHandler(searchImgClickHandler);
        FastClickUtil.enableFastClick(searchImg);
    }

    
    private void updateDescription() {
		updateDescription(true);
	}

    /**
     * There are three cases. An empty code clears the description and notifies at once. The code
     * "0" shows an error and returns, leaving both fields as they are. Any other code starts an
     * asynchronous lookup whose reply sets the description. fireEvents only decides whether
     * DescriptionChangedHandler is called.
     */
    private void updateDescription(final boolean fireEvents) {
		if (!txtCodCampo.getText().isEmpty()) {
			if(txtCodCampo.getText().equals("0")) {
				MessageUtils.showError(entityName + " não existe: PK[0]");
				return;
			}
			
			Document doc = XMLParser.createDocument();
			// Example: fieldName "CODPROD", entityName "Produto", code 42 and no extras give
			// <instancia nome="Produto" showFinderError="true"><criterio nome="CODPROD"
			// valor="42"/></instancia>.
			Element paramElem = doc.createElement("instancia");
			paramElem.setAttribute("nome", entityName);// Pesquisa.getEntityDescriptionValue
			paramElem.setAttribute("showFinderError", "true");
		
			Element criterioElem = doc.createElement("criterio");
			criterioElem.setAttribute("nome", fieldName);
			criterioElem.setAttribute("valor", txtCodCampo.getText());
			paramElem.appendChild(criterioElem);

			// One more criterio is added for each fixed key, in the HashMap's iteration order,
			// which is unspecified.
			if(pksEstaticas != null){
				for (Iterator<Map.Entry<String, String>> pksIterator = pksEstaticas.entrySet().iterator(); pksIterator.hasNext();) {
					Map.Entry<String, String> entry = pksIterator.next();
					
					criterioElem = doc.createElement("criterio");
					criterioElem.setAttribute("nome", entry.getKey());
					criterioElem.setAttribute("valor", entry.getValue());
					paramElem.appendChild(criterioElem);
				}
			}
			
			if (this.environmentCriteria != null) {
				for (String criteria : this.environmentCriteria.getCriterias()) {
					// Each non-empty criterion becomes a criterioLiteral whose expressao holds the
					// criterion text.
					if (!"".equals(criteria)) {
						paramElem.appendChild(buildCriterioLiteralElem(criteria));
					}
				}
			}
			serviceProxy.call("Pesquisa.getEntityDescriptionValue", paramElem, new XMLCallback() {

				@Override
				public void onResult(Element response) {
					String descricao="";
					// A reply with no child nodes leaves the description empty. Otherwise the
					// first child's node value is used.
					if(response.getFirstChild()!=null)
						descricao = response.getFirstChild().getNodeValue();
					
					txtDescricao.setText(descricao);
					if(fireEvents && descriptionChangedHandler!=null)
						descriptionChangedHandler.onChange(txtCodCampo.getText(), txtDescricao.getText());
				}

				@Override
				public boolean onError(ServiceProxyException e) {
					// On failure both fields are cleared, so no code is left in the field without
					// a description.
					txtCodCampo.setText("");
					txtDescricao.setText("");
					MessageUtils.showError(e.getMessage());
					return true;
				}
			});
		} else {
			txtDescricao.setText("");
			if(fireEvents && descriptionChangedHandler!=null)
				descriptionChangedHandler.onChange(txtCodCampo.getText(), txtDescricao.getText());
		}

	}
    
    /**
     * Builds <criterioLiteral><expressao>text</expressao></criterioLiteral>. The criterion goes in
     * as a text node and is not parsed as markup.
     */
    private Element buildCriterioLiteralElem(String criteria) {
	    Document doc = XMLParser.createDocument();
		Element criterioLiteralElem = doc.createElement("criterioLiteral");
		Element expressaoElem = doc.createElement("expressao");
		criterioLiteralElem.appendChild(expressaoElem);
		Text textNode = doc.createTextNode(criteria);
		expressaoElem.appendChild(textNode);
		return criterioLiteralElem;
	}

	/**
	 * First re-registers, so the global close function targets this instance. Then it replaces the
	 * shared static popup with a new glass-backed SimplePopup that holds the search page iframe,
	 * centered at 584x432.
	 */
	public void criarPopUpPesquisa()
    {
        registerCallBackFlex(this, idPesquisa);
        popUpPesquisaFlex = new SimplePopup();
        popUpPesquisaFlex.setWidth("584px");
        popUpPesquisaFlex.setHeight("432px");
        popUpPesquisaFlex.setModal(false);
        popUpPesquisaFlex.setStyleName("PesquisaFlex-glassPanel");
        popUpPesquisaFlex.setGlassEnabled(true);

        String htmlIFrame = "<iframe frameborder='0' class='PesquisaFlex-Content' src='/mge/PesquisaPanel.flex?mgeSession=" + URL.encodeQueryString("${mge.session.id}") + "&entityName="
                + URL.encodeQueryString(entityName) + "&title=" + URL.encodeQueryString(title) + "&idPesquisa=" + idPesquisa+"&sankhyaWPresent=true&resourceID=fakeResourceIDPesquisaFlex";

    	// All criteria are joined with " AND ". For example, {"A=1","B=2"} gives "A=1 AND B=2".
    	// The result is Base64-encoded from the string's bytes and URL-encoded as
    	// environmentCriterias. With an empty array, allCriterias stays null and the parameter is
    	// left out.
    	if (this.environmentCriteria != null) {
			String allCriterias = null;
			for (String criteria : this.environmentCriteria.getCriterias()) {
				if (allCriterias == null) {
					allCriterias = criteria;
				} else {
					allCriterias += " AND " + criteria;
				}
			}
			if (allCriterias != null) {
				allCriterias = Base64.encode(allCriterias.getBytes());
				htmlIFrame = htmlIFrame + "&environmentCriterias=" + URL.encodeQueryString(allCriterias);
			}
    	}
        
        // Closes the single-quoted src attribute and the iframe tag opened above.
        htmlIFrame = htmlIFrame + "'></iframe>";

        HTML iFrame = new HTML(htmlIFrame);
        popUpPesquisaFlex.setWidget(iFrame);

        popUpPesquisaFlex.center();

    }

    /**
     * Installs two window functions. mostrarResultadoFlex[id] is bound to this instance's
     * mostrarResultado. closePopUpFlex is a single global that each call overwrites.
     * window.mostrarResultadoFlex must already be an object, because assigning a key on an
     * undefined value throws in JavaScript.
     */
    private native void registerCallBackFlex(PesquisaFlex pesquisaFlex, String id) /*-{
		$wnd.mostrarResultadoFlex[id] = function(codigo, descricao) {
			return pesquisaFlex.@br.com.obratia.user.client.ui.PesquisaFlex::mostrarResultado(Ljava/lang/String;Ljava/lang/String;)(codigo, descricao);
		};

		$wnd.closePopUpFlex = function() {
			return pesquisaFlex.@br.com.obratia.user.client.ui.PesquisaFlex::closePopUp()();
		};

    }-*/;
    
    
    /**
     * Called from the search page. The code is set with events fired, so handlers added through
     * addValueChangeHandler run. The description comes from the page, with no server lookup. The
     * popup closes before the description handler runs.
     */
    void mostrarResultado(String codigo, String descricao) {
        txtCodCampo.setValue(codigo, true);
        txtDescricao.setText(descricao);

        closePopUp();
        
        if(descriptionChangedHandler!=null)
        	descriptionChangedHandler.onChange(txtCodCampo.getText(), txtDescricao.getText());
    }

    /**
     * The close handler runs before hiding, with the current code and description. This needs a
     * popup opened through criarPopUpPesquisa, because the static reference is null until then.
     */
    void closePopUp() {
    	if (closePopUpHandler != null) {
			closePopUpHandler.onClose(txtCodCampo.getText(), txtDescricao.getText());
		}
        popUpPesquisaFlex.hide();
    }

	public void setCloseHandler(ClosePopUpHandler closePopUpHandler) {
		this.closePopUpHandler = closePopUpHandler;
	}
	
	public void setEnvironmentCriteria(EnvironmentCriteria criterias) {
		this.environmentCriteria = criterias;
	}
	
	public void setDescriptionChangedHandler(DescriptionChangedHandler descChangedHandler) {
		this.descriptionChangedHandler = descChangedHandler;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	public String getFieldName() {
		return this.fieldName;
	}
	
	public String getEntityName() {
		return this.entityName;
	}

	public String getCodigo() {
		return txtCodCampo.getText();
	}
	
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return txtCodCampo.addValueChangeHandler(handler);
	}
	
	@Override
	public String getValue() {
		return txtCodCampo.getText();
	}

	@Override
	public void setValue(String value) {
		// Sets the code without value-change events, but the lookup still runs with fireEvents
		// true, so DescriptionChangedHandler is called when the reply arrives.
		txtCodCampo.setValue(value);
		updateDescription();
	}

	@Override
	public void setValue(String value, boolean fireEvents) {
		// fireEvents controls both the text box's ValueChangeEvent and the description handler.
		txtCodCampo.setValue(value, fireEvents);
		updateDescription(fireEvents);
	}

	public void setPksEstaticas(HashMap<String, String> pksEstaticas) {
		this.pksEstaticas = pksEstaticas;
	}
	
	public void showDescriptionField(){
		this.txtDescricao.setVisible(true);
	}
	
	public void hideDescriptionField(){
		this.txtDescricao.setVisible(false);		
	}

	/**
	 * The search click handler is always removed first and added back only when enabling. Repeated
	 * enable calls therefore never stack handlers, and a disabled field ignores clicks on the
	 * icon.
	 */
	public void setEnabled(boolean enabled) {
		this.txtCodCampo.setEnabled(enabled);
		this.txtDescricao.setEnabled(enabled);
		if(searchImgHandlerRegistration != null) {
			searchImgHandlerRegistration.removeHandler();
			searchImgHandlerRegistration = null;
		}
		if(enabled) {
	        searchImgHandlerRegistration = searchImg.addClickHandler(searchImgClickHandler);
		}
	}
	
	public interface ClosePopUpHandler {
		public void onClose(String codigo, String descricao);
	}
	
	public interface DescriptionChangedHandler {
		public void onChange(String codigo, String descricao);
	}
	
	public interface EnvironmentCriteria {
	    public String[] getCriterias();
	}
}
