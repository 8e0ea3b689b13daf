package com.elleren.protocol;

import com.elleren.ElleRenApplication;
import com.elleren.command3.CommandBytes;
import com.elleren.comms.link.ByteStreamConnection;
import com.elleren.parser.EcuFirmwareType;

/**
 * Supports old serial protocol.
 */
public final class OldProtocolPacket extends Packet
{
    OldProtocolPacket()
    {
        // nowt
    }

    OldProtocolPacket(final byte[] data)
    {
        super(data);
    }

    @Override
    public int[] getWriteDelays()
    {
        // Per-byte write delays are returned only for TABLE_MAPPED firmware; otherwise null is
        // passed to write.
        return ElleRenApplication.getCurrentProject().getECUSpecifics().getMajorECUVersion() == EcuFirmwareType.TABLE_MAPPED
                ? CommandBytes.tableMappedWriteDelays : null;
    }

    @Override
    protected void parseResponse(ByteStreamConnection connection, PacketHeader header)
    {
        // Stores whatever the read returns, short or null; PacketHandler compares the length
        // afterwards.
        setData(connection.readResponse(header.getExpectedLength()));
    }

    @Override
    public void accept(PacketVisitor visitor)
    {
        visitor.visitOldPacket(this);
    }
}
