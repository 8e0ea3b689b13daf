/*
 * A dialog fragment showing an upgrade title and message with OK and Cancel buttons. OK calls the
 * UpgradeListener given to newInstance, and Cancel does nothing. The listener is kept in a plain
 * field, not in the fragment arguments.
 */
package com.elleren.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.fragment.BaseDialogFragment;

public final class UpgradeDialog extends BaseDialogFragment {
    UpgradeListener listener;

    public static UpgradeDialog newInstance(UpgradeListener listener) {
        UpgradeDialog f = new UpgradeDialog();
        f.listener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener field alive across activity re-creation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.elleren_pro_upgrade_title);
        builder.setMessage(R.string.elleren_pro_upgrade_sales_pitch);
        builder.setPositiveButton(R.string.ok, new UpgradeOkListener(this));
        builder.setNegativeButton(R.string.cancel, new UpgradeCancelListener(this));
        return builder.create();
    }

}
