/*
 * Lets the user decide what to do about the signature of the connected controller: create a
 * project, use an existing one, or disconnect. newInstance stores the controller and project
 * signatures in the arguments. onCreateDialog picks the title and message according to whether the
 * project signature is "DTA", puts the message into a custom layout, and lists ITEMS below it. Row
 * clicks go to ProjectChoiceClickListener, which acts by position. Cancel is turned off on both
 * the fragment and the built dialog, and outside taps are ignored.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class ProjectChoiceDialog extends BaseDialogFragment
{
    /**
     * Row order is significant: ProjectChoiceClickListener switches on the position, 0 to 2, in
     * exactly this order.
     */
    private static final String[] ITEMS;

    static {
        ITEMS = new String[]{
                "Create new project",
                "Use existing project",
                "Disconnect",
        };
    }

    public static ProjectChoiceDialog newInstance(String controllerSignature, String loadedSignature)
    {
        final ProjectChoiceDialog fragment = new ProjectChoiceDialog();

        Bundle arguments = new Bundle();
        arguments.putString("KEY_CONTROLLER_SIGNATURE", controllerSignature);
        arguments.putString("KEY_PROJECT_SIGNATURE", loadedSignature);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Reports true to BaseDialogFragment, while onCreate and the built dialog still turn off
     * back-press and outside-tap cancel.
     */
    @Override
    public final boolean isCancellable()
    {
        return true;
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
        final String controllerSignature = getArguments().getString("KEY_CONTROLLER_SIGNATURE");
        final String projectSignature = getArguments().getString("KEY_PROJECT_SIGNATURE");

        final String message;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_with_title_message_and_list, null);
        builder.setView(view);

        // Written as a constant-first comparison, so a null project signature takes the else
        // branch instead of throwing.
        if ("DTA".equals(projectSignature)) {
            message = String.format(getResources().getString(R.string.firmware_mismatch_during_demo_project),
                    controllerSignature);
            builder.setTitle(R.string.project_required);
        } else {
            // For example, controller "A" and project "B" fill both placeholders of the
            // user-project message in that order.
            message = String.format(getResources().getString(R.string.firmware_mismatch_during_user_project),
                    controllerSignature, projectSignature);
            builder.setTitle(R.string.firmware_mismatch);
        }

        ((TextView) view.findViewById(R.id.message)).setText(message);

        final ListView list = (ListView) view.findViewById(R.id.list);
        // Each string becomes one row; the adapter position equals the array index.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ITEMS));
        list.setOnItemClickListener(new ProjectChoiceClickListener(this));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
