package com.elleren.eventbus;

import java.util.EventListener;

/**
 * Told when the application is being left, so pending work can be saved.
 */
public interface LifecycleListener extends EventListener {
    void onApplicationExit();
}
