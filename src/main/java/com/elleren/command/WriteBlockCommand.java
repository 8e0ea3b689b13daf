/*
 * Sends the block-write payload prebuilt by its sequence and passes the reply, decoded as text
 * with the platform default charset, to the current ECU definition's parser.
 */
package com.elleren.command;

import com.elleren.ElleRenApplication;
import com.elleren.command.base.Command;
import com.elleren.ecu.EcuConfig;

final class WriteBlockCommand extends Command {
    final WriteBlockSequence owner;

    WriteBlockCommand(WriteBlockSequence owner, EcuConfig config) {
        super(config);
        this.owner = owner;

    }

    @Override
    public final byte[] getRequest() {
        return owner.payload;
    }

    @Override
    public final void handleResponse(byte[] responseBytes) {
        ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition().parse(new String(responseBytes));
    }
}
