package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.Spinner;

final class SpinnerClickListener implements android.view.View.OnClickListener {

	private final TuningFormBase form;

	private final Spinner spinner;

	SpinnerClickListener(TuningFormBase form,
			Spinner spinner) {
		this.form = form;
		this.spinner = spinner;
	}

	/**
	 * Opens the drop-down when the row is tapped, unless the spinner is disabled.
	 */
	@Override
	public final void onClick(View v) {
		if (spinner.isEnabled()) {
			spinner.performClick();
		}
	}

}
