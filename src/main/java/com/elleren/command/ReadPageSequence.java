/*
 * A one-step page read that allows 20 failed attempts instead of 10; the command's constructor
 * fills request and pageSize.
 */
package com.elleren.command;

import com.elleren.ecu.EcuConfig;

public final class ReadPageSequence extends CommandSequence {
    static long readCount = 0L;
    byte[] request;
    int pageSize;

    public ReadPageSequence(CommandListener listener, EcuConfig config) {
        super(listener, config);
        addCommand(new ReadPageCommand(this, config));
    }

    @Override
    protected final int getRepeatLimit() {
        return 20;
    }
}
