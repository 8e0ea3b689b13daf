/*
 * Each time the timer fires on its background thread, this task posts the given Runnable to the UI
 * thread. The context must be an Activity, or the cast fails.
 */
package com.elleren.tuningui.forms;

import android.app.Activity;
import android.content.Context;

import java.util.TimerTask;

final class ClockUpdateTask extends TimerTask {

	private final ClockForm owner;

	private final Context context;

	private final Runnable uiUpdate;

	ClockUpdateTask(ClockForm owner, Context context,
			Runnable uiUpdate) {
		super();
		this.owner = owner;
		this.context = context;
		this.uiUpdate = uiUpdate;
	}

	@Override
    public final void run() {
		((Activity)context).runOnUiThread(uiUpdate);
    }
}
