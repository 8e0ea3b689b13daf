/*
 * Extracts a bit field from a received data block. The constructor turns a bracketed range such as
 * [2:4] into a mask, a shift and an extra byte offset. readValue decodes the whole word of the
 * declared type at that offset, then masks and shifts it. A changed result is stored under the
 * object's lock, observers are notified, and dependent computed variables are queued on the
 * EcuConfig context. Scale is fixed at 1 and offset at 0, so the type range runs from 0 to the
 * largest field value.
 */
package com.elleren.channel;

import com.elleren.ecu.EcuConfig;

public final class BitFieldChannel extends ValueChannel {

    private static final String TAG = ValueChannel.class.getName();

    /**
     * Bit mask for this field.
     */
    protected int mask;

    /**
     * Bit shift.
     */
    protected int shift;

    /**
     * Raw value of this field.
     */
    protected int value;

    /**
     * Additional byte offset used for bit field data.
     */
    protected int byteOffset;

    /**
     * Parent ecu context.
     */
    private EcuConfig context;


    /**
     * Type names that parseDataType does not recognise fall back to U08.
     */
    public BitFieldChannel(EcuConfig context, String name, String type, int offset, String bitRange) {
        super(name);
        BitRange range = parseBitRange(bitRange);
        this.shift = range.bitLow;
        this.mask = range.mask;
        this.byteOffset = range.byteOffset;
        this.context = context;
        this.dataType = parseDataType(type);
        // The range's byte offset moves the field past the given offset: [0:7+1] at 8 reads byte 9.
        this.offset = offset + range.byteOffset;
    }

    @Override
    public final float getValue() {
        return value;
    }

    /**
     * The indices are ignored, because a bit field holds a single value.
     */
    @Override
    public final float valueAt(int index, int subIndex) {
        return value;
    }

    /**
     * Indexing starts at the adjusted offset, so data must hold getSize() bytes from there.
     */
    @Override
    public final void readValue(byte[] data) {
        int v = 0;

            switch (dataType) {
                case U08:
                    v = (data[offset] & 0xff);
                    break;
                case S08:
                    v = (data[offset] << 0);
                    break;
                case U16:
                    // As in PagedChannel, context.isBigEndian() puts the high byte first.
                    if (context.isBigEndian()) {
                        v = (data[offset + 1] & 0xff) << 0 |
                                (data[offset] & 0xff) << 8;
                    } else {
                        v = (data[offset] & 0xff) << 0 |
                                (data[offset + 1] & 0xff) << 8;
                    }
                    break;
                case S16:
                    if (context.isBigEndian()) {
                        v = (data[offset + 1] & 0xff) << 0 |
                                (data[offset] << 8);
                    } else {
                        v = (data[offset] & 0xff) << 0 |
                                (data[offset + 1] << 8);
                    }
                    break;
                case U32:
                case S32:
                    if (context.isBigEndian()) {
                        v = (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 |
                                (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
                    } else {
                        v = (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 |
                                (data[offset + 1] & 0xff) << 8 | (data[offset] & 0xff);
                    }
                    break;
            }


        // Range [2:4] gives mask 28 and shift 2, so byte 180 becomes 180 & 28 = 20, and 20 >>> 2 =
        // 5. A range string that parseBitRange cannot match leaves mask 0, so the result is always
        // 0.
        v = (v & mask) >>> shift;

        // Only a changed value is stored and published. Since value starts at 0, a first read of 0
        // notifies no one.
        if (v != value) {
            synchronized (this) {
                value = v;
            }
            notifyObservers();
            context.queueComputed(listeners);
        }
    }

    @Override
    public final float getTypeMin() {
        return 0;
    }

    @Override
    public final float getTypeMax() {
        // This is the largest value the field can hold, for example 28 >>> 2 = 7 for [2:4].
        return mask >>> shift;
    }

    @Override
    public final float getScale() {
        // A scale of 1 and an offset of 0 leave the raw field value unchanged.
        return 1;
    }

    @Override
    public final float getOffsetValue() {
        return 0;
    }

    @Override
    public final int getSize() {
        // This is the size of the whole word that readValue decodes, not the width of the bit
        // field.
        return dataType.getSize();
    }
}
