/*
 * This is the callback an object implements to learn that a watched value changed.
 */
package com.elleren.channel;

public interface Observer {
    void onValueChanged();
}
