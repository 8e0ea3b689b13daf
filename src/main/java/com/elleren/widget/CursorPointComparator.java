package com.elleren.widget;

import java.util.Comparator;

/**
 * Orders cursor points from the top of the view down.
 */
final class CursorPointComparator implements Comparator<CursorPoint> {
	CursorPointComparator(GraphSurfaceView view) {
	}

	@Override
	public int compare(CursorPoint a, CursorPoint b) {
		return Float.compare(a.y, b.y);
	}
}
