/*
 * Builds a GWT event for a launcher click from an XML element, delivered to
 * GadgetClickLauncherHandler.onClick. Each child becomes a map entry keyed by its tag name, and
 * the resource-id attribute names the resource to open.
 */
package br.com.obratia.user.client.events;

import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.xml.client.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Evento de Clique em Lancador de um Gadget
 * 
 */
public class GadgetClickLauncherEvent extends GwtEvent<GadgetClickLauncherHandler> {
    public static GwtEvent.Type<GadgetClickLauncherHandler> TYPE = new GwtEvent.Type<GadgetClickLauncherHandler>();
    private String resourceID;
    private Map<String, Object> pkObject;

    public GadgetClickLauncherEvent(Element onClickLauncheElem) {
    	if (onClickLauncheElem != null) {
            pkObject = new HashMap<String, Object>();
            for (int i = 0; i < onClickLauncheElem.getChildNodes().getLength(); i++) {
                Element pkValueElem = (Element) onClickLauncheElem.getChildNodes().item(i);
                // Keys are tag names, not id attributes, so a child such as <a>10</a> gives key a
                // with the value from XMLUtils.getNodeValue; a repeated tag keeps the last value.
                this.pkObject.put(pkValueElem.getNodeName(), XMLUtils.getNodeValue(pkValueElem));
            }
            this.resourceID = onClickLauncheElem.getAttribute("resource-id");

            // For this one resource id a Boolean true is added under ehPedidoW, so the map holds
            // Object values rather than only strings.
            if ("br.com.sankhya.com.mov.CentralNotasPW".equals(resourceID)) {
            	this.pkObject.put("ehPedidoW", true);
            }
    	}
    }

    @Override
	public Type<GadgetClickLauncherHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
	protected void dispatch(GadgetClickLauncherHandler handler) {
        handler.onClick(this);
    }

    public String getResourceID() {
    	return resourceID;
    }

    public void setResourceID(String resourceID) {
    	this.resourceID = resourceID;
    }

    public Map<String, Object> getPkObject() {
        return this.pkObject;
    }

    public void setPkObject(Map<String, Object> pkObject) {
    	this.pkObject = pkObject;
    }
}
