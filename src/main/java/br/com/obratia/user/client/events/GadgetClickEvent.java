/*
 * Builds a GWT click event from an onclick XML element for GadgetClickHandler.onClick. It collects
 * each child's id and text as JSON strings, along with the navigate-to target.
 */
package br.com.obratia.user.client.events;

import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.xml.client.Element;

/**
 * Evento de Click de Gadget
 * 
 */
public class GadgetClickEvent extends GwtEvent<GadgetClickHandler> {
    public static GwtEvent.Type<GadgetClickHandler> TYPE = new GwtEvent.Type<GadgetClickHandler>();
    private String navigateTo;
    private JSONObject clickParams;

    /**
     * A null element leaves both fields null. Each child must be an Element; when two children
     * share an id, the later value replaces the earlier one in the JSON object.
     */
    public GadgetClickEvent(Element onCLickElem) {
        if (onCLickElem != null) {
            this.clickParams = new JSONObject();
            for (int i = 0; i < onCLickElem.getChildNodes().getLength(); i++) {
                Element child = (Element) onCLickElem.getChildNodes().item(i);
                this.clickParams.put(child.getAttribute("id"), new JSONString(XMLUtils.getNodeValue(child)));
            }
            // Stores whatever getAttribute returns for navigate-to, without normalising it.
            this.navigateTo = onCLickElem.getAttribute("navigate-to");
        }
    }

    @Override
	public Type<GadgetClickHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
	protected void dispatch(GadgetClickHandler handler) {
        handler.onClick(this);
    }

    public String getNavigateTo() {
        return navigateTo;
    }

    public void setNavigateTo(String value) {
        this.navigateTo = value;
    }

    public JSONObject getClickParams() {
        return clickParams;
    }

    public void setClickParams(JSONObject value) {
        this.clickParams = value;
    }
}
