/*
 * Sends the configuration's user label as the request and hands the reply, decoded as text, to the
 * current ECU definition's parser.
 */
package com.elleren.command;

import com.elleren.ElleRenApplication;
import com.elleren.command.base.Command;
import com.elleren.ecu.EcuConfig;

final class InfoCommand extends Command {
    final InfoSequence owner;

    InfoCommand(InfoSequence owner, EcuConfig config) {
        super(config);
        this.owner = owner;

    }

    @Override
    public final byte[] getRequest() {
        // The no-argument getBytes and new String both use the platform default charset.
        return config.getUserLabel().getBytes();
    }

    @Override
    public final void handleResponse(byte[] responseBytes) {
        ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition().parse(new String(responseBytes));
    }
}
