/*
 * A one-step sequence that sends the info command, framed with megasquirtOldHeader instead of the
 * default dtaHeader.
 */
package com.elleren.command;

import com.elleren.ecu.EcuConfig;
import com.elleren.protocol.PacketHeader;

public final class InfoSequence extends CommandSequence {
    public InfoSequence(CommandListener listener, EcuConfig config) {
        super(listener, config);
        addCommand(new InfoCommand(this, config));
    }

    @Override
    public final PacketHeader getProtocol() {
        return PacketHeader.megasquirtOldHeader();
    }
}
