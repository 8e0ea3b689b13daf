/*
 * Asks the user to retry or abort after a definition server problem and passes the answer to a
 * DefinitionRetryListener. The retry and abort button handlers each call the listener if present
 * and then clear it, so it answers once. Cancel by back press or outside tap is turned off, so one
 * of the two buttons must be chosen.
 */
package com.elleren.project.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

@SuppressLint("ValidFragment")
public final class DefinitionErrorDialog extends BaseDialogFragment
{
    /**
     * Held only in this field, not in arguments; it is null for a dialog made with the no-argument
     * constructor.
     */
    DefinitionRetryListener listener;

    /**
     * Used when the system restores the dialog after the process was killed; it has no listener
     * then.
     */
    public DefinitionErrorDialog()
    {
    }

    public DefinitionErrorDialog(final DefinitionRetryListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Retaining the instance keeps the listener field across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.definition_server_problem_title);
        builder.setMessage(R.string.definition_server_problem_message);
        builder.setPositiveButton(R.string.retry, new RetryClickListener(this));
        builder.setNegativeButton(R.string.abort, new AbortClickListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
