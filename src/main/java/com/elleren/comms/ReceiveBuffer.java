package com.elleren.comms;

import java.util.Arrays;

/**
 * Bytes received by a reader thread and not yet read. The reader fills buffer from writePos and
 * calls append; buffer is also the monitor that readers wait on.
 */
public final class ReceiveBuffer {
	public final byte[] buffer = new byte[4096];
	public int writePos;

	public final int size() {
		return writePos;
	}

	public final int freeSpace() {
		return buffer.length - writePos;
	}

	/**
	 * Records count bytes written at writePos.
	 */
	public final void append(int count) {
		synchronized (buffer) {
			writePos += count;
		}
	}

	/**
	 * Removes and returns up to length bytes from the front.
	 */
	public final byte[] take(int length) {
		synchronized (buffer) {
			int n = Math.min(length, writePos);
			byte[] result = Arrays.copyOf(buffer, n);
			System.arraycopy(buffer, n, buffer, 0, writePos - n);
			writePos -= n;
			return result;
		}
	}

	public final byte[] drain() {
		return take(writePos);
	}

	public final void clear() {
		writePos = 0;
	}
}
