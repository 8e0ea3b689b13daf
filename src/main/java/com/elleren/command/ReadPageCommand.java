/*
 * Requests a whole page and stages the returned bytes into the configuration.
 */
package com.elleren.command;

import com.elleren.command.base.Command;
import com.elleren.ecu.EcuConfig;

final class ReadPageCommand extends Command {
    final ReadPageSequence owner;

    ReadPageCommand(ReadPageSequence owner, EcuConfig config) {
        super(config);
        this.owner = owner;


        // Runs while the sequence's constructor adds this command, so request and pageSize are set
        // once; a later page size change is not picked up.
        owner.request = this.config.getRealtimeCommand().format(null, this.config.getPageSize(), null, 0, this.config);
        owner.pageSize = this.config.getPageSize();
    }

    @Override
    public final byte[] getRequest() {
        return owner.request;
    }

    @Override
    public final void handleResponse(byte[] responseBytes) {
        config.stageBytes(responseBytes);

        // Counts the responses handled across all instances; the link stays open.
        ReadPageSequence.readCount++;
    }
}
