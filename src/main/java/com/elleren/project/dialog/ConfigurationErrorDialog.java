/*
 * Shows an alert reporting a configuration error that includes a message from the caller.
 * newInstance stores the message in the fragment arguments, so it survives recreation, and
 * onCreateDialog reads it back. Cancel is turned off on both the fragment and the built dialog,
 * and outside taps are ignored, so OK, handled by ConfigErrorOkListener, is the only way out.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class ConfigurationErrorDialog extends BaseDialogFragment
{
    public static ConfigurationErrorDialog newInstance(String message)
    {
        final ConfigurationErrorDialog dialog = new ConfigurationErrorDialog();

        final Bundle arguments = new Bundle();
        arguments.putString("message", message);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.configuration_error);

        Resources resources = getResources();
        final String msg = getArguments().getString("message");
        // The stored message fills the format placeholder of the explanation string resource.
        CharSequence explanation = String.format(resources.getString(R.string.configuration_error_explaination), msg);
        builder.setMessage(explanation);
        builder.setPositiveButton(R.string.ok, new ConfigErrorOkListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
