/*
 * Root widget of the dashboard module that talks to the host page through browser events and
 * globals. After construction, a deferred command dispatches a dashboardModuleLoaded event and
 * publishes the instance as window.dashboardModule. Any click inside the widget dispatches
 * fireGadgetLoaderClick. The last constructed instance is kept statically for get(), and the
 * parameter methods read and write its state.
 */
package br.com.obratia.user.client.ui.dashboard;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.ui.Composite;

public class DefaultDashboardModule extends Composite {

    private static DefaultDashboardModule instance;
    private JSONObject params;
	
    public DefaultDashboardModule() {
        instance = this;
        addDomHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                fireGadgetLoaderClick();
            }
        }, ClickEvent.getType());

        // Deferred so the event fires after the current script finishes, once the constructor has
        // returned.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                dashboardModuleLoaded();
                registerExternal(instance);
            }
        });
    }

    private native void registerExternal(DefaultDashboardModule module) /*-{
		$wnd.dashboardModule = module;
    }-*/;


	
    public native void dashboardModuleLoaded() /*-{
		$wnd.dispatchEvent(new CustomEvent("dashboardModuleLoaded", {
			bubbles : true,
			cancelable : true
		}))

    }-*/;

    public native void fireGadgetLoaderClick() /*-{
		$wnd.dispatchEvent(new CustomEvent("fireGadgetLoaderClick", {
			bubbles : true,
			cancelable : true
		}))

    }-*/;

    public native void updateLastRefreshTime(Boolean refresh) /*-{
		$wnd.dispatchEvent(new CustomEvent("updateLastRefreshTime", {
			detail: {refresh: refresh},
			bubbles : true,
			cancelable : true
		}))

    }-*/;


    public static DefaultDashboardModule get() {
      return instance;
    }

    public native String getMgeParams() /*-{
		return $wnd.moduleUserData.mgeParams;

    }-*/;
	
	public void setParams(String params) {
		// Stored on the static instance rather than this; invalid JSON throws, and non-object JSON
		// stores null.
		instance.params = JSONParser.parseStrict(new String(params)).isObject();
    }

    public JSONObject getParams() {
    	return instance.params;
    }
	
}
