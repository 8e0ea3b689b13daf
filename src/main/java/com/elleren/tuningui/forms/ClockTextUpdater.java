/*
 * Writes the current local date and time into its TextView using a US-locale pattern with the full
 * month name and a 24-hour clock; because it touches a view, it must run on the UI thread.
 */
package com.elleren.tuningui.forms;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class ClockTextUpdater implements Runnable {

	private final ClockForm owner;

	private final TextView view;

	ClockTextUpdater(ClockForm owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
    public final void run() {
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd yyyy - HH:mm:ss", Locale.US);
        view.setText(df.format(Calendar.getInstance().getTime()));
    }
}
