package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

final class ProgressHandler extends Handler
{
    final ProjectController controller;

    ProgressHandler(ProjectController controller, Looper looper)
    {
        super(looper);
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // what below 100 is a progress value, e.g. 42 sets 42. Any value of 100 or more finishes,
        // clears progress, then tells the state whether the file was written (arg1 0) or not.
        if (msg.what < 100) {
            controller.progress.setProgress(msg.what);
        } else {
            controller.progress.finish();
            controller.progress = null;
            if (msg.arg1 == 0) {
                controller.state.onProgressFinished(controller);
            } else {
                controller.state.onTuneSaveFailed(controller, new IOException("Could not write " + controller.tuneName));
            }
        }
    }

}
