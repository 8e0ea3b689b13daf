/*
 * Rewrites one page in three steps: it reads the page, writes it back in chunks and then burns it.
 * The import picks the base-package ReadPageCommand over the same-package one.
 */
package com.elleren.command;

import com.elleren.command.base.BurnPageCommand;
import com.elleren.command.base.ReadPageCommand;
import com.elleren.command.base.WritePageChunksCommand;
import com.elleren.ecu.EcuConfig;

public class PageSequence extends CommandSequence {
    private static final String TAG = PageSequence.class.getName();

    public PageSequence(CommandListener listener, EcuConfig config, int page) {
        super(listener, config);
        addCommand(new ReadPageCommand(config, page));
        addCommand(new WritePageChunksCommand(config, page));
        addCommand(new BurnPageCommand(config, page));

    }

}
