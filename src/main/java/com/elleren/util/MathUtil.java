package com.elleren.util;

public final class MathUtil {

    /**
     * Seek bar progress runs 0..100 over the field's limits.
     */
    private static final int PROGRESS_MAX = 100;

    private MathUtil() {
    }

    public static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    public static float progressToValue(int progress, float lo, float hi) {
        return lo + (hi - lo) * progress / PROGRESS_MAX;
    }
}
