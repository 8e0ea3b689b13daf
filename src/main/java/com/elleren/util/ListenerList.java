package com.elleren.util;

import java.util.ArrayList;

/**
 * The listeners of one event class; the bus synchronizes on the list itself.
 */
public final class ListenerList<T> extends ArrayList<T> {
    public ListenerList() {
        super(4);
    }
}
