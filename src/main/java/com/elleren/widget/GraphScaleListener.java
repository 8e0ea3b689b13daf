/*
 * Turns pinch gestures into a zoom request by scaling defaultPixelsPerSample, clamping it between
 * 5 and 100, and notifying the lock to wake a waiting render thread.
 */
package com.elleren.widget;

import android.view.ScaleGestureDetector;

final class GraphScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final GraphSurfaceView view;

	GraphScaleListener(GraphSurfaceView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.defaultPixelsPerSample *= detector.getScaleFactor();
		// For example, 80 scaled by 1.5 gives 120 and is capped at 100.
		if (view.defaultPixelsPerSample > 100) {
			view.defaultPixelsPerSample = 100;
		}
		if (view.defaultPixelsPerSample < 5) {
			view.defaultPixelsPerSample = 5;
		}
		synchronized (view.lock) {
			view.lock.notify();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}
}
