package com.elleren.dashboard;

import android.util.Log;

import com.elleren.debuglog.DebugLog;

/**
 * On a failed setup it only logs. Otherwise it queries inventory, but only if onDestroy has not
 * yet set iabHelper to null.
 */
final class IabSetupListener implements com.b.a.a.a.i {
	final DashboardActivity activity;

	IabSetupListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(com.b.a.a.a.k result) {
		Log.d(DashboardActivity.TAG, "Setup finished.");
		if (!result.a()) {
			// There was a problem.
			DebugLog.getInstance().error("Problem setting up IAB: " + result);
		} else if (this.activity.iabHelper != null) {
			// Have we been disposed of in the meantime? If so, quit.
			// Query the inventory; inventoryListener receives the results.
			Log.d(DashboardActivity.TAG, "IAB Setup successful. Querying inventory.");
			this.activity.iabHelper.a(this.activity.inventoryListener);
		}
	}
}
