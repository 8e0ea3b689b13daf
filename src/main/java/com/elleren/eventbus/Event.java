package com.elleren.eventbus;

/**
 * An event posted on the EventBus. L is the listener type that registers for it; each event casts
 * the listener it is handed.
 */
public abstract class Event<L> {
    protected final Object source;

    public Event(Object source) {
        this.source = source;
    }

    public abstract void notifyListener(Object listener);
}
