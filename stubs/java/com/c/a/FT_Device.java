// Stand-in for the FTDI D2xx driver's open device (FT_Device). The manager stand-in opens none.
package com.c.a;

public class h {
    private boolean open;

    /** Sets the baud rate. */
    public boolean a(int baud) {
        return open;
    }

    /** Sets 8 data bits, 1 stop bit, no parity. */
    public boolean g() {
        return open;
    }

    /** Whether the device is open. */
    public boolean c() {
        return open;
    }

    /** Bytes waiting to be read. */
    public int f() {
        return 0;
    }

    /** Reads up to length bytes; returns the count read. */
    public int a(byte[] data, int length) {
        return 0;
    }

    /** Writes length bytes; returns the count written. */
    public int b(byte[] data, int length) {
        return open ? length : 0;
    }

    /** Closes the device. */
    public void d() {
        open = false;
    }

    /** The device description. */
    public g e() {
        return new g();
    }
}
