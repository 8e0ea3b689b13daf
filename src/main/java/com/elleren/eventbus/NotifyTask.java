package com.elleren.eventbus;

import android.util.Log;

import java.util.List;

/**
 * Delivers one event to the listeners registered for its exact runtime class; listeners of a
 * superclass are not reached.
 */
final class NotifyTask implements Runnable {
    final Event event;
    final EventBus bus;

    NotifyTask(EventBus bus, Event event) {
        this.bus = bus;
        this.event = event;
    }

    @Override public final void run() {
        Class c = event.getClass();
        Log.d("EventBus", c.getName());
        List<Object> list = bus.listenersFor(c);
        // Holding the list lock makes register() on other threads wait until delivery ends. Null
        // entries are logged and skipped.
        synchronized (list) {
            for (Object o : list) {
                if (o != null) {
                    event.notifyListener(o);
                } else {
                    Log.d("EventBus", "null listener");
                }
            }
        }
    }
}
