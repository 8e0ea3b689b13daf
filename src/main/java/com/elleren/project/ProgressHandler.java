package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
        // clears tune, then tells the state.
        if (msg.what < 100) {
            controller.tune.setProgress(msg.what);
        } else {
            controller.tune.finish();
            controller.tune = null;
            controller.state.onProgressFinished(controller);
        }
    }

}
