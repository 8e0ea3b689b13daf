package com.elleren.comms.link;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.ConnectionType;
import com.elleren.util.ByteUtils;

import b.a.a.a.a.PL2303Driver;

import java.io.IOException;
import java.util.Arrays;

/**
 * USB connection through a PL2303 serial converter.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class UsbPl2303Connection extends ByteStreamConnection {

    private PL2303Driver driver;
    private boolean driverReady = false;

    /**
     * The driver is built at once, so isUsable can answer straight after construction.
     */
    public UsbPl2303Connection() {
        super();
        initDriver();
    }

    /**
     * Initialize the PL2303 driver.
     */
    private synchronized void initDriver() {
        Log.d("PL2303", "initDriver()");
        final Context context = ElleRenApplication.getInstance();
        driver = new PL2303Driver(
                (UsbManager) context.getSystemService(Context.USB_SERVICE),
                context, "com.elleren.USB_PERMISSION");
        // Readiness is recorded only here, so it is not checked again while a driver exists.
        driverReady = driver.enumerate();
    }

    @Override
    public final ConnectionType getType() {
        return ConnectionType.USB_PROLIFIC;
    }

    @Override
    protected final boolean isAvailable() {
        // disconnect clears the driver, so a new one is built here before the next connect.
        if (driver == null) {
            initDriver();
        }
        return (driver != null) && driverReady;
    }

    @Override
    public final synchronized void connect() {
        Log.d("PL2303", "connect()");
        if (driver == null) {
            initDriver();
        }
        final PL2303Driver.BaudRate baudRate = PL2303Driver.BaudRate.B57600;
        final PL2303Driver.DataBits dataBits = PL2303Driver.DataBits.D8;
        final PL2303Driver.StopBits stopBits = PL2303Driver.StopBits.S1;
        final PL2303Driver.Parity parity = PL2303Driver.Parity.NONE;
        final PL2303Driver.FlowControl flowControl = PL2303Driver.FlowControl.OFF;
        try {
            driver.setup(baudRate, dataBits, stopBits, parity, flowControl);
        } catch (IOException e) {
            e.printStackTrace();
            // A port that cannot be set up is a failed connect.
            notifyConnectFailed();
            return;
        }
        notifyConnected();
    }

    @Override
    public final synchronized void disconnect() {
        Log.d("PL2303", "disconnect()");
        if (driver != null) {
            driver.end();
        }
        // Cleared so the next isUsable or connect builds a fresh driver.
        driver = null;
        notifyDisconnected();
    }

    @Override
    protected final byte[] read(int length) {
        // A requestedLength above 0 asks for exactly that many. Otherwise one read of up to 4096
        // bytes follows a one-second pause.
        boolean chunkRead = false;
        int size = requestedLength;
        if (size > 0) {
            chunkRead = true;
        } else {
            size = 4096;
        }
        final byte[] buffer = super.takeBuffer(size);
        // Connected and ready?
        if (driver != null && driver.isConnected()) {
            synchronized (this) {
                int offset = 0;
                // Read chunks of up to 4k
                if (chunkRead) {
                    byte[] tempBuffer;
                    int bytesRead;
                    int thisRead;
                    int chunkCount = 0;
                    // Loops until size bytes are copied, and zero-byte reads keep it looping.
                    // Each read asks for no more than is still missing, so no byte of the next
                    // message is taken: size 6000 reads 4096, then at most 1904.
                    while (offset < size) {
                        tempBuffer = super.takeBuffer(Math.min(size - offset, 4096));
                        bytesRead = driver.read(tempBuffer);
                        if (bytesRead >= 0) {
                            if (bytesRead + offset > size) {
                                thisRead = size - offset;
                            } else {
                                thisRead = bytesRead;
                            }
                            System.arraycopy(tempBuffer, 0, buffer, offset, thisRead);
                            chunkCount++;
                            offset += thisRead;
                        } else  {
                            // Read failed
                            return null;
                        }
                    }
                    Log.v("PL2303", String.format("Read %d bytes of( %d) in %d iterations", offset, size, chunkCount));
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // Zeroed so bytes past the count read stay 0.
                    Arrays.fill(buffer, (byte) 0);
                    final int n = driver.read(buffer);
                    Log.d("PL2303", String.format("Read %d bytes : %s", n, ByteUtils.toHexString(buffer, n)));
                }
            }
        } else {
            // With no driver or a failed readiness check, listeners are told disconnected and the
            // empty buffer is still returned.
            Log.d("PL2303", "Attempting to read on a closed connection!");
            Log.d("PL2303", "Communitcation failure, forcing a disconnect");
            notifyDisconnected();
            stop();
        }
        return buffer;
    }

    @Override
    protected final void write(byte[] message, int[] delayMillis) {
        if (driver != null) {
            driver.write(message);
        }
    }

    @Override
    public final ActivityRequest getSetupRequest(Activity activity) {
        return null;
    }
}
