/*
 * Highcharts chart that GWT resize-aware layouts can notify: onResize sets the rendered native
 * chart's size to its parent's offset width and height.
 */
package br.com.obratia.user.client.ui.chart;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;

import org.moxieapps.gwt.highcharts.client.Chart;

public class ResizableChart extends Chart implements RequiresResize, ProvidesResize {

    @Override
    public void onResize() {
        // Resize calls are ignored until the chart is rendered.
        if (isRendered()) {
            nativeResize(getNativeChart(), getParent().getOffsetWidth(), getParent().getOffsetHeight());
        }
    }

    private static native void nativeResize(JavaScriptObject nativeChart, int width, int height)/*-{
        nativeChart.setSize(width, height);
    }-*/;

}
