package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AutoSaveResultHandler extends Handler {
    final MsqAutoSaver saver;

    AutoSaveResultHandler(MsqAutoSaver saver, Looper looper) {
        super(looper);
        this.saver = saver;
    }

    @Override
    public final void handleMessage(Message message) {
        // A save that could not write the file leaves the tune to be saved again at exit.
        if (message.what >= 100 && message.arg1 != 0) {
            saver.dirty = true;
        }
    }
}
