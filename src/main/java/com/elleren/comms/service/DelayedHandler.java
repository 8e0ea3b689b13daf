/*
 * Handler behind CommController.scheduleTick: every message, whatever its code, becomes an onTick
 * call on the current state, run on the thread whose looper created the handler.
 */
package com.elleren.comms.service;

import android.os.Handler;
import android.os.Message;

/**
 * Passes delayed ticks to the controller's current state.
 *
 */
final class DelayedHandler extends Handler {
    private final CommController controller;

    DelayedHandler(CommController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        controller.state.onTick(controller);
    }
}
