/*
 * Reads big-endian values through one 8192-byte block: seek only moves a logical position, and
 * next() reloads the block from that position whenever it falls outside the loaded window, so each
 * typed read goes through next() and readBytes.
 */
package com.elleren;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Big-endian reads from a RandomAccessFile through a block buffer, so the many small seek/read
 * pairs of a log reader cost one file read per block.
 */
public final class BinaryReader {
    private final RandomAccessFile file;
    private final byte[] buffer = new byte[8192];
    /**
     * -1 means no block is loaded yet, so the first read always fills the buffer.
     */
    private long bufferStart = -1;
    private int bufferLength;
    private long position;

    public BinaryReader(RandomAccessFile file) {
        this.file = file;
    }

    public long length() throws IOException {
        return file.length();
    }

    public void seek(long position) {
        this.position = position;
    }

    private int next() throws IOException {
        // Any position outside [bufferStart, bufferStart + bufferLength) reloads: after a full
        // block at 0, position 8192 reloads from 8192, and seeking back reloads too.
        if (bufferStart < 0 || position < bufferStart || position >= bufferStart + bufferLength) {
            file.seek(position);
            bufferStart = position;
            // read returns -1 at end of file; that and 0 both end in EOFException, so a multi-byte
            // read cut short by the file's end throws partway.
            bufferLength = Math.max(file.read(buffer, 0, buffer.length), 0);
            if (bufferLength == 0) {
                throw new EOFException();
            }
        }
        // The mask gives 0..255, so the ORs in readBytes are not sign-extended.
        return buffer[(int) (position++ - bufferStart)] & 0xFF;
    }

    private long readBytes(int count) throws IOException {
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Most significant byte first: 0x01, 0x02 gives 0x0102 = 258.
            value = (value << 8) | next();
        }
        return value;
    }

    public byte readByte() throws IOException {
        return (byte) next();
    }

    public short readShort() throws IOException {
        // The cast keeps the low 16 bits, so 0xFF, 0xFE reads as -2.
        return (short) readBytes(2);
    }

    public int readInt() throws IOException {
        return (int) readBytes(4);
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readBytes(8));
    }
}
