/*
 * Shows a non-cancellable configuration-error alert for a data or configuration exception passed
 * to one of the create factories. The retained instance keeps that exception across activity
 * recreation. onCreateDialog joins the messages of the exception and each of its causes, ends the
 * text with the disconnect notice, and attaches a DismissListener to OK.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.error.AppException;
import com.elleren.error.ConfigException;
import com.elleren.error.DataException;
import com.elleren.fragment.BaseDialogFragment;

public final class ConfigErrorDialog extends BaseDialogFragment {

	public static ConfigErrorDialog create(final DataException error) {

		ConfigErrorDialog dialog = new ConfigErrorDialog();
		dialog.error = error;
		return dialog;
	}
	
	public static ConfigErrorDialog create(final ConfigException error) {

		ConfigErrorDialog dialog = new ConfigErrorDialog();
		dialog.error = error;
		return dialog;
	}

	/**
	 * Only the create methods set this. A dialog built with the plain constructor has a null
	 * chain, so the loop never runs and only the disconnect notice is shown.
	 */
	AppException error;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setCancelable(false);
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.configuration_error);

		String message = "";

		// Collect the messages of the whole cause chain
		Throwable throwable = error;
		while (throwable != null) {
			message += throwable.getMessage();
			message += " ";
			throwable = throwable.getCause();  
		}

		message += "Now disconnecting from ECU.";
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DismissListener(this));

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

}
