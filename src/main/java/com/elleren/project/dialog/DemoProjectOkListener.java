package com.elleren.project.dialog;

import android.content.DialogInterface;

/**
 * OK of DemoProjectCreatedDialog. The notice needs no action; AlertDialog closes itself after a button press.
 */
final class DemoProjectOkListener implements DialogInterface.OnClickListener
{
    final DemoProjectCreatedDialog dialog;

    DemoProjectOkListener(DemoProjectCreatedDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,
                              int which)
    {
    }
}
