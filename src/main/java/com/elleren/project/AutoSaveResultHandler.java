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
    }
}
