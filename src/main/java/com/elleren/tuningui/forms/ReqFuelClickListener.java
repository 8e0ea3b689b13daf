/*
 * Opens a RequiredFuelDialog on click. The value chosen there reaches the form through
 * ReqFuelInputCallback, which holds this listener and reads its form field.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;

import com.elleren.ecu.EcuConfig;
import com.elleren.tuningui.dialogs.RequiredFuelDialog;

final class ReqFuelClickListener implements View.OnClickListener {

	/**
	 * Package-visible so that ReqFuelInputCallback can reach the form to set requiredFuel and
	 * recalculate.
	 */
	final ReqFuelForm form;

	private final Context context;

	private final EcuConfig ecuDefinition;

	private final String page;

	ReqFuelClickListener(ReqFuelForm form, Context context,
			EcuConfig ecuDefinition,
			String page) {
		this.form = form;
		this.context = context;
		this.ecuDefinition = ecuDefinition;
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		RequiredFuelDialog dialog = new RequiredFuelDialog(context);
		dialog.setListener(new ReqFuelInputCallback(this));

		dialog.show();
	}
}
