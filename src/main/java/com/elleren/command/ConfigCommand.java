package com.elleren.command;

import com.elleren.command.base.BurnPageCommand;
import com.elleren.ecu.EcuConfig;

/**
 * Burns one page after its values were sent.
 */
public final class ConfigCommand extends CommandSequence {
    public ConfigCommand(EcuConfig config, int page) {
        super(null, config);
        addCommand(new BurnPageCommand(config, page));
    }
}
