/*
 * Runs on the reader thread of a connected Bluetooth socket, copying incoming bytes into the
 * owner's receiveBuffer and waking read() once a fixed-length request is met. cancel clears
 * running and closes both streams and the socket, which ends the blocking read with an
 * IOException. write sends the bytes either all at once or one at a time with a pause after each.
 */
package com.elleren.comms.link;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedRunnable implements Runnable {

	final BluetoothEcuConnection owner;

	/**
	 * Volatile because cancel runs on a different thread from run.
	 */
	private volatile boolean running = true;

    private final BluetoothSocket socket;
    /**
     * Null when the socket streams could not be obtained.
     */
    private final InputStream inputStream;
    private final OutputStream outputStream;

	public ConnectedRunnable(BluetoothEcuConnection connection,
            BluetoothSocket socket) {
		this.owner = connection;
        Log.d("Bluetooth_ECUConnection", "create ConnectedThread");
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("Bluetooth_ECUConnection", "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    public final void cancel() {
		running = false;
   
    	if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {

			}
		}
    	if (outputStream != null) {
    		try {
    			outputStream.close();
    		} catch (IOException e) {

    		}
    	}
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("Bluetooth_ECUConnection", "close() of connect socket failed", e);
        }
    }

	public final void run() {
		Log.i("Bluetooth_ECUConnection", "BEGIN mConnectedThread");
		while (running) {
			try {
				// Reads straight into the backing array at writePos, limited to freeSpace, then
				// advances the buffer by the count read.
				owner.receiveBuffer.append(inputStream
						.read(owner.receiveBuffer.buffer,
								owner.receiveBuffer.writePos,
								owner.receiveBuffer.freeSpace()));
				
				// Notifies only for fixed-length requests that are now met: with 8 requested, a
				// pass that brings 5 bytes does nothing, and the next pass bringing 3 more wakes
				// the reader.
				if (owner.requestedLength <= owner.receiveBuffer.size() && owner.requestedLength != -1){
					synchronized (owner.receiveBuffer.buffer) {
						owner.receiveBuffer.buffer.notify();
					}
				}
			} catch (IOException e) {
				// An IOException after cancel is the expected result of closing, so it is not
				// reported as a lost link.
				if (running) {
					owner.notifyConnectionLost();
				}
				break;
			}
		}
	}

	public final void write(byte[] out, int[] delayMillis) {
		// Without delays the whole array goes in one write, and only while running.
		if (delayMillis == null) {
			if (running) {
				try {
					outputStream.write(out);
				} catch (IOException e) {
					Log.e("Bluetooth_ECUConnection", "Exception during write",
							e);
				}
			}
		} else {
			try {
				// Byte j is followed by delayMillis[j]; bytes past the end of the array get no
				// pause, so 3 bytes with {10} pause 10 ms only after the first.
				for (int j = 0; j < out.length; j++) {
					if (j > 0) {
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
						}
					}
					outputStream.write(out[j]);
					if (delayMillis != null && delayMillis.length > j) {
						try {
							Thread.sleep(delayMillis[j]);
						} catch (InterruptedException e) {
						}
					}
				}
			} catch (IOException e) {
				Log.e("Bluetooth_ECUConnection", "Exception during write", e);
			}
		}
	}
}
