package com.elleren.dashboard.pager;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listens for fling events and handles UI changes accordingly.
 */
public final class FlingListener extends GestureDetector.SimpleOnGestureListener
{

    final PagerView pager;

    public FlingListener(PagerView pager)
    {
        this.pager = pager;
    }

    /**
     * Distances are in pixels and velocities in pixels per second.
     */
    private static final int SWIPE_MAX_DISPLACEMENT = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_VELOCITY_ANIMATION = 3000;
    private static final int MIN_VELOCITY = 2500;

@Override
public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
{
    float velocity = velocityX;
    boolean result = false;

    // Only vertical drift is limited: a fling more than 250 px off its horizontal line is
    // rejected.
    float displacement = Math.abs(e1.getY() - e2.getY());

    if (displacement > SWIPE_MAX_DISPLACEMENT) {
        return false; // The fling hasn't happened within a sufficiently narrow lane
    } else {
        // Slow flings are raised to 2500 px/s; a velocity of exactly 0 becomes -2500.
        if ( Math.abs(velocity) < MIN_VELOCITY) {
            velocity = velocity > 0 ? MIN_VELOCITY : -MIN_VELOCITY;
        }

        // After the raise above, the velocity test always passes, so only the 120 px horizontal
        // travel decides the direction.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY) {
            // Swipe screen right to left - next page
            if ( pager.currentPage < pager.pages.size() - 1) {
                if ( pager.scroller.isFinished() ) {
                    // Kick off a scroll transition to the new position - we will animate the scroll offset to zero in onDraw() when finished is triggered
                    pager.targetPage = pager.currentPage + 1;
                    // This is the distance still to travel. For example, width 1000 and offset
                    // -200 gives -800; at -4000 px/s the duration is -800 / -4000 * 3000 = 600 ms.
                    int destination = -pager.getWidth() - pager.scrollOffset;
                    
                    pager.scroller.abortAnimation();
                    pager.scroller.startScroll(pager.scrollOffset, 0, destination, 0, (int)(destination / velocity * SWIPE_VELOCITY_ANIMATION));
                }
            }
            // Returns true even at the last page or during an animation, so the pager's drag
            // handling skips this event.
            result = true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY) {
            // Swipe screen left to right - previous page
            if ( pager.currentPage > 0) {
                if ( pager.scroller.isFinished() ) {
                    // Kick off a scroll transition to the new position - we will animate the scroll offset to zero in onDraw() when finished is triggered
                    pager.targetPage = pager.currentPage - 1;
                    int destination = pager.getWidth() - pager.scrollOffset;
                    pager.scroller.abortAnimation();
                    pager.scroller.startScroll(pager.scrollOffset, 0, destination, 0, (int)(destination / velocity * SWIPE_VELOCITY_ANIMATION));
                }
            }
            // Returns true even at the first page or during an animation, so the pager's drag
            // handling skips this event.
            result = true;
        }
    }

    return result;
}

}
