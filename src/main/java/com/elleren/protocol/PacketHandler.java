package com.elleren.protocol;

import android.util.Log;

import com.elleren.command3.CommandFormatHelper;
import com.elleren.error.AppException;
import com.elleren.error.CommandException;
import com.elleren.error.ErrorCodeException;
import com.elleren.error.ErrorHandler;

/**
 * checkPacket keeps per-call state in fields, so one instance must not check two packets at once.
 */
public class PacketHandler implements PacketVisitor
{

	/**
	 * fetched at class load.
	 */
	private final static String TAG = PacketHandler.class.getName();

	/**
	 * Associated parameters of packet.
	 */
	private PacketHeader header;

	/**
	 * True if the packet has valid content.
	 */
	private boolean valid;

	/**
	 * non-null when exception occurs during packet handling.
	 */
	private AppException pendingError;

	private CommandFormatHelper stats = new CommandFormatHelper();

	/**
	 * Called by communication scheme, sets up "pseudo-fields" and invokes visitor on given packet.
	 * 
	 * @param packet
	 *            received from serial interface.
	 * @param header
	 *            of packet, giving the expected length.
	 * @return true on success, false on failure per constraints of packet.
	 */
	public final boolean checkPacket(final Packet packet, final PacketHeader header) throws AppException
	{
		// These are reset before the visit so that results from the previous packet cannot leak
		// into this one.
		this.header = header;
		this.valid = true;
		this.pendingError = null;
		packet.accept(this);
		this.header = null;
		// A visitor error is thrown rather than reported as a false result.
		if (null != this.pendingError)
		{
			throw this.pendingError;
		}
		return this.valid;
	}

	@Override
	public final void visitNewPacket(final NewProtocolPacket packet)
	{
		// A status below 128 means success; the packet is then valid only if the payload length
		// matches the expected value.
		if (packet.getStatus() < 128)
		{
			this.valid = (packet.getLength() == this.header.getExpectedLength());
		}
		else
		{
			Log.d(TAG, "New serial protocol status byte has negative error value " + packet.getStatus());
			switch (packet.getStatus())
			{
				case 0x80:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported an under-run");
					break;
				}
				case 0x81:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported an over-run");
					break;
				}
				case 0x82:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported a CRC mismatch");
					break;
				}
				case 0x83:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported an unrecognized command");
					break;
				}
				case 0x84:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported an out of range");
					break;
				}
				case 0x85:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported busy");
					break;
				}
				case 0x86:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported flash locked");
					break;
				}
				case 0x87:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported sequence "
							+ "failure 1");
					break;
				}
				case 0x88:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported sequence "
							+ "failure 2");
					break;
				}
				case 0x89:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported CAN queue full");
					break;
				}
				case 0x8A:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported CAN timeout");
					break;
				}
				case 0x8B:
				{
					this.pendingError = new ErrorCodeException(packet.getStatus(), "Controller reported CAN failure");
					break;
				}
				case 0x03:
				{
					this.pendingError = new CommandException(new String(packet.getData()));
					break;
				}
				default:
				{
					// An unknown error code leaves pendingError null, so checkPacket returns false
					// without throwing.
					break;
				}
			}
			if (null != this.pendingError)
			{
				// The error is reported here and then thrown again by checkPacket.
				ErrorHandler.INSTANCE.handle(this.pendingError);
			}
			this.valid = false;
		}
	}

	@Override
	public final void visitOldPacket(final OldProtocolPacket packet)
	{
		// With -1 there is no expected length and valid stays true.
		if (-1 != this.header.getExpectedLength())
		{
			this.valid = (this.header.getExpectedLength() == packet.getLength());
		}
	}

	@Override
	public final void visitDtaPacket(final DtaPacket packet)
	{
		// Headers from dtaHeader carry 0x22, the read size of a whole frame; only a frame's
		// 22-byte payload is valid. With -1 there is no expected length and valid stays true.
		if (-1 != this.header.getExpectedLength())
		{
			this.valid = (packet.getLength() == 22);
		}
	}
}
