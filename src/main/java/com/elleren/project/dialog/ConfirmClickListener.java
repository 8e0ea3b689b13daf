/*
 * Positive-button handler for the tune-load confirmation that runs the dialog's ConfirmAction.
 */
package com.elleren.project.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final TuneLoadConfirmDialog dialog;

    ConfirmClickListener(TuneLoadConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
        // Needs the dialog's listener, which newInstance sets.
        dialog.listener.confirm();
    }
}
