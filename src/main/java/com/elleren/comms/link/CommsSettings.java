/*
 * Singleton that picks and caches the ByteStreamConnection used to reach the ECU. On first use it
 * detects Bluetooth, USB host and network support and, with USB host, registers a receiver and
 * scans devices. getConnection refreshes the USB and network flags, chooses an ordered list of
 * link types from the connection type preference, and returns the first that connectionFor yields.
 * connectionFor keeps one object per type in a map, and isConfigured evicts cached objects that
 * are no longer usable.
 */
package com.elleren.comms.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.comms.ConnectionType;
import com.elleren.comms.UsbCapabilities;
import com.elleren.debuglog.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum CommsSettings {
	INSTANCE;

	@SuppressLint("InlinedApi")
	private void updateNetworkState() {
		networkAvailable = connectivityManager != null;

		if (networkAvailable) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

			if (activeNetwork == null) {
				networkAvailable = false;

			} else {
				networkAvailable &= activeNetwork.isConnected();

				int networkType = activeNetwork.getType();

				networkAvailable &= (((networkType == ConnectivityManager.TYPE_ETHERNET) || (networkType == ConnectivityManager.TYPE_WIFI)));
			}
		}
	}

	/**
	 * Registered only when USB host is supported.
	 */
	private final BroadcastReceiver usbReceiver = new UsbReceiver(this);
	
	private ConnectivityManager connectivityManager;

	/**
	 * Order is priority: USB_FTDI is tried before USB_PROLIFIC.
	 */
	private ConnectionType[] usbTypes = new ConnectionType[] { ConnectionType.USB_FTDI,
			ConnectionType.USB_PROLIFIC };
	private ConnectionType[] bluetoothTypes = new ConnectionType[] { ConnectionType.BLUETOOTH };
	private ConnectionType[] wifiTypes = new ConnectionType[] { ConnectionType.NETWORK };
	/**
	 * Default order when no known type is chosen: network first, then both USB types, Bluetooth
	 * last.
	 */
	private ConnectionType[] allTypes = new ConnectionType[] {

			ConnectionType.NETWORK, ConnectionType.USB_FTDI, ConnectionType.USB_PROLIFIC,
			ConnectionType.BLUETOOTH,

	};

	/**
	 * refreshUsb clears this when no USB manager is found, and nothing in this class sets it back
	 * to true.
	 */
	boolean usbHostSupported = false;
	private boolean bluetoothSupported = false;
	/**
	 * Are there serial chips present on the USB Host?
	 */

	private boolean ftdiAvailable = false;
	private boolean prolificAvailable = false;
	private boolean networkAvailable = false;
	/**
	 * May hold null for a type that was unavailable when first looked up; connectionFor treats a
	 * null entry as a miss and tries again.
	 */
	private Map<ConnectionType, ByteStreamConnection> connections = new HashMap<ConnectionType, ByteStreamConnection>();

	/**
	 * Runs once, on first access to INSTANCE, and needs the application instance to exist.
	 */
	CommsSettings() {
		Context ctx = ElleRenApplication.getInstance();
		bluetoothSupported = BluetoothAdapter.getDefaultAdapter() != null;
		usbHostSupported = ctx.getPackageManager().hasSystemFeature(
				"android.hardware.usb.host");
		connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null){
			updateNetworkState();
		}
		if (usbHostSupported) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// Custom action so permission results reach the same receiver as attach and detach
			// events.
			filter.addAction("com.elleren.usb_permissions");
			ctx.getApplicationContext().registerReceiver(usbReceiver, filter);
			refreshUsb();
		}
		
	}
	

	/**
	 * Asks for permissions each time devices are present, then reads both chip flags; with no
	 * devices both flags are cleared.
	 */
	public final void refreshUsb() {
		if (usbHostSupported) {
			final UsbCapabilities capabilities = new UsbCapabilities();
			if (!capabilities.hasUsbManager()) {
				usbHostSupported = false;
			} else {
				capabilities.refreshDevices();
				if (!capabilities.hasNoDevices()) {
					capabilities.requestPermissions();
					ftdiAvailable = capabilities.isFtdiPresent();
					prolificAvailable = capabilities.isProlificPresent();
				} else {
					ftdiAvailable = prolificAvailable = false;
				}
			}
		}
	}

	/**
	 * Determines USB availability.
	 * 
	 * @return true if either FTDI or Prolific are available.
	 */
	public final boolean isUsbAvailable() {
		// Both chip checks also require USB host support.
		boolean result = usbHostSupported && (isProlificAvailable() || isFtdiAvailable());
		Log.d("ECUConnectionFactory", "USBAvailable is " + result);
		return result;
	}

	/**
	 * True when the connection type preference asks for USB links only.
	 */
	public final boolean isUsbSelected() {
		return "USB".equals(AppSettings.getString(R.string.prefkey_connection_type));
	}

	public final boolean hasUsbHost() {
		return usbHostSupported;
	}

	private boolean isProlificAvailable() {
		return usbHostSupported && prolificAvailable;
	}

	private boolean isFtdiAvailable() {
		return usbHostSupported && ftdiAvailable;
	}

	public final ByteStreamConnection getConnection() {
		// Refresh first so the availability checks in connectionFor see current state.
		if (usbHostSupported) {
			refreshUsb();
		}
		if (connectivityManager != null){
			updateNetworkState();
		}
		String connType = AppSettings
				.getString(R.string.prefkey_connection_type);
		ConnectionType[] types;
		// Preference values "USB", "BT" and "WIFI" narrow the search; any other value, null
		// included, tries all types.
		if ("USB".equals(connType)) {
			types = usbTypes;
		}
		else 
		if ("BT".equals(connType)) {
			types = bluetoothTypes;
		}
		else 
		if ("WIFI".equals(connType)) {
			types = wifiTypes;
		} else {
			// Default, anything and everything...
			types = allTypes;
		}
		ByteStreamConnection result = null;
		// First non-null object wins: with "USB" and only a PL2303 present, USB_FTDI gives null
		// and USB_PROLIFIC gives the link.
		for (ConnectionType t : types) {
			result = connectionFor(t);
			if (result != null) {
				Log.d("ECUConnectionFactory", "Got a connection object of type " + result.getType().name());
				break;
			}
		}
		return result;
	}

	/**
	 * On a miss, builds a link only if its transport is available and caches the outcome; on a
	 * hit, returns the cached object only while isUsable holds.
	 */
	private ByteStreamConnection connectionFor(ConnectionType type) {
		synchronized (connections) {
			ByteStreamConnection result = connections.get(type);
			if (result == null) {
				switch (type) {

					case BLUETOOTH:
						if (bluetoothSupported) {
							result = new BluetoothEcuConnection();
							DebugLog.getInstance().debug("Created Bluetooth connection object");
						} else
							result = null;
						break;
					case NETWORK:
						if (networkAvailable) {
							result = new SocketConnection();
							DebugLog.getInstance().debug("Created Socket connection object");
						} else
							result = null;
						break;
					case USB_FTDI:
						if (isFtdiAvailable()) {
							result = new FtdiConnection();
							DebugLog.getInstance().debug("Created FTDI connection object");

						} else
							result = null;
						break;
					case USB_PROLIFIC:
						if (isProlificAvailable()) {
							result = new UsbPl2303Connection();
							DebugLog.getInstance().debug("Created PL2303 connection object");
						} else
							result = null;
						break;
					default:
						break;
				}
				connections.put(type, result);
			} else if (!result.isUsable()) {
				// The unusable object stays cached here; only isConfigured removes it.
				result = null;
			}
			return result;
		}
	}
	
	public final boolean isConnectionUsable() {
		ByteStreamConnection connection = getConnection();
		// Freshly built objects have not been checked yet, so usability is tested here.
		boolean result = connection != null && connection.isUsable();
		Log.d("ECUConnectionFactory", "connection isUsable : " + result);
		return result;
	}

	/**
	 * True when a link is set up, for auto-connect. Link objects that are not usable are dropped
	 * from the cache, so that Connect gets a new one, unchecked, and asks for its setup.
	 */
	public final boolean isConfigured() {
		// Computed before pruning, so the answer reflects the object getConnection returned even
		// if it is then evicted.
		boolean result = isConnectionUsable();
		synchronized (connections) {
			for (Iterator<ByteStreamConnection> i = connections.values().iterator(); i.hasNext();) {
				ByteStreamConnection connection = i.next();
				// Null entries are left in place, since connectionFor already treats them as
				// misses.
				if (connection != null && !connection.isUsable()) {
					i.remove();
				}
			}
		}
		return result;
	}

}
