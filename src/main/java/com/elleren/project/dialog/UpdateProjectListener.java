package com.elleren.project.dialog;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    final TuneMismatchDialog dialog;

    ActionClickListener(TuneMismatchDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // Reports the dismissal to the dialog's listener before closing the dialog.
        dialog.tune.onDismiss();
        dialog.dismiss();
    }
}
