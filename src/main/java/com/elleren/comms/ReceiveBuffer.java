package com.elleren.comms;

import java.util.Arrays;

/**
 * Bytes received by a reader thread and not yet read. The reader fills buffer from writePos and
 * calls append; buffer is also the monitor that readers wait on.
 */
public final class ReceiveBuffer {
	public final byte[] buffer = new byte[4096];
	public int writePos;
	/**
	 * Start of the bytes not yet read. take moves only this: the reader may be filling the buffer
	 * from the writePos it passed before the take.
	 */
	private int readPos;

	public final int size() {
		return writePos - readPos;
	}

	public final int freeSpace() {
		return buffer.length - writePos;
	}

	/**
	 * Records count bytes written at writePos, and drops the bytes already read: this runs on the
	 * reader's thread, between two of its reads.
	 */
	public final void append(int count) {
		synchronized (buffer) {
			writePos += count;
			System.arraycopy(buffer, readPos, buffer, 0, writePos - readPos);
			writePos -= readPos;
			readPos = 0;
		}
	}

	/**
	 * Removes and returns up to length bytes from the front.
	 */
	public final byte[] take(int length) {
		synchronized (buffer) {
			int n = Math.min(length, size());
			byte[] result = Arrays.copyOfRange(buffer, readPos, readPos + n);
			readPos += n;
			return result;
		}
	}

	public final byte[] drain() {
		return take(size());
	}

	public final void clear() {
		writePos = 0;
		readPos = 0;
	}
}
