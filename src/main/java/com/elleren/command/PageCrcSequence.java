package com.elleren.command;

import com.elleren.ecu.EcuConfig;

/**
 * Asks the controller for the CRC of one page and compares it with the local copy.
 */
public final class PageCrcSequence extends CommandSequence {
    static final String TAG = PageCrcSequence.class.getName();
    final int pageIndex;
    boolean crcMatched;

    public PageCrcSequence(CommandListener listener, EcuConfig config, int pageIndex) {
        super(listener, config);
        this.pageIndex = pageIndex;
        addCommand(new PageCrcCommand(this, config));
    }

    public final boolean isCrcMatch() {
        return crcMatched;
    }
}
