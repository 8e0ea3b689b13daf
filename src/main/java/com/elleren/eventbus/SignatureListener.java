package com.elleren.eventbus;

import java.util.EventListener;

/**
 * Receives the signature the ECU reported, on the main thread.
 */
public interface SignatureListener extends EventListener {
    void onSignatureReceived(String signature);
}
