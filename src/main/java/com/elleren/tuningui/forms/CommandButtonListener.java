/*
 * On every click, runs one CommandButton's command through the form's controller. The form's host
 * is read at click time, so it must already be set.
 */
package com.elleren.tuningui.forms;

import android.view.View;

import com.elleren.controls.CommandButton;

final class CommandButtonListener implements android.view.View.OnClickListener {

	private final TuningFormBase form;

	private final CommandButton command;

	CommandButtonListener(TuningFormBase form, CommandButton cb) {
		this.form = form;
		command = cb;
	}
	@Override
	public final void onClick(View v) {
        form.host.executeCommand(command.getCommand());
	}
}
