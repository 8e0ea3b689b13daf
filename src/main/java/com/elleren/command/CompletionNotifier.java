/*
 * Runnable that calls onSequenceComplete on the listener of the CommandSequence it was given.
 */
package com.elleren.command;

final class CompletionNotifier implements Runnable {
    final CommandSequence owner;

    CompletionNotifier(CommandSequence owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.listener.onSequenceComplete();
    }
}
