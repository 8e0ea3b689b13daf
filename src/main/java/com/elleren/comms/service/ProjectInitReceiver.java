package com.elleren.comms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A project starting to initialise ends the current log, which belongs to the previous project.
 */
final class ProjectInitReceiver extends BroadcastReceiver {
	final CommService service;

	ProjectInitReceiver(CommService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (service.isLogging()) {
			service.onLoggingAborted();
		}
	}
}
