/*
 * Decodes a raw integer of the declared type from received data and presents it as (raw + offset)
 * * scale. Scale and offset are numeric expressions parsed against the EcuConfig context.
 * readValue stores the raw value under the object's lock on every read, whether or not it changed.
 * It then queues dependent computed variables, notifies observers, and widens the running minimum
 * and maximum of the raw values seen. getMin and getMax pass those raw bounds through the same
 * formula, and getTypeMin and getTypeMax do the same with the limits of the raw type.
 */
package com.elleren.channel;

import com.elleren.ecu.EcuConfig;
import com.elleren.binding.Expression;
import com.elleren.binding.Formula;
import com.elleren.expression.NumericExpression;

public final class ScaledChannel extends ValueChannel {

    /**
     * Scale used on received values.
     */
    protected NumericExpression scale;

    /**
     * Offset applied during display.
     */
    protected NumericExpression offsetValue;

    /**
     * Min raw value read from MCU.
     */
    protected float minRaw;

    /**
     * Max raw value read from the MCU.
     */
    protected float maxRaw;

    /**
     * Raw value read from MCU.
     */
    protected long rawValue;

    /**
     * Label used for this channel.
     */
    protected Formula label;

    /**
     * The data type used to represent the value of this channel.
     */
    public DataType rawType;

    /**
     * Parent ecu context.
     */
    protected final EcuConfig context;

    /**
     * The label, scale and offset strings are parsed once here. getValue() is called on the
     * resulting expressions at each use. The index argument is written straight into the inherited
     * field.
     */
    public ScaledChannel(EcuConfig context, String name, String type, int offset, String label, String scale, String offsetValue, int index) {
        super(name);
        this.context = context;
        // Decoding and getSize use rawType; the inherited dataType is not set here.
        this.rawType = parseDataType(type);
        this.offset = offset;
        this.label = Expression.parseFormula(label, context);
        this.index = index;
        // The bounds start inverted so that the first read sets both. Before any read, getMin with
        // offset 0 and scale 1 returns Float.MAX_VALUE.
        this.minRaw = Float.MAX_VALUE;
        this.maxRaw = -Float.MAX_VALUE;
        this.scale = Expression.parseNumeric(scale, context);
        this.offsetValue = Expression.parseNumeric(offsetValue, context);
    }

    @Override
    public final float getScale() {
        return scale.getValue();
    }

    @Override
    public final float getOffsetValue() {
        return offsetValue.getValue();
    }

    @Override
    public final void readValue(byte[] data) {
        switch (rawType) {
            case U08:
                synchronized (this) {
                    // U08 masks the byte to the range 0 to 255, while S08 sign-extends it, so byte
                    // 0xFF reads as 255 or as -1.
                    rawValue = (data[offset] & 0xff);
                }
                break;
            case S08:
                synchronized (this) {
                    rawValue = (data[offset] << 0);
                }
                break;
            case U16:
                if (context.isBigEndian()) {
                    synchronized (this) {
                        // For bytes 0x12 then 0x34, big-endian gives 0x1234 and little-endian
                        // gives 0x3412.
                        rawValue = (data[offset + 1] & 0xff) << 0 |
                                (data[offset] & 0xff) << 8;
                    }
                } else {
                    synchronized (this) {
                        rawValue = (data[offset] & 0xff) << 0 |
                                (data[offset + 1] & 0xff) << 8;
                    }
                }
                break;
            case S16:
                if (context.isBigEndian()) {
                    synchronized (this) {
                        // The high byte is not masked, so its sign carries: bytes 0xFF, 0xFE read
                        // big-endian give -256 | 254 = -2.
                        rawValue = (data[offset + 1] & 0xff) << 0 |
                                (data[offset] << 8);
                    }
                } else {
                    synchronized (this) {
                        rawValue = (data[offset] & 0xff) << 0 |
                                (data[offset + 1] << 8);
                    }
                }
                break;
            case U32:
            case S32:
                // Same byte order rule as U16; S32 keeps the sign of the top byte.
                long v32 = context.isBigEndian()
                        ? (data[offset] & 0xffL) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff)
                        : (data[offset + 3] & 0xffL) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8 | (data[offset] & 0xff);
                // The cast to int turns the top bit into the sign, so all-ones bytes give -1 for
                // S32 and 4294967295 for U32.
                synchronized (this) {
                    rawValue = rawType == DataType.S32 ? (int) v32 : v32;
                }
                break;
        }

        // Listeners are queued before observers are notified, and both happen on every read,
        // before the min and max update.
        context.queueComputed(listeners);
        notifyObservers();

        // The min and max are updated outside the lock.
        if (rawValue > maxRaw) {
            maxRaw = rawValue;
        }
        if (rawValue < minRaw) {
            minRaw = rawValue;
        }
    }

    @Override
    public final synchronized float getValue() {
        // The offset is added before scaling: raw 100, offset -40 and scale 0.5 give (100 - 40) *
        // 0.5 = 30.
        return (rawValue + offsetValue.getValue()) * scale.getValue();
    }

    @Override
    public final synchronized float valueAt(int index, int subIndex) {
        // The indices are ignored, so every position reports the current scaled value.
        return getValue();
    }

    @Override
    public final float getMin() {
        return (minRaw + offsetValue.getValue()) * scale.getValue();
    }

    @Override
    public final float getMax() {
        return (maxRaw + offsetValue.getValue()) * scale.getValue();
    }

    /**
     * The size comes from rawType, which the constructor sets, rather than from the inherited
     * dataType.
     */
    @Override
    public final int getSize() {
        return rawType.getSize();
    }


    @Override
    public final float getTypeMax() {
        // For U16 with offset -40 and scale 0.5, this gives (65535 - 40) * 0.5 = 32747.5.
        long dataTypeMax = 0;
        switch (rawType) {
            case U08:
                dataTypeMax = (long) (Math.pow(2, 8) - 1);
                break;
            case S08:
                dataTypeMax = (long) (Math.pow(2, 7) - 1);
                break;
            case U16:
                dataTypeMax = (long) (Math.pow(2, 16) - 1);
                break;
            case S16:
                dataTypeMax = (long) (Math.pow(2, 15) - 1);
                break;
            case U32:
                dataTypeMax = (long) (Math.pow(2, 32) - 1);
                break;
            case S32:
                dataTypeMax = (long) (Math.pow(2, 31) - 1);
                break;
        }
        return  (dataTypeMax + offsetValue.getValue()) * scale.getValue();
    }

    @Override
    public final float getTypeMin() {
        // Unsigned types keep a minimum of 0. With a negative scale, getTypeMin comes out above
        // getTypeMax.
        long dataTypeMin = 0;
        switch (rawType) {
            case S08:
                dataTypeMin = -(long) (Math.pow(2, 7));
                break;
            case S16:
                dataTypeMin = -(long) (Math.pow(2, 15));
                break;
            case S32:
                dataTypeMin = -(long) (Math.pow(2, 31));
                break;
        }
        return (dataTypeMin + offsetValue.getValue()) * scale.getValue();
    }
}
