/*
 * Negative-button handler for the tune-load confirmation; it does not call the confirm action, so
 * the button only closes the dialog.
 */
package com.elleren.project.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final TuneLoadConfirmDialog dialog;

    CancelClickListener(TuneLoadConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
        // do nothing.
    }
}
