package com.elleren.protocol;

public final class PacketFactory
{

	/**
	 * @param data
	 *            payload in packet.
	 * @param header
	 *            receiving this indicates what subclass to create.
	 * @return packet filled out with given params.
	 */
	public static Packet create(byte[] data, PacketHeader header)
	{
		Packet packet;

		switch (header.getProtocolType())
		{
			case MEGASQUIRT_OLD:
			{
				packet = new OldProtocolPacket(data);
				break;
			}
			case MEGASQUIRT_NEW:
			{
				packet = new NewProtocolPacket(data);
				break;
			}
			case DTA:
			{
				packet = new DtaPacket(data);
				break;
			}
			default:
			{
				packet = null;
				break;
			}
		}

		return packet;
	}
}
