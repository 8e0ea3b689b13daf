package com.elleren.eventbus;

public class BooleanEvent extends Event<BooleanListener> {
    private boolean value;

    public BooleanEvent(Object o, boolean booleanValue) {
        super(o);
        value = booleanValue;
    }

    /**
     * Listeners for BooleanEvent must implement BooleanListener. The value is fixed when the event
     * is built.
     */
    @Override public final void notifyListener(Object o) {
        BooleanListener listener = (BooleanListener) o;
        listener.onValueChanged(value);
    }
}
