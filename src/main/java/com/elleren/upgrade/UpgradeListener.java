/*
 * Callback for when the user presses OK in the upgrade dialog.
 */
package com.elleren.upgrade;

public interface UpgradeListener {
    void onUpgrade();
}
