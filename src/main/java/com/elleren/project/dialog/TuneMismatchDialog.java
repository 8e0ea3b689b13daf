/*
 * Builds a fixed-title, non-cancellable dialog from a layout with two buttons. Each button's
 * listener receives this fragment and reaches the shared ProjectActionListener through it. The
 * message string is formatted with ECU as its argument.
 */
package com.elleren.project.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

/**
 * Asks whether to update the ECU or the project. Field listener must be set via create, and it lives
 * only in this retained instance.
 */
public final class TuneMismatchDialog extends BaseDialogFragment {

	public static TuneMismatchDialog create(final ProjectActionListener listener) {

		TuneMismatchDialog dialog = new TuneMismatchDialog();
		dialog.listener = listener;
		return dialog;
	}

	ProjectActionListener listener;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCancelable(false);
		setRetainInstance(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		getDialog().setTitle(R.string.tune_differences_title);
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_tune_mismatch, null);
		
		// Both listeners hold this fragment so they can call its listener and then dismiss it.
		root.findViewById(R.id.update_ecu).setOnClickListener(new UpdateEcuListener(this));
		root.findViewById(R.id.update_project).setOnClickListener(new UpdateProjectListener(this));
		
		String message = String.format(getResources().getString(R.string.tune_differences), "ECU");
		((TextView)root.findViewById(R.id.message)).setText(message);
		
		return root;
	}

	@Override
	public final void onDestroyView() {
		Dialog dialog = getDialog();
		// Without this, a retained fragment's dialog sends its dismiss message when the view is
		// torn down on a configuration change, which removes the fragment. Clearing the message
		// keeps the dialog across rotation.
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		
		super.onDestroyView();
	}

}
