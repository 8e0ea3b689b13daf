package com.elleren.command;

import com.elleren.ElleRenApplication;
import com.elleren.command.base.Command;
import com.elleren.ecu.EcuConfig;

final class ReadBlockCommand extends Command {
    final ReadBlockSequence owner;

    ReadBlockCommand(ReadBlockSequence owner, EcuConfig config) {
        this.owner = owner;

        super(config);
    }

    @Override
    public final byte[] getRequest() {
        return owner.request;
    }

    @Override
    public final void handleResponse(byte[] responseBytes) {
        // Decodes the response with the platform default charset and passes it to the current
        // definition's parser.
        ElleRenApplication.getInstance().getECUDefinitionProvider().getCurrent().parse(new String(responseBytes));
    }
}
