/*
 * Asks the user to confirm loading a tune, with a different message depending on the online flag.
 * newInstance sets the flag and the ConfirmAction directly on fields rather than in arguments, and
 * setRetainInstance keeps the same instance, with those fields, across configuration changes. OK
 * runs the action through ConfirmClickListener; Cancel does nothing.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class TuneLoadConfirmDialog extends BaseDialogFragment
{
    /**
     * Not stored in arguments, so an instance made without newInstance has false and no listener.
     */
    private boolean online;
    ConfirmAction listener;

    public static TuneLoadConfirmDialog newInstance(final boolean online,
                                                    final ConfirmAction listener)
    {
        final TuneLoadConfirmDialog dialog = new TuneLoadConfirmDialog();
        dialog.listener = listener;
        dialog.online = online;
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.load_tune_confirmation_title);
        if (online) {
            builder.setMessage(R.string.load_tune_confirmation_online);
        } else {
            builder.setMessage(R.string.load_tune_confirmation_offline);
        }
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

        return builder.create();
    }
}
