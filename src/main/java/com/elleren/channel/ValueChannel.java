package com.elleren.channel;

/**
 * Channel decoded from a byte array at offset; subclasses give scale, offset and type limits for
 * display.
 */
public abstract class ValueChannel extends Channel {

    /**
     * Data offset to this channels value.
     */
    public int offset;

    /**
     * The data type of this channel's value.
     */
    public DataType dataType;

    public ValueChannel(String name) {
        super(name);
    }

    /**
     * Read data from the specified array.
     *
     * @param data
     */
    public abstract void readValue(byte[] data);

    public abstract float getScale();

    public abstract float getOffsetValue();

    public abstract float getTypeMin();

    public abstract float getTypeMax();

    @Override
    public abstract float getValue();
}
