package com.elleren.dashboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elleren.dashboard.component.ComponentBase;

/**
 * Gesture Listener.  When long press is detected, the dashboard will be flipped into edit mode
 *
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final DashboardFragment owner;

    public GestureListener(DashboardFragment owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
    * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
    */
    @Override
    public final void onLongPress(MotionEvent event) {
        // The lookup uses the touch position in view coordinates.
        ComponentBase component = owner.dashboardSet.getObjectAtPoint(event.getX(), event.getY());
        // Edit mode starts if already editing, or if the press hits empty space or a component
        // with no long-press action. The event is then forwarded so the adapter sees the press.
        if (owner.dashboardSet.isActive() || (component == null || !component.runLongPressAction())) {
            owner.dashboardSet.setActive(true);
            owner.widgetAdapter.onTouchEvent(event);
        }
    }
}
