/*
 * Click handler for the upgrade dialog's cancel button; it keeps its owner but does nothing.
 */
package com.elleren.upgrade;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnClickListener {
    final UpgradeDialog owner;

    UpgradeCancelListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
