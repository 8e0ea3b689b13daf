package com.elleren.location;

/**
 * Told by ListenableMapView when its zoom or centre changed after a draw, and of multi-touch
 * gestures.
 */
public interface MapListener {
	void onZoomChanged();

	void onCenterChanged();

	void onMultiTouch();
}
