package com.elleren.status;

/**
 * What the comms side and the file manager report; the connection turns it into status for the UI.
 */
public interface StatusMonitor {
    void setConnectionStatus(boolean connecting, boolean online, String statusText);

    void setPacketRate(float packetsPerSecond);

    void setLogging(boolean logging);

    void onReconnect();

    void setStorageUnavailable(boolean unavailable);
}
