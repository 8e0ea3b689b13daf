/*
 * Event whose boolean is handed to each BooleanListener's onValueChanged when the bus delivers it.
 */
package com.elleren.eventbus;

public class BooleanEvent extends Event<BooleanListener> {
    private boolean value;

    public BooleanEvent(Object source, boolean booleanValue) {
        super(source);
        value = booleanValue;
    }

    @Override public final void notifyListener(Object listener) {
        ((BooleanListener) listener).onValueChanged(value);
    }
}
