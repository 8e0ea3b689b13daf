package com.elleren.ecu;

/**
 * The definition's callback entry.
 */
public final class Callback {
}
