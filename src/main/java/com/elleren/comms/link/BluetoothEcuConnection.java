/*
 * Carries ECU traffic over a Bluetooth serial socket. connect() starts a ConnectRunnable thread to
 * open the socket, and on success that thread calls onSocketConnected, which starts a
 * ConnectedRunnable thread to fill receiveBuffer. read() waits on receiveBuffer.buffer as a
 * monitor, and the reader thread notifies it once enough bytes have arrived. getSetupRequest asks
 * the activity to turn Bluetooth on or to pick a device when no MAC address is stored.
 */
package com.elleren.comms.link;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.activity.DeviceListActivity;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.ConnectionType;
import com.elleren.comms.ReceiveBuffer;

import java.util.UUID;

final class BluetoothEcuConnection extends ByteStreamConnection {

	/**
	 * Service UUID used by the fallback path in ConnectRunnable.createStandardSocket.
	 */
	static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * CommsSettings only builds this class when the default adapter is non-null, so no method here
	 * checks it for null; ConnectRunnable reads it to cancel discovery.
	 */
	BluetoothAdapter adapter;

	/**
	 * Filled by isAvailable, so connect must pass isUsable before getRemoteDevice runs.
	 */
	private String macAddress;

	/**
	 * Shared with both worker threads: ConnectRunnable clears it and ConnectedRunnable fills it,
	 * and its buffer array is the monitor that read() waits on.
	 */
	ReceiveBuffer receiveBuffer = new ReceiveBuffer();

	private BluetoothDevice device;

	private ConnectRunnable connectRunnable;

	private Thread connectThread;
	private Thread connectedThread;
	private ConnectedRunnable connectedRunnable;

	public BluetoothEcuConnection() {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected final boolean isAvailable() {
		boolean result = false;
		// Available only when the adapter is on and a device MAC is stored, and as a side effect
		// it caches that MAC.
		if (adapter.isEnabled()) {
			String storedMac = AppSettings
					.getString(R.string.prefkey_ecu_bt_mac);
			if (storedMac != null) {
				macAddress = storedMac;
				result = true;
			}
		}
		return result;
	}

	@Override
	public final void connect() {
		// isUsable re-runs isAvailable, which refreshes macAddress just before it is resolved.
		if (isUsable()) {
			this.device = adapter.getRemoteDevice(this.macAddress);
			connectRunnable = new ConnectRunnable(this, device);
			connectThread = new Thread(connectRunnable);
			connectThread.setName("ConnectRunnable");
			connectThread.start();
		}
	}

	/**
	 * Synchronized with the block in disconnect, so cancel sees either no reader or one that is
	 * fully set up.
	 */
	synchronized void onSocketConnected(BluetoothSocket btSocket) {
		this.connectRunnable = null;
		this.connectThread = null;
		this.connectedRunnable = new ConnectedRunnable(this, btSocket);
		this.connectedThread = new Thread(connectedRunnable);
		this.connectedThread.setName("ConnectedRunnable");
		this.connectedThread.start();

	}

	@Override
	public final void disconnect() {
		// Only sets the connect thread's flag; if its socket opens later, ConnectRunnable closes
		// that socket itself.
		if (connectThread != null) {
			if (connectRunnable != null) {
				connectRunnable.cancel();
			}
		}
		synchronized (this) {
			if (connectedThread != null) {
				connectedRunnable.cancel();
			}
		}
		// Reports disconnected whether or not any socket was open.
		this.notifyDisconnected();
	}


	@Override
	protected final void write(byte[] out, int delayMillis[]) {
		// Writes made before the reader thread exists do nothing.
		if (connectedRunnable != null) {
			connectedRunnable.write(out, delayMillis);
		}
	}

	@Override
	public final byte[] read(int readLen) {
		byte[] result;
		byte[] buf = receiveBuffer.buffer;
		synchronized (buf) {
			// Waits only when fewer bytes are buffered than asked, or for a drain (-1): with
			// readLen 4 and 2 bytes buffered, it waits until the reader notifies at 4 bytes or one
			// second passes. A drain is never notified, so it waits the full second.
			if (readLen > receiveBuffer.size() || readLen == -1){
				try {
					buf.wait(1000);
				} catch (InterruptedException e) {
				}
			}
			if (readLen == -1){
				result = receiveBuffer.drain();
			}
			else {
				result = receiveBuffer.take(readLen);
			}
			
		}
		return result;
	}

	@Override
	public final ConnectionType getType() {
		return ConnectionType.BLUETOOTH;
	}

	@Override
	public final ActivityRequest getSetupRequest(Activity activity) {
		Intent intent;
		ActivityRequest result = null;
		// Request code 1 asks to enable Bluetooth; once it is on, code 0 opens the device picker
		// if no MAC is stored; otherwise null means nothing is needed.
		if (!adapter.isEnabled()) {
			intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			result = new ActivityRequest(intent, 1);
		} else {
			if (AppSettings.getString(R.string.prefkey_ecu_bt_mac) == null) {
				intent = new Intent(activity, DeviceListActivity.class);
				result = new ActivityRequest(intent, 0);
			}
		}
		return result;
	}
}
