/*
 * Confirmation action that loads the chosen tune file into the "main" definition through the
 * owning ProjectSyncController.
 */
package com.elleren.project;

import com.elleren.project.dialog.ConfirmAction;

final class LoadTuneAction implements ConfirmAction {
    final TuneFileSelectedHandler parent;
    final String fileName;

    LoadTuneAction(TuneFileSelectedHandler parent, String fileName) {
        this.parent = parent;
        this.fileName = fileName;
    }

    @Override
    public final void confirm() {
        parent.controller.loadTune(fileName, "main");
    }
}
