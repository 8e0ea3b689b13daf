/*
 * Reads a channel's page and then sends that channel's value at the given index. The listener is
 * null, so finishing or failing reports nothing. The single-type import picks the base-package
 * ReadPageCommand over the same-package class of that name.
 */
package com.elleren.command;

import com.elleren.command.base.ReadPageCommand;
import com.elleren.command.base.SendRawCommand;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.PagedChannel;

public class ConstantWriter extends CommandSequence {
    private static final String TAG = ConstantWriter.class.getName();

    public ConstantWriter(EcuConfig config, PagedChannel channel, int index) {
        super(null, config);
        DebugLog.getInstance().debug("Writing constant: " + channel.name + " index: " + index + " to controller: " + config.getName());
        addCommand(new ReadPageCommand(config, channel.getPage()));
        addCommand(new SendRawCommand(config, channel, index));
    }
}
