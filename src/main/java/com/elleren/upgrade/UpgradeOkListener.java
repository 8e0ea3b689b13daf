/*
 * Click handler for the upgrade dialog's OK button; it calls the owner's listener, which must not
 * be null.
 */
package com.elleren.upgrade;

import android.content.DialogInterface;

final class UpgradeOkListener implements DialogInterface.OnClickListener {
    final UpgradeDialog owner;

    UpgradeOkListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onUpgrade();
    }
}
