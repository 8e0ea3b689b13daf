package com.elleren.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling scrolls the graph: a leftward fling moves on to later records.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final GraphSurfaceView view;

	GestureListener(GraphSurfaceView view) {
		this.view = view;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		view.setScrollOffset((int) (-velocityX / 10));
		return true;
	}
}
