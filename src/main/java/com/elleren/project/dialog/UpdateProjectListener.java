/*
 * On click, calls onDismiss on the mismatch dialog's listener and then closes that dialog.
 */
package com.elleren.project.dialog;

import android.view.View;

final class UpdateProjectListener implements View.OnClickListener
{
    final TuneMismatchDialog dialog;

    UpdateProjectListener(TuneMismatchDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.listener.onDismiss();
        dialog.dismiss();
    }
}
