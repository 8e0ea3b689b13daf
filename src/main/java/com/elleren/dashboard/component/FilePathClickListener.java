/*
 * Opens a file browser when the file-path field is tapped. The browser starts in the current
 * project's tunes directory, so a current project must exist. A TuneFileSelectionHandler, given
 * this listener, receives the chosen file and updates both the field and the owning
 * ButtonComponent's model.
 */
package com.elleren.dashboard.component;

import android.view.View;
import android.widget.TextView;

import com.elleren.ElleRenApplication;
import com.elleren.activity.FileBrowserDialog;
import com.elleren.activity.FileBrowserOptions;
import com.elleren.project.persisted.Project;
import com.elleren.fragment.DialogLauncher;

final class FilePathClickListener implements View.OnClickListener {
        final TextView view;
        final ButtonComponent owner;

        FilePathClickListener(ButtonComponent owner, TextView view) {
            this.owner = owner;
            this.view = view;
        }

		@Override
		public void onClick(View v) {
			Project current = ElleRenApplication.getCurrentProject();
			FileBrowserDialog fbd = FileBrowserDialog.newInstance(new FileBrowserOptions()
					.setStartDir(current.getTunesDirectory().getAbsolutePath())
					.setTitle("Select tune file"), new TuneFileSelectionHandler(this));
			DialogLauncher.show(fbd);
		}
	}
