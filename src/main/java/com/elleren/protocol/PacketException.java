/*
 * Signals a packet that could not be read or decoded; as an IOException, it is handled along with
 * other stream errors.
 */
package com.elleren.protocol;

import java.io.IOException;

public final class PacketException extends IOException
{
	public PacketException(final Throwable cause)
	{
		super(cause);
	}

	public PacketException(final String message)
	{
		super(message);
	}
}
