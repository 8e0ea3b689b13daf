/*
 * Receives the value carried by a BooleanEvent, through onValueChanged.
 */
package com.elleren.eventbus;

import java.util.EventListener;

public interface BooleanListener extends EventListener {
    void onValueChanged(boolean booleanValue);
}
