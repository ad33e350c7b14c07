// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.events;

/** Called back by Highcharts when a point is clicked (plotOptions point.events.click). */
public interface PointClickEventHandler {

	boolean onClick(PointClickEvent pointClickEvent);
}
