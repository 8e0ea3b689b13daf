/*
 * Asks for a name for a project created from a definition, pre-filled with a proposed name.
 * newInstance stores the proposal under KEY_PROPOSED_NAME. onCreateDialog inflates the layout,
 * fills its name field and hands that field to NewFirmwareConfirmListener, which reads the text
 * when OK is pressed. Only outside taps are blocked; unlike the other dialogs here, cancel is not
 * turned off.
 */
package com.elleren.project.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class NewFirmwareDialog extends BaseDialogFragment {

    public static NewFirmwareDialog newInstance(String proposedName) {
        final NewFirmwareDialog firmwareDialog = new NewFirmwareDialog();

        Bundle args = new Bundle();
        args.putString("KEY_PROPOSED_NAME", proposedName);
        firmwareDialog.setArguments(args);

        return firmwareDialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_new_firmware,
                null);

        EditText editText = (EditText) view.findViewById(R.id.name);
        // The value is stored with putString, so reading it as a CharSequence returns the same
        // String.
        editText.setText(getArguments().getCharSequence("KEY_PROPOSED_NAME"));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_firmware_dialog_title);
        builder.setMessage(R.string.new_firmware_dialog_message);
        builder.setPositiveButton(R.string.ok, new NewFirmwareConfirmListener(this, editText));
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
