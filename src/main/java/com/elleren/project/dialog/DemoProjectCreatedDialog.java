/*
 * Tells the user that a demo project was created, with one OK button handled by
 * DemoProjectOkListener. Cancel is turned off on the fragment in onCreate and on the built dialog,
 * and outside taps are ignored. onAttach adds nothing beyond the base class.
 */
package com.elleren.project.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class DemoProjectCreatedDialog extends BaseDialogFragment
{
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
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
        builder.setTitle(R.string.demo_project_created_dialog_title);
        builder.setMessage(R.string.demo_project_created_dialog_message);
        builder.setPositiveButton(R.string.ok, new DemoProjectOkListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
