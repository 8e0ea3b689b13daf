package com.elleren.screen;

import android.content.Context;
import android.os.PowerManager;

import com.elleren.ElleRenApplication;

/**
 * Keeps the screen awake while the dashboard is shown, and while a log is recorded after it is
 * left. One lock, not counted: any number of acquires is undone by one release.
 */
public enum ScreenWakeManager {
	INSTANCE;

	private PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public synchronized void acquire() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) ElleRenApplication.getInstance().getSystemService(
					Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ElleRen:dashboard");
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	public synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
