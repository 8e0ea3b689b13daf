// Stand-in for the Prolific PL2303 USB serial driver (PL2303Driver); this machine has no PL2303 device.
package b.a.a.a.a;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class a_2 {
    private boolean connected;

    public a_2(UsbManager manager, Context context, String permissionAction) {
    }

    /** Whether a supported device is attached and ready: none is. */
    public boolean a() {
        return false;
    }

    /** Sets up the port; fails without a device. */
    public int a(d baud, e dataBits, h stopBits, g parity, f flowControl) throws IOException {
        throw new IOException("No PL2303 device attached");
    }

    /** Whether the port is open. */
    public boolean d() {
        return connected;
    }

    /** Reads into the buffer; returns the count read, -1 on failure. */
    public int a(byte[] buffer) {
        return connected ? 0 : -1;
    }

    /** Writes the bytes; returns the count written, -1 on failure. */
    public int b(byte[] data) {
        return connected ? data.length : -1;
    }

    /** Closes the port. */
    public void c() {
        connected = false;
    }
}
