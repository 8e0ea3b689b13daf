package com.elleren.command;

import com.elleren.command.base.ReadPageChunksCommand;
import com.elleren.command.base.ReadPageCommand;
import com.elleren.ecu.EcuConfig;

/**
 * Activates one page and reads it whole into the shadow buffer, then tells the listener.
 */
public final class ListenerCommand extends CommandSequence {
    public ListenerCommand(CommandListener listener, EcuConfig config, int page) {
        super(listener, config);
        addCommand(new ReadPageCommand(config, page));
        addCommand(new ReadPageChunksCommand(config, page));
    }
}
