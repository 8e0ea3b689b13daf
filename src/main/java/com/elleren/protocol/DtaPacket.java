/*
 * Reads DTA frames by appending received bytes to a buffer and finding a run of ten 'c' marker
 * bytes, which is followed by 22 payload bytes and 2 trailing bytes.
 */
package com.elleren.protocol;

import com.elleren.comms.link.ByteStreamConnection;

/**
 * Supports DTA serial protocol.
 */
public final class DtaPacket extends Packet
{
	private byte[] buffer = new byte[0];

	public DtaPacket()
	{
		// nowt
	}

	public DtaPacket(final byte[] data)
	{
		super(data);
	}

	@Override
	protected void parseResponse(ByteStreamConnection connection, PacketHeader header)
	{
		byte[] received = connection.readResponse(header.getExpectedLength());

		// A read made up only of zero bytes is ignored and adds nothing to the buffer.
		boolean allZeros = true;
		for (int j=0;j<received.length;j++)
		{
			if (received[j] != 0) allZeros = false;
		}

		if (!allZeros && received.length > 0)
		{
			byte[] temp = new byte[buffer.length + received.length];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(received, 0, temp, buffer.length, received.length);
			buffer = temp;

			// 34 is the smallest complete frame: 10 markers, 22 payload bytes and 2 trailing
			// bytes.
			if (buffer.length >= 34)
			{
				int markerCount = 0;
				for (int i=0;i<buffer.length;i++)
				{
					if (buffer[i] == 'c')
					{
						markerCount++;
						if (markerCount == 10)
						{
							// Needs 24 bytes after the tenth marker; otherwise the data becomes
							// empty, which fails the 22-byte length check in PacketHandler.
							if (buffer.length - (i + 1) >= 24)
							{
								byte[] payload = new byte[22];
								System.arraycopy(buffer, i+1, payload, 0, payload.length);
								setData(payload);

								// Drops everything up to the end of the trailing pair and keeps
								// the rest in the buffer.
								temp = new byte[buffer.length - (i + 1 + payload.length + 2)];
								System.arraycopy(buffer, i + 1 + payload.length + 2, temp, 0, temp.length);
								buffer = temp;
							}
							else
							{
								setData(new byte[0]);
							}
						}
					}
					else
					{
						markerCount = 0;
					}
				}
			}
		}
	}

	@Override
	public int[] getWriteDelays()
	{
		return null;
	}

	@Override
	public void accept(PacketVisitor visitor)
	{
		visitor.visitDtaPacket(this);
	}
}
