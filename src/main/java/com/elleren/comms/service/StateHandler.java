package com.elleren.comms.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Passes state messages to the controller.
 */
public final class StateHandler extends Handler {
    /**
     * The target is the enum singleton, which a static field always holds.
     */
    private final WeakReference<CommController> controllerRef;

    StateHandler(CommController controller) {
        controllerRef = new WeakReference<CommController>(controller);
    }

    @Override
    public final void handleMessage(Message msg) {
        final CommController controller = controllerRef.get();
        // Codes 1 and 4 pass true and false to onConnectionEvent. Code 2 reports the link's close
        // and code 3 a comms error, then both stop the poller. Other codes are ignored.
        switch(msg.what) {
            case 1:
                controller.state.onConnectionEvent(true);
                break;
            case 2:
                controller.state.onDisconnected();
                if (controller.poller != null) {
                    controller.poller.stop();
                }
                break;
            case 3:
                controller.state.onCommsError();
                if (controller.poller != null) {
                    controller.poller.stop();
                }
                break;
            case 4:
                controller.state.onConnectionEvent(false);
                break;
        }
    }
}
