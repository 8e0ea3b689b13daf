/*
 * Builds one block-write request, a seven-byte header followed by the values, and sends it as a
 * single command.
 */
package com.elleren.command;

import com.elleren.ecu.EcuConfig;
import com.elleren.util.ByteUtils;

public final class WriteBlockSequence extends CommandSequence {
    byte[] payload;
    private int canId;
    private int writeCode = 17;

    public WriteBlockSequence(CommandListener listener, EcuConfig config, int canId, byte[] values) {
        super(listener, config);
        this.canId = canId;
        // writeCode is already 17 here because field initializers run before the constructor body.
        // canId 513 encodes as 2 then 1.
        this.payload = new byte[]{'w', 0, (byte) writeCode, (byte) (canId / 256), (byte) (canId % 256), (byte) (values.length / 256), (byte) (values.length % 256)};
        this.payload = ByteUtils.concat(this.payload, values);

        addCommand(new WriteBlockCommand(this, config));
    }
}
