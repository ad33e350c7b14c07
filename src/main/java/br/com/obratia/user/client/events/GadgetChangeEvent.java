/*
 * Turns a refresh-detail XML element into a GWT event that GadgetChangeHandler.onChange receives.
 * The constructor copies each child's id and text into a map and reads the ui-list and
 * auto-refresh attributes. Handlers then read these values through the getters.
 */
package br.com.obratia.user.client.events;

import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.xml.client.Element;

import java.util.HashMap;
import java.util.Map;

public class GadgetChangeEvent extends GwtEvent<GadgetChangeHandler> {
    /**
     * Static and shared by every instance; it is the key under which handlers register.
     */
    public static GwtEvent.Type<GadgetChangeHandler> TYPE = new GwtEvent.Type<GadgetChangeHandler>();
    private String masterId;
    private String detailUiList;
    private boolean autoRefresh;
    private Map<String, String> refreshDetailParams;

    /**
     * With a null element nothing is set, not even masterId, so the map and the strings stay null.
     * Every child node is cast to Element, and a repeated id keeps its last value.
     */
    public GadgetChangeEvent(Element refreshDetailElem, String masterId) {
    	if (refreshDetailElem != null) {
    		this.setRefreshDetailParams(new HashMap<String, String>());
            for (int i = 0; i < refreshDetailElem.getChildNodes().getLength(); i++) {
                Element paramElem = (Element) refreshDetailElem.getChildNodes().item(i);
                this.getRefreshDetailParams().put(paramElem.getAttribute("id"), XMLUtils.getNodeValue(paramElem));
            }
    		
            this.setMasterId(masterId);
    		this.setDetailUiList(StringUtils.getNullAsEmpty(refreshDetailElem.getAttribute("ui-list")));
    		// Only the exact string "true" enables auto refresh; "TRUE" or a missing attribute
    		// gives false.
    		this.setAutoRefresh("true".equals(refreshDetailElem.getAttribute("auto-refresh")));
    	}
    }

    @Override
	public Type<GadgetChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
	protected void dispatch(GadgetChangeHandler handler) {
        handler.onChange(this);
    }

    public String getMasterId() {
    	return masterId;
    }

    public void setMasterId(String masterId) {
    	this.masterId = masterId;
    }

    public String getDetailUiList() {
    	return detailUiList;
    }

    public void setDetailUiList(String detailUiList) {
    	this.detailUiList = detailUiList;
    }

    public Map<String, String> getRefreshDetailParams() {
    	return refreshDetailParams;
    }

    public void setRefreshDetailParams(HashMap<String, String> hashMap) {
    	this.refreshDetailParams = hashMap;
    }

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}
}
