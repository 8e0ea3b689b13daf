package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Status receiver of the dashboard fragment: any broadcast it gets marks the dashboard for a
 * refresh.
 */
final class DashboardReceiver extends BroadcastReceiver {
	final DashboardFragment fragment;

	DashboardReceiver(DashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.fragment.markDirty();
	}
}
