// Stand-in for the FTDI D2xx driver's device manager (D2xxManager), with its exception (D2xxException)
// and device description (FtDeviceInfoListNode: serial number and description); this machine has no
// FTDI device.
package com.c.a;

import android.content.Context;

public class D2xxManager {
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;

    private static D2xxManager instance;

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    public static class FtDeviceInfoListNode {
        public String serialNumber = "";
        public String description = "";
    }

    /** The manager instance. */
    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    /** Counts the attached devices: none. */
    public int createDeviceInfoList(Context context) {
        return 0;
    }

    /** Opens the device at the index; there is none, so null. */
    public FT_Device openByIndex(Context context, int index) {
        return null;
    }
}
