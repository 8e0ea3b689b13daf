package com.elleren.command.sync;

import com.elleren.ecu.EcuConfig;

/**
 * A step of a tune read or write that reports to its callback.
 */
public abstract class Operation {
    final OperationCallback callback;
    final EcuConfig config;

    Operation(OperationCallback callback, EcuConfig config) {
        this.callback = callback;
        this.config = config;
    }
}
