/*
 * Shows a short "auto save" toast using the application context. MsqAutoSaver posts it on the main
 * looper just before it starts the save service.
 */
package com.elleren.project;

import android.widget.Toast;

import com.elleren.ElleRenApplication;

final class ShowAutoSaveToast implements Runnable {
    final MsqAutoSaver saver;

    ShowAutoSaveToast(MsqAutoSaver saver) {
        this.saver = saver;
    }

    @Override
    public final void run() {
        Toast toast = Toast.makeText(ElleRenApplication.getInstance().getApplicationContext(), "auto save", Toast.LENGTH_SHORT);
        toast.show();
    }
}
