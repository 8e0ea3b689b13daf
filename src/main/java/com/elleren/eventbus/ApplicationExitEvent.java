/*
 * Event with no payload; notifying casts the listener to LifecycleListener and calls its
 * onApplicationExit.
 */
package com.elleren.eventbus;

public class ApplicationExitEvent extends Event<LifecycleListener> {
    public ApplicationExitEvent(Object source) {
        super(source);
    }

    @Override public final void notifyListener(Object listener) {
        ((LifecycleListener) listener).onApplicationExit();
    }
}
