package com.elleren.util;

import android.view.MotionEvent;

import com.elleren.dragdrop.ObjectDragListener;
import com.elleren.dragdrop.PositionMetrics;

/**
 * Turns touches into drags and resizes of the listener's objects. A press on an object's body moves
 * it, a press on its resize handle resizes it, and a press on empty space clears the selection.
 * While the finger moves the object follows it; when the finger lifts the object is snapped.
 *
 * @param <T> the type of the dragged objects
 */
public final class TouchDragHandler<T> {
	private final ObjectDragListener listener;
	private T dragged;
	private boolean resizing;
	private PositionMetrics start;
	private float downX;
	private float downY;

	public TouchDragHandler(ObjectDragListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			resizing = false;
			dragged = (T) listener.pickObjectAt(x, y);
			if (dragged == null) {
				// Nothing under the point, so only a resize handle can have been hit.
				dragged = (T) listener.findObjectAt(x, y);
				resizing = dragged != null;
			}
			if (dragged == null) {
				listener.clearSelection();
				return false;
			}
			start = listener.getObjectSizeAndPosition(dragged);
			downX = x;
			downY = y;
			// An unmoved set selects the pressed object at once.
			apply(x, y, false);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged == null) {
				return false;
			}
			apply(x, y, false);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragged == null) {
				return false;
			}
			apply(x, y, true);
			dragged = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragged = null;
			return false;
		default:
			return dragged != null;
		}
	}

	/** Moves or resizes the dragged object by the distance from the press; snaps it when done. */
	private void apply(float x, float y, boolean done) {
		final float dx = x - downX;
		final float dy = y - downY;
		if (resizing) {
			if (done) {
				listener.snapObjectSize(dragged, start.width + dx, start.height + dy);
			} else {
				listener.setObjectSize(dragged, start.width + dx, start.height + dy);
			}
		} else if (done) {
			listener.snapObjectPosition(dragged, start.x + dx, start.y + dy);
		} else {
			listener.setObjectPosition(dragged, start.x + dx, start.y + dy);
		}
	}

	/** Drops any drag in progress and the selection, as when edit mode ends. */
	public void refresh() {
		dragged = null;
		listener.clearSelection();
	}
}
