/*
 * Base of the protocol packets: it holds the raw bytes, which are either sent with per-protocol
 * write delays or filled from a response. create builds the subclass the header names through its
 * no-argument constructor, then calls parseResponse to read the stream and store the result with
 * setData.
 */
package com.elleren.protocol;

import com.elleren.comms.link.ByteStreamConnection;

/**
 * Represents contents of packets specified by parseResponse.
 */
public abstract class Packet
{
    /**
     * raw bytes of the packet.
     */
    private byte[] data;

    Packet()
    {
        // nowt
    }

    Packet(final byte[] data)
    {
        this.data = data;
    }

    protected final void setData(final byte[] value)
    {
        this.data = value;
    }

    public final byte[] getData()
    {
    	return data;
    }

    public static Packet create(final PacketHeader header, final ByteStreamConnection connection) throws PacketException
    {
    	Class<? extends Packet> cls = header.getPacketClass();
    	
    	try
		{
			// Needs an accessible no-argument constructor; a failure here is rethrown as
			// PacketException.
			Packet packet = cls.newInstance();
			packet.parseResponse(connection, header);
			return packet;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
			throw new PacketException(e);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			throw new PacketException(e);
		}
    }

    public final void send(final ByteStreamConnection connection)
    {
        // getWriteDelays may return null.
        connection.writeOrDrop(data, getWriteDelays());
    }

    public final int getLength()
    {
        // Null data, as in a packet built without bytes, counts as length 0.
        int value;
        if(data == null)
        {
            value = 0;
        }
        else
        {
            value = data.length;
        }
        return value;
    }

    protected abstract void parseResponse(ByteStreamConnection connection, PacketHeader header) throws PacketException;
    
    public abstract void accept(PacketVisitor visitor);

    public abstract int[] getWriteDelays();
}
