/*
 * Reports that an asynchronous operation finished or failed with an exception.
 */
package com.elleren.command.sync;

public interface OperationCallback {
    void onComplete();

    void onError(Exception e);
}
