/*
 * Gets an onError call each time an ErrorEvent is delivered.
 */
package com.elleren.eventbus;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    void onError();
}
