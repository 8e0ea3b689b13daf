/*
 * Event holding a CommandException; its listeners get only an onError call, without the exception.
 */
package com.elleren.eventbus;

import com.elleren.error.CommandException;

public class ErrorEvent extends Event<ErrorListener> {
    private CommandException error;

    public ErrorEvent(Object source, CommandException error) {
        super(source);
        this.error = error;
    }

    @Override public final void notifyListener(Object listener) {
        ((ErrorListener) listener).onError();
    }
}
