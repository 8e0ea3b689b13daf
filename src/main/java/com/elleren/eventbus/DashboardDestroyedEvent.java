/*
 * Event with no payload; notifying casts each listener to SimpleListener and calls its onEvent.
 */
package com.elleren.eventbus;

public class DashboardDestroyedEvent extends Event<SimpleListener> {
    public DashboardDestroyedEvent(Object source) {
        super(source);
    }

    @Override public final void notifyListener(Object listener) {
        ((SimpleListener) listener).onEvent();
    }
}
