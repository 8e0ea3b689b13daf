package com.elleren.widget;

/**
 * A collapsed time gap in the graph, marked at x; width is the gap's drawn width.
 */
final class Dropout {
	final float x;
	final float width;

	Dropout(GraphSurfaceView view, float x, float width) {
		this.x = x;
		this.width = width;
	}
}
