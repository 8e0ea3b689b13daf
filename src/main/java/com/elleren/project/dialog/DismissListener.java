/*
 * Listener for ConfigErrorDialog's OK button; it keeps the dialog, and the AlertDialog closes
 * itself after the click.
 */
package com.elleren.project.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	final ConfigErrorDialog dialog;
	
	DismissListener(final ConfigErrorDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { 
	}
}
