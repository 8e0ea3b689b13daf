/*
 * Receives the CommService binding for DashboardActivity. On connect it stores the service in the
 * activity's commService field and refreshes status; on disconnect it clears the field, so the
 * activity's null checks treat the service as absent.
 */
package com.elleren.dashboard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.comms.link.CommsSettings;
import com.elleren.comms.service.CommService;
import com.elleren.comms.service.CommServiceBinder;

final class DashboardServiceConnection implements ServiceConnection {
	final DashboardActivity activity;

	DashboardServiceConnection(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.activity.commService = ((CommServiceBinder) service).getService();

		CommService.refreshStatus();

		// Auto-connect here uses the same flag and settings as onResume, minus the connecting and
		// online checks.
		if (this.activity.autoConnectEnabled && CommsSettings.INSTANCE.isConfigured()
				&& AppSettings.getBoolean(R.string.prefkey_auto_connect_is_selected)) {
			CommService.connect();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.activity.commService = null;
	}
}
