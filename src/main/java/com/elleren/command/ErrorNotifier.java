/*
 * Posted by advance when repeats run out; hands the listener every error the owning sequence
 * gathered.
 */
package com.elleren.command;

import com.elleren.error.CompositeException;

final class ErrorNotifier implements Runnable {
    final CommandSequence owner;

    ErrorNotifier(CommandSequence owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.listener.onError(new CompositeException(owner.errors));
    }
}
