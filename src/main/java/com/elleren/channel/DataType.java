package com.elleren.channel;

/**
 * Storage types of definition values, with their size in bytes.
 */
public enum DataType {
    U08(1), S08(1), U16(2), S16(2), U32(4), S32(4);

    private final int size;

    DataType(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
