/*
 * Handles pinch zoom for the scatter view: it multiplies scaleFactor, clamps it between 0.8 and 5,
 * stores the focus point the render thread scales about, and flags a redraw.
 */
package com.elleren.widget;

import android.view.ScaleGestureDetector;

final class ScatterScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final ScatterGraphSurfaceView view;

	ScatterScaleListener(ScatterGraphSurfaceView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.scaleFactor *= detector.getScaleFactor();
		view.scaleFactor = Math.max(0.8f, Math.min(view.scaleFactor, 5.0f));
		view.focusX = detector.getFocusX();
		view.focusY = detector.getFocusY();
		view.redrawNeeded = true;
		return true;
	}
}
