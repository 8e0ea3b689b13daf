package com.elleren.project.dialog;

import android.content.DialogInterface;

/**
 * OK of DefinitionUnavailableDialog. The notice needs no action; AlertDialog closes itself after a button press.
 */
final class UnavailableOkListener implements DialogInterface.OnClickListener
{
    final DefinitionUnavailableDialog dialog;

    UnavailableOkListener(DefinitionUnavailableDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
    }
}
