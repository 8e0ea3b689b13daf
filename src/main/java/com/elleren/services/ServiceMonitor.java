package com.elleren.services;

import com.elleren.debuglog.DebugLog;

/**
 * Told when the comms service stops.
 */
public enum ServiceMonitor {
	INSTANCE;

	public final void onServiceStopped() {
		DebugLog.getInstance().debug("Comms service stopped");
	}
}
