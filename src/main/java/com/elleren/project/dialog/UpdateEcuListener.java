/*
 * Update-ECU button handler: it runs the dialog listener's onConfirm first, then dismisses the
 * dialog.
 */
package com.elleren.project.dialog;

import android.view.View;

final class UpdateEcuListener implements View.OnClickListener {

	final TuneMismatchDialog dialog;
	
	UpdateEcuListener(TuneMismatchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {

		dialog.listener.onConfirm();
		dialog.dismiss();
	}
}
