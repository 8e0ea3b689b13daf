package com.elleren.widget;

/**
 * Where a series meets the cursor line; item is null for the spacing entry at the top.
 */
final class CursorPoint {
	final AnimatedItem item;
	final float y;

	CursorPoint(GraphSurfaceView view, AnimatedItem item, float y) {
		this.item = item;
		this.y = y;
	}
}
