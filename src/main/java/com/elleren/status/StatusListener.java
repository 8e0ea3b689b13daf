package com.elleren.status;

/**
 * Told by the connection when its status changes and when a new poll rate arrives.
 */
public interface StatusListener {
    void onStatusChanged(EcuConnection connection);

    void onPollComplete();
}
