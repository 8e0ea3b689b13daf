/*
 * Main-looper handler that runs an auto-save for any message it receives, such as the delayed one
 * MsqAutoSaver schedules.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AutoSaveHandler extends Handler {
    final MsqAutoSaver saver;

    AutoSaveHandler(MsqAutoSaver saver, Looper looper) {
        super(looper);
        this.saver = saver;
    }

    @Override
    public final void handleMessage(Message message) {
        saver.performAutoSave();
    }
}
