/*
 * Gets an onEvent call each time a SimpleEvent is delivered.
 */
package com.elleren.eventbus;

import java.util.EventListener;

public interface SimpleListener extends EventListener {
    void onEvent();
}
