/*
 * Popup that shows one gadget's description read-only in a text area. Each call to center rebuilds
 * the text area and sends a crud.find request for the Gadget entity, filtered by NUGDG equal to
 * the given number and asking only for DESCRICAO. It then centers the popup, and the text fills in
 * later when the reply arrives. Literal "${nl}" markers in the stored text become line breaks.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

public class DescriptionPopup extends TitlePopup{
	private static final String DESCRICAO_FIELD = "DESCRICAO";
	
	private FlowPanel content;
	private String numGadget;
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	/**
	 * One XML document is shared by all instances to create request elements.
	 */
	private final static Document DOC = XMLParser.createDocument();
	private TextArea text;

	public DescriptionPopup(String ndGadget) {
		super();
		numGadget = ndGadget;
		
		setTitle("Descri\u00e7\u00e3o");
		setWidth("100%");
		
		content = new FlowPanel();
		content.setStyleName("GridConfigPopup");
		content.setSize("400px", "250px");
		
		// The large z-index places the popup above elements with lower z-index values.
		setZIndex(1000002);
	}
	
	private void loadConfiguration() {
		text = new TextArea();
		text.setSize("100%", "100%");
		text.setReadOnly(true);

		findDescription();

		// Clearing first means each reopening shows only the new text area.
		content.clear();
		content.add(text);

		this.setWidget(content);
	}
	
	 private void findDescription() {
		 Element entity = DOC.createElement("entity");
		 entity.setAttribute("name", "Gadget");
		 Element criterio = DOC.createElement("criterio");
		 criterio.setAttribute("nome", "NUGDG");
		 criterio.setAttribute("valor", numGadget);
		 entity.appendChild(criterio);
		 Element fields = DOC.createElement("fields");
		 Element field = DOC.createElement("field");
		 field.setAttribute("name", DESCRICAO_FIELD);
		 fields.appendChild(field);
		 entity.appendChild(fields);

		 serviceProxy.call("crud.find", entity, new XMLCallback() {
			@Override
			public void onResult(Element response) {
				String descricaoExe = "";
				
				// Expects the reply nested as response, instance, entity, DESCRICAO. An entity
				// with no children, or an empty DESCRICAO, leaves the text area blank.
				Node instancia = response.getFirstChild();
				Node entidade = instancia.getFirstChild();
				if(entidade.hasChildNodes() && XMLUtils.getFirstChild((Element)entidade, DESCRICAO_FIELD).getFirstChild() != null) {
					// Empty text becomes null and skips the replacement; "Line1${nl}Line2" is
					// shown on two lines.
					descricaoExe = StringUtils.getEmptyAsNull(XMLUtils.getFirstChild((Element)entidade,DESCRICAO_FIELD).getFirstChild().getNodeValue());
					if (descricaoExe != null) {
						descricaoExe = descricaoExe.replace("${nl}", "\n");
					}
			        text.setText(descricaoExe); 
				}
				
			}

			@Override
			public boolean onError(ServiceProxyException e) {
				// Errors are not shown here; the text stays empty and false goes back to the
				// proxy.
				return false;
			}
		 });

	 }
	
	@Override
	public void center() {
		loadConfiguration();
		super.center();
	}
}
