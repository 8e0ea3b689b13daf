/*
 * Single-instance bus that keeps listeners per event class and delivers posted events later on the
 * main thread.
 */
package com.elleren.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.elleren.util.ListenerList;

import java.util.HashMap;
import java.util.List;

public enum EventBus {
    INSTANCE;

    private final HashMap<Class, ListenerList> listenersByType = new HashMap<>(10);
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds the listener once per event class; registering it again changes nothing.
     */
    public final <L> void register(Class<? extends Event<L>> eventClass, L listener) {
        List<L> listeners = this.listenersFor(eventClass);
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    <L> List<L> listenersFor(Class<? extends Event<L>> eventClass) {
        // Creates the list on first use; the map lock keeps two threads from making two lists for
        // one class.
        synchronized (listenersByType) {
            List<L> listeners = listenersByType.get(eventClass);
            if (listeners == null) {
                listeners = new ListenerList<>();
                listenersByType.put(eventClass, (ListenerList) listeners);
            }

            return listeners;
        }
    }

    public final <L> void post(Event<L> event) {
        // Returns at once; delivery runs later on the main looper through a NotifyTask.
        handler.post(new NotifyTask(this, event));
    }
}
