package com.elleren.widget;

import android.graphics.Path;

/**
 * One plotted series of a GraphSurfaceView: its log channel, band, colour, value range (the log's
 * min/max record), the value under the cursor and the label drawn with it.
 */
final class AnimatedItem {
	final Path path = new Path();
	final int channelIndex;
	final int division;
	final int colour;
	final float min;
	final float max;
	float value;
	final String label;
	final String format;
	final boolean showDecimals;

	/**
	 * format is the channel's printf format from the log header; "%d" formats take the rounded
	 * value.
	 */
	AnimatedItem(GraphSurfaceView view, int channelIndex, String name, int colour, int division, String format) {
		this.channelIndex = channelIndex;
		this.label = name;
		this.colour = colour;
		this.division = division;
		this.format = format;
		this.showDecimals = !format.contains("%d");
		this.min = view.logReader.getMin(channelIndex);
		float top = view.logReader.getMax(channelIndex);
		// An empty range (a log that was never closed keeps zeros there) would scale by infinity.
		this.max = top > min ? top : min + 1;
	}

	/**
	 * The range and colour are fixed while the log is shown; a changed series list reloads the
	 * items instead.
	 */
	boolean needsRedraw() {
		return false;
	}
}
