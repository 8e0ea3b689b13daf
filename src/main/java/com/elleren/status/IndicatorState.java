package com.elleren.status;

/**
 * Indicator states; each state has its colour, so WHITE is INACTIVE, GREEN ACTIVE, YELLOW
 * WARNING and RED DANGER.
 */
public final class IndicatorState {
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;
    public static final int WARNING = 2;
    public static final int DANGER = 3;
    public static final int WHITE = INACTIVE;
    public static final int GREEN = ACTIVE;
    public static final int YELLOW = WARNING;
    public static final int RED = DANGER;

    private IndicatorState() {
    }
}
