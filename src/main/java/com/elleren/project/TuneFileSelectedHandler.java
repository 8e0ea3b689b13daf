/*
 * Receives the tune file chosen in the browser and shows a confirmation dialog before anything is
 * loaded. The dialog is told whether the listener reports live sync as ready. Confirming runs
 * LoadTuneAction, which loads the file into the "main" definition.
 */
package com.elleren.project;

import com.elleren.activity.FileSelectListener;
import com.elleren.fragment.DialogLauncher;
import com.elleren.project.dialog.ConfirmAction;
import com.elleren.project.dialog.TuneLoadConfirmDialog;

final class TuneFileSelectedHandler implements FileSelectListener {
    final ProjectSyncController controller;

    TuneFileSelectedHandler(ProjectSyncController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFileSelected(String filename) {
        // Only this readiness flag is passed to the dialog. Nothing is loaded until the user
        // confirms.
        boolean liveSyncComplete = this.controller.listener.isReady();
        ConfirmAction action = new LoadTuneAction(this, filename);
        TuneLoadConfirmDialog dialog = TuneLoadConfirmDialog.newInstance(liveSyncComplete, action);
        DialogLauncher.show(dialog);
    }
}
