// Stands in for GWT Highcharts (org.moxieapps.gwt.highcharts), which no registry serves.
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.Configurable;
import org.moxieapps.gwt.highcharts.client.labels.DataLabels;

/** Options of a treemap series (Highcharts treemap module). */
public class TreemapPlotOptions extends PlotOptions<TreemapPlotOptions> {

	public enum LayoutAlgorithm {
		SLICE_AND_DICE("sliceAndDice"), STRIPES("stripes"), SQUARIFIED("squarified"), STRIP("strip");

		private final String value;

		LayoutAlgorithm(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	/** Options of one level of the tree. */
	public static class Level extends Configurable<Level> {

		public Level setLevel(int level) {
			return setOption("level", level);
		}

		public Level setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
			return setOption("layoutAlgorithm", layoutAlgorithm);
		}

		public Level setDataLabels(DataLabels dataLabels) {
			return setOption("dataLabels", dataLabels);
		}
	}

	public TreemapPlotOptions setAlternateStartingDirection(boolean alternate) {
		return setOption("alternateStartingDirection", alternate);
	}

	public TreemapPlotOptions setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
		return setOption("layoutAlgorithm", layoutAlgorithm);
	}

	public TreemapPlotOptions setLevels(Level[] levels) {
		return setOption("levels", levels);
	}
}
