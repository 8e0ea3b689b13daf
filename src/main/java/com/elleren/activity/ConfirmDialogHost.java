package com.elleren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dtadroid.pro.R;

/**
 * The first-run confirmation. Until the user confirms it once, the dialog is shown on every start;
 * the confirmation is kept in the preferences.
 */
public final class ConfirmDialogHost {

	private static final String KEY_CONFIRMED = "first_run_confirmed";

	private final Activity activity;

	public ConfirmDialogHost(Activity activity) {
		this.activity = activity;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public boolean needsConfirmation() {
		return !preferences().getBoolean(KEY_CONFIRMED, false);
	}

	public AlertDialog createDialog() {
		return new AlertDialog.Builder(activity).setTitle(R.string.first_run_title)
				.setMessage(R.string.first_run_message).setCancelable(false)
				.setPositiveButton(R.string.first_run_confirm, new ConfirmClickListener(this)).create();
	}

	void onConfirmed() {
		preferences().edit().putBoolean(KEY_CONFIRMED, true).commit();
	}
}
