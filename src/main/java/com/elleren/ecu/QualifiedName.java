package com.elleren.ecu;

/**
 * Splits names of the form "ecu.local". A name without a dot belongs to the "main" definition.
 */
public final class QualifiedName {
    private QualifiedName() {
    }

    public static String ecuName(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? "main" : name.substring(0, dot);
    }

    public static String localName(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
