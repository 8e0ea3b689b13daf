/*
 * Receiver registered by DashboardActivity.onResume for the project-initialise-complete action. On
 * that action it builds the dashboard fragment, covering projects that become VALID after the
 * first resume; any other action is ignored.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ProjectLoadedReceiver extends BroadcastReceiver {
	final DashboardActivity activity;

	ProjectLoadedReceiver(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE")) {
			Log.d(DashboardActivity.TAG, "Received project loaded broadcast; setting up dashboard.");
			this.activity.buildDashboardFragment();
		}
	}
}
