/*
 * MapView that reports zoom changes, center changes and multi-touch gestures to one MapListener.
 * After each draw it compares the current zoom and center with the last values it recorded, so
 * changes are reported only when the map redraws.
 */
package com.elleren.location;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ListenableMapView extends MapView {
	MapListener listener;
	/**
	 * Starting values for the first comparison; nothing is recorded while no listener is set, so
	 * the first draw after setListener compares against these.
	 */
	int lastZoomLevel = -1;
	GeoPoint lastCenter = new GeoPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	
	public ListenableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenableMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListenableMapView(Context context, String apiKey) {
		super(context, apiKey);
	}
	
	public final void setListener(MapListener listener) {
		this.listener = listener;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (listener != null) {
			if (getZoomLevel() != lastZoomLevel) {
				listener.onZoomChanged();
				lastZoomLevel = getZoomLevel();
			}
			
			if (!getMapCenter().equals(lastCenter)) {
				listener.onCenterChanged();
				lastCenter = getMapCenter();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Fires on each touch event that has two or more pointers, and the event still goes on to
		// MapView's own handling.
		if (listener != null && ev.getPointerCount() > 1)
			listener.onMultiTouch();
		
		return super.onTouchEvent(ev);
	}
}
