package com.elleren.parser;

/**
 * The ECU families the app tells apart by signature.
 */
public final class EcuFirmwareType {
    public static final int UNKNOWN = 0;
    public static final int MS1 = 1;
    public static final int MS2 = 2;
    public static final int MS3 = 3;
    public static final int TABLE_MAPPED = 4;
    public static final int UNSUPPORTED = 5;

    private EcuFirmwareType() {
    }
}
