/*
 * Tells the user that no projects match the signature, with one OK button handled by
 * NoProjectsOkListener. The built dialog is marked not cancelable and ignores outside taps.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class NoSuitableProjectsDialog extends BaseDialogFragment
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_suitable_projects);
        builder.setMessage(R.string.no_projects_matching_signature);
        builder.setPositiveButton(R.string.ok, new NoProjectsOkListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
