package com.elleren.eventbus;

import com.elleren.error.CommandException;

public class ErrorEvent extends Event<ErrorListener> {
    private CommandException error;

    public ErrorEvent(Object source, CommandException e) {
        super(source);
        error = e;
    }

    /**
     * Listeners must implement ErrorListener. The stored CommandException is not passed to
     * onError.
     */
    @Override public final void notifyListener(Object o) {
        ErrorListener listener = (ErrorListener) o;
        listener.onError();
    }
}
