/*
 * Asks the controller for its signature by sending Q and S in turn, allowing four failed attempts
 * and no controller.
 */
package com.elleren.command;

import com.elleren.protocol.PacketHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignatureQuery extends CommandSequence {
    boolean done = false;
    Iterator<String> queryIterator;
    /**
     * Stays "DTA" until a reply arrives; volatile makes a write from one thread visible to readers
     * on another.
     */
    volatile String signature = "DTA";
    List<String> queries = new ArrayList<>();

    public SignatureQuery(CommandListener listener) {
        super(listener, null);

        queries.add("Q");
        queries.add("S");

        addCommand(new SignatureQueryCommand(this));
    }

    @Override
    protected final int getRepeatLimit() {
        return 4;
    }

    public final String getSignature() {
        return signature;
    }

    @Override
    public final PacketHeader getProtocol() {
        return PacketHeader.megasquirtOldHeader();
    }
}
