package com.elleren.ecu;

/**
 * The definition's callback entry: the name it gives.
 */
public final class Callback {
    private final String name;

    public Callback(String name) {
        this.name = name;
    }
}
