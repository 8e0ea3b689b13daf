/*
 * Reads once, when the class loads, whether the manifest marks the app debuggable. Both getters
 * return that cached flag.
 */
package com.elleren;

public final class DebugFlags {
    /**
     * Flag value 2 is ApplicationInfo.FLAG_DEBUGGABLE. The application instance must already exist
     * when this class is first used.
     */
    private static boolean debuggable = (ElleRenApplication.getInstance().getApplicationInfo().flags & 2) != 0;

    public static boolean getDebuggable() {
        return debuggable;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }
}
