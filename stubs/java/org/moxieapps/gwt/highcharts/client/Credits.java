// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client;

/** Options "credits". */
public class Credits extends Configurable<Credits> {

	public Credits setEnabled(boolean enabled) {
		return setOption("enabled", enabled);
	}
}
