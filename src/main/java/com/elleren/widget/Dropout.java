package com.elleren.widget;

/**
 * A collapsed time gap in the graph, marked at x.
 */
final class Dropout {
	final float x;

	Dropout(GraphSurfaceView view, float x, float width) {
		this.x = x;
	}
}
