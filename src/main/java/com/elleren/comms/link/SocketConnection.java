/*
 * Carries bytes to and from the ECU over TCP. isAvailable reads the address and port settings, and
 * it has to succeed before connect, because connect passes the stored values to a
 * SocketConnectTask on a new thread, which fills in the socket and streams and reports back. read
 * returns either an exact requestedLength block or whatever is already buffered, up to 4096 bytes;
 * on failure it stops and reports a lost link. write sends and flushes one message. read and write
 * share lastTimestamp to log how long each transfer took and the gap since the previous one.
 */
package com.elleren.comms.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.comms.ChannelDefaults;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.ConnectionType;
import com.elleren.util.ByteUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP socket connection to the ECU.
 *
 */
public final class SocketConnection extends ByteStreamConnection {
    /**
     * Only records whether the last isAvailable found usable settings; it says nothing about
     * whether the socket is open.
     */
    private boolean connected = false;

    /**
     * Set by isAvailable. The socket and streams below are filled in by SocketConnectTask on its
     * own thread and cleared by disconnect.
     */
    String ecuAddress;
    int ecuPort;
    Socket socket;
    OutputStream output;
    InputStream input;

    /**
     * Time in ms at which the last read or write finished; 0 means none yet, so the first transfer
     * logs no gap.
     */
    private long lastTimestamp = 0;
    private ChannelDefaults timing = new ChannelDefaults();

    private SocketConnectTask connectTask;
    private Thread thread;

    SocketConnection() {
        super();
    }

    @Override
    public final ConnectionType getType() {
        return ConnectionType.NETWORK;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected final boolean isAvailable() {
        connected = false;
        final String address = AppSettings.getString(R.string.prefkey_ECU_address);
        int port = 0;
        final String portStr = AppSettings.getString(R.string.prefkey_ECU_port);

        // Validate
        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric string such
            // as "abc", so port stays 0 and the check below returns false, just as for a missing
            // address.
            port = Integer.valueOf(portStr);
        } catch (NumberFormatException e) {
            Log.e("Socket_ECUConnection", String.format("Could not parse %s as a port number", portStr));
        }
        if (address == null || port == 0) {
            connected = false;
        } else {
            ecuAddress = address;
            ecuPort = port;
            connected = true;
        }
        return connected;
    }

    @Override
    public final void connect() {
        // Returns at once; socket, input and output stay null until the task assigns them, and the
        // outcome arrives later through notifyConnected or notifyConnectFailed on the task thread.
        connectTask = new SocketConnectTask(this);
        this.thread = new Thread(connectTask);
        this.thread.setName("Socket_ECUConnection");
        this.thread.start();
    }

    @Override
    public final void disconnect() {
        // Closes in the order input, output, socket, nulling each; an IOException from one close
        // skips the closes after it.
        try {
            if(input!=null) {
                input.close();
                input = null;
            }
            if(output!=null) {
                output.close();
                output = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final byte[] read(int length) {
        // A requestedLength above 0 is an exact count. Otherwise up to 4096 bytes are taken from
        // what is already buffered.
        int size = requestedLength;
        boolean chunkRead = false;
        if (size > 0) {
            chunkRead = true;
        } else {
            size = 4096;
        }
        // The array returned in every case, including the failure path at the end.
        byte[] buffer = takeBuffer(size);
        // With no socket at all, control falls straight through to stop and notifyConnectionLost.
        if (socket != null) {
            if (socket.isClosed()) {
                notifyDisconnected();
            }
            try {
                // available counts the bytes that can be read without blocking, and it decides how
                // much stale data is dropped.
                int bytesAvailable = input.available();
                // A requestedLength of -1 waits one second and then samples available again.
                if (requestedLength == -1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bytesAvailable = input.available();
                }

                // Remove messages greater than size from the buffer
                if (bytesAvailable > size) {
                    // Keeps only the newest bytes: with 30 available and size 12, up to 18 of the
                    // oldest are read into a scratch array and logged, leaving 12 for the read
                    // below.
                    final int numToSkip = bytesAvailable - size;
                    final byte[] dreck = new byte[numToSkip];
                    int skip = input.read(dreck, 0, numToSkip);
                    Log.d("Socket_ECUConnection", String.format("Removing %d bytes of dreck %s", skip, ByteUtils.toHexString(dreck, skip)));
                }

                // Reads on this connection run one at a time, and lastTimestamp is updated under
                // the same lock.
                synchronized(this) {
                    long now = System.currentTimeMillis();
                    if(chunkRead) {
                        int chunkCount = 0;
                        int bytesToRead = size;
                        int offset = 0;
                        int bytesRead;
                        boolean fullLoad = false;
                        // Each pass asks only for the bytes still missing, and a read that reaches
                        // size ends the loop. A blocking read throws SocketTimeoutException after
                        // the 5000 ms set by the connect task; the end of the stream (the ECU
                        // closed the link) is a lost connection.
                        do {
                            // Example with size 12: a first read of 5 gives offset 5 and
                            // bytesToRead 7; a second read of 7 makes 5 + 7 = 12, which is not
                            // below size, so fullLoad ends the loop.
                            chunkCount++;
                            bytesRead = input.read(buffer, offset, bytesToRead);
                            if (bytesRead < 0) {
                                throw new EOFException();
                            }
                            if (offset + bytesRead < size) {
                                offset += bytesRead;
                                bytesToRead = size - offset ;
                            } else {
                                fullLoad = true;
                            }
                        }while (!fullLoad);
                        if (chunkCount > 1) {
                            Log.d("Socket_ECUConnection", "Read chunks:" + chunkCount);
                        }

                    } else {
                        // Zeroed so that bytes past what the read returns are 0, not whatever the
                        // array held before.
                        Arrays.fill(buffer, (byte) 0);
                        // With nothing available, maxAmount is 0 and the zeroed buffer is returned
                        // without a read.
                        final int maxAmount = Math.min(bytesAvailable, size);
                        if (maxAmount > 0) {
                            final int bytesRead = input.read(buffer, 0, maxAmount);
                            Log.d("Socket_ECUConnection", String.format("Read %d bytes : %s", bytesRead, ByteUtils.toHexString(buffer, bytesRead)));
                        } else {
                            Log.d("Socket_ECUConnection", "Nothing to read!");
                        }
                    }
                    // then - now is this read's duration and now - lastTimestamp is the gap since
                    // the previous transfer.
                    long then = System.currentTimeMillis();
                    if (lastTimestamp != 0) {
                        Log.d("Socket_ECUConnection", String.format("Read %d %d", then - now , now - lastTimestamp));
                    }
                    lastTimestamp = then;
                    return buffer;
                }
            } catch (IOException e) {
                Log.e("Socket_ECUConnection", "IOException!", e);
            }
        }
        // Reached with no socket or after any IOException, including EOF and a read timeout; the
        // buffer returned may be only partly filled.
        stop();
        notifyConnectionLost();
        return buffer;
    }

    @Override
    public final void write(byte[] message, int[] delayMillis) {
        try {
            // Logged with the same two durations as read, and it moves the shared lastTimestamp
            // forward.
            long now = System.currentTimeMillis();
            output.write(message);
            output.flush();
            long then = System.currentTimeMillis();
            if (lastTimestamp != 0) {
                Log.d("Socket_ECUConnection", String.format("Write %d %d", then - now, now - lastTimestamp));
            }
            lastTimestamp = then;
        } catch (IOException e) {
            Log.e("Socket_ECUConnection", "IOException!", e);
            stop();
            notifyConnectionLost();
        }
    }

    @Override
    public final ActivityRequest getSetupRequest(Activity activity) {
        // The network link needs no setup activity, so no request is returned.
        return null;
    }
}
