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

import java.io.IOException;
import java.util.Arrays;

/**
 * USB connection through a PL2303 serial converter.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class UsbPl2303Connection extends ByteStreamConnection {

    private b.a.a.a.a.a_2 driver;
    private boolean driverReady = false;

    /**
     * The driver is built at once, so canConnect can answer straight after construction.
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
        driver = new b.a.a.a.a.a_2(
                (UsbManager) context.getSystemService(Context.USB_SERVICE),
                context, "com.elleren.USB_PERMISSION");
        // Readiness is recorded only here, so it is not checked again while a driver exists.
        driverReady = driver.a();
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
        final b.a.a.a.a.d baudRate = b.a.a.a.a.d.B57600;
        final b.a.a.a.a.e dataBits = b.a.a.a.a.e.D8;
        final b.a.a.a.a.h stopBits = b.a.a.a.a.h.S1;
        final b.a.a.a.a.g parity = b.a.a.a.a.g.NONE;
        final b.a.a.a.a.f flowControl = b.a.a.a.a.f.OFF;
        try {
            driver.a(baudRate, dataBits, stopBits, parity, flowControl);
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
            driver.c();
        }
        // Cleared so the next canConnect or connect builds a fresh driver.
        driver = null;
        notifyDisconnected();
    }

    @Override
    protected final byte[] read(int readTimeout) {
        // A readSize above 0 asks for exactly that many bytes. Otherwise one read of up to 4096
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
        if (driver != null && driver.d()) {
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
                        bytesRead = driver.a(tempBuffer);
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
                    final int n = driver.a(buffer);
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
    protected final void write(byte[] message, int[] expectedResponseLength) {
        if (driver != null) {
            driver.b(message);
        }
    }

    @Override
    public final ActivityRequest getSetupRequest(Activity activity) {
        return null;
    }
}
