/*
 * Carries the signature given to the constructor and passes it to a SignatureListener's
 * onSignatureReceived when the bus notifies that listener.
 */
package com.elleren.eventbus;

public class SignatureEvent extends Event<SignatureListener> {
    private final String signature;

    public SignatureEvent(Object source, String signature) {
        super(source);
        this.signature = signature;
    }

    @Override public final void notifyListener(Object listener) {
        ((SignatureListener) listener).onSignatureReceived(signature);
    }
}
