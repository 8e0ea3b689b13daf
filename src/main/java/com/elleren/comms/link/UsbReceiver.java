package com.elleren.comms.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the USB state when a device is attached or detached or a permission is answered.
 */
final class UsbReceiver extends BroadcastReceiver {
	final CommsSettings settings;

	UsbReceiver(CommsSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		settings.refreshUsb();
	}
}
