package com.elleren.protocol;

/**
 * Length and type of packet. Use this to figure out what kind of decoding is required for a given packet.
 */
public final class PacketHeader
{
    /**
     * this should be an int value of the bytes expected in the packet.
     */
    private final int expectedLength;

    /**
     * type of packet, implying how it must be decoded.
     */
    private final ProtocolType protocolType;

    private int pending;

    /**
     * created when header was expected.
     * @param protocol
     */
    private PacketHeader(final ProtocolType protocol)
    {
        this.protocolType = protocol;
        // DTA reads ask for 0x22 = 34 bytes, one whole DTA frame.
        this.expectedLength = 0x22;
        this.pending = 0;
    }

    private PacketHeader(final ProtocolType protocol, final byte expected)
    {
        this.protocolType = protocol;
        // -1 means no fixed length; visitOldPacket then skips the length check.
        this.expectedLength = -1;
    }

    public static PacketHeader megasquirtOldHeader()
    {
        return new PacketHeader(ProtocolType.MEGASQUIRT_OLD, (byte) 0);
    }

    public static PacketHeader dtaHeader()
    {
        return new PacketHeader(ProtocolType.DTA);
    }

    public int getExpectedLength()
    {
        return this.expectedLength;
    }

    public ProtocolType getProtocolType()
    {
        return protocolType;
    }

    public Class<? extends Packet> getPacketClass()
    {
        return this.protocolType.packetClass;
    }
}
