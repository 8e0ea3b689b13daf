/*
 * On OK, reads the typed file name, adds the .msq extension when it is missing, and saves the
 * "main" tune to the dialog's folder joined with that name.
 */
package com.elleren.project.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.elleren.project.persisted.Project;

final class SaveConfirmListener implements DialogInterface.OnClickListener
{
    final SaveTuneDialog dialog;
    final TextView fileNameView;
    final Project project;

    SaveConfirmListener(SaveTuneDialog dialog, TextView fileNameView,
                        Project project)
    {
        this.dialog = dialog;
        this.fileNameView = fileNameView;
        this.project = project;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which)
    {
        this.dialog.fileName = fileNameView.getText().toString();
        // The check is case-sensitive: "race" becomes "race.msq", but "race.MSQ" becomes
        // "race.MSQ.msq".
        if (!this.dialog.fileName.endsWith(".msq")) {
            this.dialog.fileName += ".msq";
        }
        project.getTuneManager().saveTune(this.dialog.location + "/" + this.dialog.fileName, "main");
    }
}
