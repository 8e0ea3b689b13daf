/*
 * Builds a seven-byte block-read request once and runs it as a single command.
 */
package com.elleren.command;

import com.elleren.ecu.EcuConfig;

public final class ReadBlockSequence extends CommandSequence {
    byte[] request;
    private int blockLength;

    public ReadBlockSequence(CommandListener listener, EcuConfig config, int canId, int startAddress, int valueCount) {
        super(listener, config);

        request = new byte[]{'r', 0, (byte) canId, 0, 0, 0, 0};

        // Address and count go high byte first, so startAddress 300 gives 1 then 44. Values above
        // 65535 lose their upper bits in the byte cast.
        request[3] = (byte) (startAddress / 256);
        request[4] = (byte) (startAddress % 256);
        request[5] = (byte) (valueCount / 256);
        request[6] = (byte) (valueCount % 256);

        this.blockLength = valueCount;

        addCommand(new ReadBlockCommand(this, config));
    }
}
