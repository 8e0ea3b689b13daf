/*
 * Builds the dialog shown for an unlicensed copy. BuyClickListener handles the positive button,
 * and the negative button's ExitClickListener finishes the activity.
 */
package com.elleren.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dtadroid.pro.R;

public final class UnlicensedDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body)
                .setPositiveButton(R.string.buy_button, new BuyClickListener(this))
                .setNegativeButton(R.string.quit_button, new ExitClickListener(this))
                .create();
    }
}
