// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.Configurable;

/** Options "marker" of a series' points. */
public class Marker extends Configurable<Marker> {

	public Marker setRadius(Number radius) {
		return setOption("radius", radius);
	}
}
