/*
 * Combines an in-memory force flag, which starts false, with the manifest debuggable flag. All
 * three query methods return true when either flag is set.
 */
package com.elleren;

public final class DebugOverride {
    private static boolean forced = false;

    public static boolean isActive() {
        return isForcedOrDebuggable();
    }

    public static boolean isEnabled() {
        return DebugOverride.isForcedOrDebuggable();
    }

    public static void setForced(boolean value) {
        forced = value;
    }

    public static boolean isForcedOrDebuggable() {
        return forced || DebugFlags.isDebuggable();
    }
}
