/*
 * Created for each status change by DashboardActivity.onStatusChanged. updateIcon reads the status
 * text on the calling thread and posts an IconUpdateTask to the UI thread, which reads the
 * remaining state from statusSource when it runs. Both activity fields receive the same activity
 * there.
 */
package com.elleren.dashboard;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.elleren.status.EcuConnection;

@SuppressLint("NewApi")
final class StatusIconUpdater {
	final DashboardActivity activity;

	DashboardActivity uiActivity;
	ImageView iconView;
	EcuConnection statusSource;

	public StatusIconUpdater(DashboardActivity activity, DashboardActivity uiActivity, EcuConnection statusSource,
			ImageView iconView) {
		this.activity = activity;
		this.uiActivity = uiActivity;
		this.statusSource = statusSource;
		this.iconView = iconView;
	}

	public final void updateIcon() {
		final String statusText = statusSource.getStatusText();
		this.uiActivity.runOnUiThread(new IconUpdateTask(this, statusText));
	}
}
