/*
 * Turns a dialog button press into a view intent built from the host activity's package name, so a
 * store app shows this app's page.
 */
package com.elleren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store listing, where a licence can be bought.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {
    final UnlicensedDialogFragment fragment;

    BuyClickListener(UnlicensedDialogFragment d) {
        fragment = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + fragment.getActivity().getPackageName())));
    }
}
