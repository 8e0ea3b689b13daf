/*
 * Event with no payload that calls onEvent on each SimpleListener.
 */
package com.elleren.eventbus;

public class SimpleEvent extends Event<SimpleListener> {
    public SimpleEvent(Object source) {
        super(source);
    }

    @Override public final void notifyListener(Object listener) {
        ((SimpleListener) listener).onEvent();
    }
}
