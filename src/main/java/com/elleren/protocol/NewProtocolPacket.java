/*
 * Wraps outgoing commands and unwraps replies in a length-prefixed envelope checked by CRC32.
 * frame builds a 2-byte big-endian length, then the raw bytes, then a 4-byte big-endian CRC32 of
 * those bytes. parseResponse reads the same layout back, where the body starts with a status byte,
 * and checks the CRC before it keeps the payload and status.
 */
package com.elleren.protocol;

import com.elleren.command3.CommandFormatException;
import com.elleren.comms.link.ByteStreamConnection;

import java.util.zip.CRC32;

/**
 * Supports new serial protocol.
 */
public final class NewProtocolPacket extends Packet
{

	/**
	 * status byte of response.
	 */
	private byte status;

	/**
	 * used by Packet.create
	 */
	NewProtocolPacket()
	{
		// nowt
	}

	NewProtocolPacket(final byte[] data)
	{
		super(frame(data));
	}

	private static byte[] frame(final byte[] raw)
	{
		// Example: 3 raw bytes give 9 bytes, namely 0x00 0x03, the 3 bytes, then the CRC; only the
		// low 16 bits of the length are sent.
		byte[] packet = new byte[raw.length + 2 + 4];

		// body
		System.arraycopy(raw, 0, packet, 2, raw.length);

		// preceded by size
		packet[0] = (byte) (raw.length >> 8);
		packet[1] = (byte) (raw.length >> 0);

		// appended by crc
		CRC32 crc = new CRC32();
		crc.update(raw);

		packet[2 + raw.length + 0] = (byte) (crc.getValue() >> 24);
		packet[2 + raw.length + 1] = (byte) (crc.getValue() >> 16);
		packet[2 + raw.length + 2] = (byte) (crc.getValue() >> 8);
		packet[2 + raw.length + 3] = (byte) (crc.getValue() >> 0);
		return packet;
	}

	@Override
	protected void parseResponse(ByteStreamConnection connection, PacketHeader header) throws PacketException
	{
		byte[] length = connection.readResponse(2);

		if (length == null || length.length != 2)
		{
			throw new PacketException("Didn't read a new protocol header from stream");
		}

		int bodySize = (length[0] & 0xFF) << 8;
		bodySize |= (length[1] & 0xFF) << 0;

		// this is the size of payload
		// 4 bytes on end for crc.
		bodySize += 4;

		// Example: a length of 0x00 0x05 reads 9 more bytes: status, 4 payload bytes, 4 CRC bytes.
		byte[] body = connection.readResponse(bodySize);

		if (body == null || body.length == 0)
		{
			throw new PacketException("Got new protocol header from stream, but no remainder of the message");
		}

		try
		{
			// total of 5 bytes in envelope is minimum for a valid payload
			if(body.length < (1 + 4))
			{
				throw new CommandFormatException("not enough bytes to unwrap()");
			}

			byte given[] = new byte[4];
			System.arraycopy(body, body.length - 4, given, 0, 4);

			// Check the strings are equal
			byte[] response = new byte[body.length - 4];
			// The CRC covers the status byte and the payload, which is everything before the last
			// four bytes.
			System.arraycopy(body, 0, response, 0, response.length);

			CRC32 crc = new CRC32();
			crc.update(response);
			byte[] computed = {
					(byte) ((crc.getValue() >> 24) & 0xFF),
					(byte) ((crc.getValue() >> 16) & 0xFF),
					(byte) ((crc.getValue() >> 8) & 0xFF),
					(byte) ((crc.getValue() >> 0) & 0xFF) };

			if(given[0] != computed[0] || given[1] != computed[1] || given[2] != computed[2] || given[3] != computed[3])
			{
				throw new CommandFormatException("CRC32 mismatch on controller operation");
			}

			// The payload skips the status byte and drops the CRC, so a 5-byte body gives an empty
			// payload.
			byte[] payload = new byte[body.length - 5];
			System.arraycopy(body, 1, payload, 0, payload.length);
			status = body[0];
			setData(payload);
		}
		catch (CommandFormatException e)
		{
			// Format faults reach callers as PacketException, the same as read failures.
			throw new PacketException(e);
		}
	}

	@Override
	public void accept(PacketVisitor visitor)
	{
		visitor.visitNewPacket(this);
	}

	/**
	 * Masked to 0..255 so that PacketHandler can compare it against 128 and the 0x80 codes; it
	 * stays 0 until a response is parsed.
	 */
	public int getStatus()
	{
		return status & 0xFF;
	}

	@Override
	public int[] getWriteDelays()
	{
		return null;
	}
}
