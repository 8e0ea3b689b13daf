/*
 * Carries ECU traffic over a USB serial chip through the D2xx library. isAvailable gets the
 * manager once and recounts devices; connect then opens the last device, sets its baud rate from
 * the preference (57600 by default) and 8 data bits, no parity, 1 stop bit, and reports connected.
 * read fetches either the requested length or whatever is queued, up to 4096 bytes; write sends
 * the whole array and ignores the per-byte delays. A null or closed device is reported as
 * disconnected.
 */
package com.elleren.comms.link;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.c.a.D2xxManager;
import com.c.a.FT_Device;
import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.ConnectionType;
import com.elleren.debuglog.DebugLog;
import com.elleren.util.ByteUtils;

import java.util.Arrays;

final class  FtdiConnection extends ByteStreamConnection {

	/**
	 * The FTDI manager object.
	 */
	private D2xxManager ftdiManager;

	/**
	 * Set to the number of devices
	 */
	private int deviceCount;

	/**
	 * The device object.
	 */
	private FT_Device device = null;

	@Override
	public final ConnectionType getType() {
		return ConnectionType.USB_FTDI;
	}

	@Override
	public final ActivityRequest getSetupRequest(Activity activity) {
		return null;
	}

	@Override
	public final synchronized void disconnect() {
		DebugLog.getInstance().debug(
				"FTDI disconnectImpl invoked");

		// Logs the caller's whole stack, showing what asked for the disconnect.
		DebugLog.getInstance().debug(
				Arrays.toString(Thread.currentThread().getStackTrace()));

		try {
			if (this.device != null) {
				Log.i("FTDI", "Disconnect");
				this.device.close();
				this.device = null;
			}
		} catch (RuntimeException e) {
			Log.e("FTDI", "Something went wrong disconnecting", e);
			this.device = null;
		}
		this.notifyDisconnected();
	}


	@Override
	protected final synchronized boolean isAvailable() {
		boolean result = false;
		Context ctx = ElleRenApplication.getInstance();
		// Obtained once; if getInstance throws, the field stays null and the next call tries
		// again.
		if (this.ftdiManager == null) {
			try {
				Log.i("FTDI", "Attempting to get D2xxManager instance");
				this.ftdiManager = D2xxManager.getInstance(ctx);
			} catch (D2xxManager.D2xxException e) {
				e.printStackTrace();
			}
		}
		if (ftdiManager != null) {
			Log.i("FTDI", "Got D2xxManager instance");
			// Rescans on every call, so the count matches the devices attached now.
			this.deviceCount = ftdiManager.createDeviceInfoList(ctx);
			Log.i("FTDI", String.format("D2xxManager reports %d available devices.", deviceCount));
			result = this.deviceCount > 0;
		}
		return result;
	}


	/**
	 * Opens the last reported device and configures baud rate and 8,N,1.
	 */
	@Override
	public final void connect() {
		// isUsable refreshes deviceCount just before it is used as an index: with 2 devices, index
		// 1 is opened.
		if (this.isUsable()) {
			Context ctx = ElleRenApplication.getInstance();

			Log.i("FTDI", "Attempting to open device");
			device = ftdiManager.openByIndex(ctx, deviceCount - 1);

			// if no device could be opened, log and give up
			if (this.device != null) {
				final D2xxManager.FtDeviceInfoListNode info = device.getDeviceInfo();
				Log.d("FTDI", String.format("Connected to %s %s", info.description, info.serialNumber));

				String speed = AppSettings.getString(R.string.prefkey_usb_baud_rate);
				int baud;
				Log.i("FTDI", "About to set Baud rate");
				// Blank, missing or unparseable values fall back to 57600; "115200" gives 115200.
				if (speed == null || "".equals(speed.trim())) {
					baud = 57600;
				} else {
					try {
						baud = Integer.parseInt(speed);
					} catch (Exception e) {
						baud = 57600;
						Log.e("FTDI", "Couldn't make sense of baud rate preference :" + speed);
					}
				}
				Log.i("FTDI", "About to set Baud rate to " + baud);
				device.setBaudRate(baud);
				Log.i("FTDI", "Attempting to set 8,N,1");
				device.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
				Log.i("FTDI", "Done.  Sending CONNECTED message");
				notifyConnected();
			} else {
				Log.e("FTDI", "Could not open device!");
			}
		}
	}

	/**
	 * Reads the requested number of bytes; when no length was requested,
	 * reads whatever is available, up to 4096 bytes.
	 */
	@Override
	protected final byte[] read(int len) {
		boolean readAvailable = false;
		// Uses requestedLength, set by readResponse, rather than the len parameter; 0 or -1
		// selects the read-what-is-queued mode.
		int length = this.requestedLength;
		if (length <= 0) {
			length = 4096;
			readAvailable = true;
		}
		// takeBuffer hands out the array cached for this length and caches a new one, so the next
		// read of this length gets a different array.
		final byte[] result = takeBuffer(length);
		final FT_Device ftDevice = device;
		if (ftDevice != null) {
			// A closed device is reported disconnected, but the read below still goes ahead.
			if (!ftDevice.isOpen()) {
				this.notifyDisconnected();
				DebugLog.getInstance().debug(
						"FTDI !device.isOpen() during read, so signal disconnected");
			}
		
			final int availableLen = ftDevice.getQueueStatus();
			int actualLen = -1;
			synchronized (this) {
				if (readAvailable) {
					// Zeroed so bytes past those read stay 0: with 10 bytes queued, the result is
					// 10 data bytes followed by 4086 zeros.
					Arrays.fill(result, (byte) 0);
					int readLen = Math.min(availableLen, 4096);
					if (readLen > 0) {
						actualLen = ftDevice.read(result, readLen);
						Log.d("FTDI", String.format("Read %d bytes : %s", actualLen, ByteUtils.toHex(result, actualLen)));
					}else {
						Log.d("FTDI", "Nothing to read!");
					}
				}else {
					// The count the device reports is not used to trim the array returned.
					actualLen = ftDevice.read(result, length);
				}
			
				
			}
		} else {
			// With no device, the result is the freshly made, zero-filled array of the requested
			// length.
			this.notifyDisconnected();
		}
		return result;
	}
	
	@Override
	protected final void write(byte[] out, int[] delayMillis) {
		// delayMillis is unused here, so the only pacing is the sleep in writeOrDrop.
		if (device == null || !device.isOpen()) {
			if (device == null){
				DebugLog.getInstance().debug(
						"FTDI device null during write, so signal disconnected");
			}else{
				DebugLog.getInstance().debug(
						"FTDI !device.isOpen() during write, so signal disconnected");
			}

			notifyDisconnected();
		} else {
			device.write(out, out.length);
		}
	}
}
