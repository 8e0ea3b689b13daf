// Stand-in for the Prolific PL2303 USB serial driver (PL2303Driver) and its setting enums (BaudRate,
// DataBits, StopBits, Parity, FlowControl); this machine has no PL2303 device.
package b.a.a.a.a;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class PL2303Driver {
    public enum BaudRate {
        B57600
    }

    public enum DataBits {
        D8
    }

    public enum StopBits {
        S1
    }

    public enum Parity {
        NONE
    }

    public enum FlowControl {
        OFF
    }

    private boolean connected;

    public PL2303Driver(UsbManager manager, Context context, String permissionAction) {
    }

    /** Whether a supported device is attached and ready: none is. */
    public boolean enumerate() {
        return false;
    }

    /** Sets up the port; fails without a device. */
    public int setup(BaudRate baud, DataBits dataBits, StopBits stopBits, Parity parity, FlowControl flowControl) throws IOException {
        throw new IOException("No PL2303 device attached");
    }

    /** Whether the port is open. */
    public boolean isConnected() {
        return connected;
    }

    /** Reads into the buffer; returns the count read, -1 on failure. */
    public int read(byte[] buffer) {
        return connected ? 0 : -1;
    }

    /** Writes the bytes; returns the count written, -1 on failure. */
    public int write(byte[] data) {
        return connected ? data.length : -1;
    }

    /** Closes the port. */
    public void end() {
        connected = false;
    }
}
