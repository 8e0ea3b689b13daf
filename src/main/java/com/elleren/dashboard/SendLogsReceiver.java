package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elleren.datalog.DataLogger;

/**
 * Mails the log named in the com.elleren.SEND_LOGS broadcast's "logFileName" extra from the
 * dashboard. Registered only while the dashboard is resumed.
 */
final class SendLogsReceiver extends BroadcastReceiver {
	final DashboardActivity activity;

	SendLogsReceiver(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String logFileName = intent.getStringExtra("logFileName");
		if ("com.elleren.SEND_LOGS".equals(intent.getAction()) && logFileName != null) {
			DataLogger.shareLog(logFileName, this.activity);
		}
	}
}
