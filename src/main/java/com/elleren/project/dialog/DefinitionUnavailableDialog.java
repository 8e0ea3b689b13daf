/*
 * Tells the user the definition is unavailable, with one OK button handled by
 * UnavailableOkListener. The built dialog is marked not cancelable and ignores outside taps.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class DefinitionUnavailableDialog extends BaseDialogFragment
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.definition_unavailable_title);
        builder.setMessage(R.string.definition_unavailable_message);
        builder.setPositiveButton(R.string.ok, new UnavailableOkListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
