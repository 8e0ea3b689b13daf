/*
 * Runs on the connect thread to open an RFCOMM socket to the chosen device, then hands it to the
 * owning BluetoothEcuConnection or reports failure. The reflected socket on channel 1 is tried
 * first and the standard service-record socket second. cancel only sets a flag, checked after the
 * blocking connect returns, so a late socket is closed without any notification.
 */
package com.elleren.comms.link;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ConnectRunnable implements Runnable {

	final BluetoothEcuConnection owner;

	private BluetoothSocket socket;
	
	private final BluetoothDevice device;

	private boolean cancelled;

	public ConnectRunnable(
			BluetoothEcuConnection connection,
			BluetoothDevice device) {
		owner = connection;
		this.cancelled = false;
		this.device = device;
	}

	public final void run() {
		Log.i("ConnectRunnable", "BEGIN ConnectRunnable");

		// Discovery is cancelled first, since an active discovery slows down a Bluetooth connect.
		owner.adapter.cancelDiscovery();

		this.socket = openSocket();
		
		// Both socket attempts failed.
		if (socket == null) {
			owner.notifyConnectFailed();
		} else {
			// Cancelled during the blocking connect: the socket is closed and no state message is
			// sent.
			if (cancelled) {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						Log.e("Bluetooth_ECUConnection",
								"close() of connect socket failed", e);
					}
				}
			} else {
				// Cleared under the monitor read() waits on, so bytes from an earlier session are
				// gone before the reader starts.
				synchronized (owner.receiveBuffer.buffer) {
					owner.receiveBuffer.clear();
				}
				// The handler hears connected before the reader thread exists, so writes in that
				// short gap do nothing.
				owner.notifyConnected();
				owner.onSocketConnected(socket);
			}
		}
	}

	/**
	 * Tries the reflected socket first and falls back to the standard API.
	 */
	private BluetoothSocket openSocket() {
		BluetoothSocket result;
		try {
			// Any failure of the reflected attempt, including a failed connect, falls through to
			// the standard API.
			result = createReflectedSocket();
		} catch (Exception e) {
			try {
				result = createStandardSocket();
			} catch (Exception e1) {
				result = null;
			}
		}
		return result;
	}

	private BluetoothSocket createReflectedSocket() throws IOException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		BluetoothSocket result = null;
		try {
			Method m = device.getClass()
					.getMethod("createRfcommSocket", new Class[] { int.class });
			// Opens RFCOMM channel 1 directly instead of looking up a service record.
			result = (BluetoothSocket) m.invoke(device, 1);
			result.connect();
		} catch (Exception e) {
			Log.e("ConnectRunnable",
					"Reflection socket create or connect exception.", e);
			// Rethrown so openSocket moves on to the fallback.
			throw e;
		}
		return result;
	}

	private BluetoothSocket createStandardSocket() throws IOException {
		BluetoothSocket result;
		try {
			result = device.createRfcommSocketToServiceRecord(BluetoothEcuConnection.SPP_UUID);
			result.connect();
		} catch (Exception e) {
			Log.e("ConnectRunnable",
					"Standard API socket create or connect exception.", e);
			throw e;
		}
		return result;
	}

	/**
	 * Only takes effect if run has not yet passed its cancelled check.
	 */
	public final void cancel() {
		cancelled = true;
	}
}
