/*
 * Click listener for the INI error list dialog that closes the dialog whichever item is tapped.
 */
package com.elleren.fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final StatusPageFragment fragment;

    DismissClickListener(StatusPageFragment statusPageFragment) {
        fragment = statusPageFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
