/*
 * Names each supported serial protocol and the packet class that Packet.create instantiates to
 * decode its responses.
 */
package com.elleren.protocol;

public enum ProtocolType
{
    MEGASQUIRT_OLD(OldProtocolPacket.class),
    MEGASQUIRT_NEW(NewProtocolPacket.class),
    DTA(DtaPacket.class);

    Class<? extends Packet> packetClass;
    ProtocolType(Class<? extends Packet> packetClass)
    {
        this.packetClass = packetClass;
    }
}
