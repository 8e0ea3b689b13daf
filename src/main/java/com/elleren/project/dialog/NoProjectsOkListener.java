package com.elleren.project.dialog;

import android.content.DialogInterface;

/**
 * OK of NoSuitableProjectsDialog. The notice needs no action; AlertDialog closes itself after a button press.
 */
final class NoProjectsOkListener implements DialogInterface.OnClickListener
{
    final NoSuitableProjectsDialog dialog;

    NoProjectsOkListener(NoSuitableProjectsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
    }
}
