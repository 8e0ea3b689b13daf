// Stand-in for the FTDI D2xx driver's device manager (D2xxManager); this machine has no FTDI device.
package com.c.a;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    /** The manager instance. */
    public static synchronized b_2 a(Context context) throws e {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Counts the attached devices: none. */
    public int b(Context context) {
        return 0;
    }

    /** Opens the device at the index; there is none, so null. */
    public h a(Context context, int index) {
        return null;
    }
}
