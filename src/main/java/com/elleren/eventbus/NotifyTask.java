/*
 * Delivers one posted event on the main thread to every listener registered for its exact class.
 */
package com.elleren.eventbus;

import android.util.Log;

import java.util.List;

final class NotifyTask implements Runnable {
    final Event event;
    final EventBus bus;

    NotifyTask(EventBus bus, Event event) {
        this.bus = bus;
        this.event = event;
    }

    @Override public final void run() {
        // Lookup uses the runtime class, so listeners registered for any other class, even a
        // superclass, are not notified.
        Class eventClass = event.getClass();
        Log.d("EventBus", eventClass.getName());
        List<Object> listeners = bus.listenersFor(eventClass);
        // The list stays locked during delivery, so registrations from other threads wait until it
        // ends.
        synchronized (listeners) {
            for (Object listener : listeners) {
                if (listener != null) {
                    event.notifyListener(listener);
                } else {
                    Log.d("EventBus", "null listener");
                }
            }
        }
    }
}
