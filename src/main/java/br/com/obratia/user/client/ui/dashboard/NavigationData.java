/*
 * Holds the navigation state that LevelContainer hands to grid gadgets at creation and on each
 * refresh, as public fields with no behaviour of their own.
 */
package br.com.obratia.user.client.ui.dashboard;

import com.google.gwt.json.client.JSONObject;

import java.util.Map;

public class NavigationData {
    public String gadgetId;
    public String levelId;
    public Map<String, Object> promptParams;
    public JSONObject onCLickParams;
    public boolean isRefresh;
    public boolean autoRefresh;
    public String path;
    public String masterId;
    public String detailUiList;
    public Map<String, String> refreshDetailParams;

}
