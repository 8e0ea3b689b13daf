package com.elleren.project.dialog;

import android.content.DialogInterface;

final class AbortClickListener implements DialogInterface.OnClickListener
{
    final DefinitionErrorDialog dialog;

    AbortClickListener(DefinitionErrorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
        // The listener is released after its one answer. A dialog restored after the process was
        // killed has none, and only closes.
        if (dialog.listener != null)
            dialog.listener.abort();
        dialog.listener = null;
    }
}
