/*
 * Dismiss listener attached to the confirmation dialog in DashboardActivity.onCreate; its
 * onDismiss body is empty.
 */
package com.elleren.dashboard;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
	final DashboardActivity activity;

	DismissListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
	}
}
