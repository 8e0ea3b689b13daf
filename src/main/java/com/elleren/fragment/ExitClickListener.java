/*
 * Quit-button handler for the unlicensed dialog that finishes the activity hosting the dialog.
 */
package com.elleren.fragment;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final UnlicensedDialogFragment fragment;

    ExitClickListener(UnlicensedDialogFragment d) {
        fragment = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        fragment.getActivity().finish();
    }
}
