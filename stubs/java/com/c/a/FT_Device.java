// Stand-in for the FTDI D2xx driver's open device (FT_Device). The manager stand-in opens none.
package com.c.a;

public class FT_Device {
    private boolean open;

    /** Sets the baud rate. */
    public boolean setBaudRate(int baud) {
        return open;
    }

    /** Sets the data bits, stop bits and parity. */
    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return open;
    }

    /** Whether the device is open. */
    public boolean isOpen() {
        return open;
    }

    /** Bytes waiting to be read. */
    public int getQueueStatus() {
        return 0;
    }

    /** Reads up to length bytes; returns the count read. */
    public int read(byte[] data, int length) {
        return 0;
    }

    /** Writes length bytes; returns the count written. */
    public int write(byte[] data, int length) {
        return open ? length : 0;
    }

    /** Closes the device. */
    public void close() {
        open = false;
    }

    /** The device description. */
    public D2xxManager.FtDeviceInfoListNode getDeviceInfo() {
        return new D2xxManager.FtDeviceInfoListNode();
    }
}
