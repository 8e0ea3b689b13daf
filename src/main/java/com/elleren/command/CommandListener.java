/*
 * Receives the end of a command sequence: success, or the errors it collected.
 */
package com.elleren.command;

import com.elleren.error.CompositeException;

public interface CommandListener {
    void onSequenceComplete();

    void onError(CompositeException e);
}
