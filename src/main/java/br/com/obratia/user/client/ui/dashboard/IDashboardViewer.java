/*
 * Services a dashboard offers its gadgets: readiness callbacks, current prompt parameter values
 * and their input widgets, checks on required parameters, and refresh timing.
 */
package br.com.obratia.user.client.ui.dashboard;

import com.google.gwt.user.client.ui.HasValue;

import java.util.Map;
import java.util.Set;

public interface IDashboardViewer {
	public void gadgetReady(IGadget gadget);
	public Object getPromptParamValue(String id);
	public HasValue getPromptParamWidget(String id);
	public boolean hasEmptyRequiredPromptParam(Map<String, PromptParam> gadgetPParams);
	public int getNuDashboard();
	public void gadgetLoaded();
	public void updateLastRefreshTime(Boolean invokeRefresh);
	public Set<String> getFixedPromptParamsGOL();
}
