package com.elleren.channel;

/**
 * A channel whose indexed values are always zero.
 */
public abstract class NullChannel extends Channel {

    public NullChannel(String name) {
        super(name);
    }

    /**
     * Indices are ignored, so subclasses supply only getValue.
     */
    @Override
    public final float valueAt(int index, int subIndex) {
        return 0;
    }
}
