// Stand-in for the FTDI D2xx driver's exception (D2xxException).
package com.c.a;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
