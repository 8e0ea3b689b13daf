package com.elleren.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel which displays a integer value either as a numerical value or a string representation based on the value of that integer.
 */
public final class EnumChannel extends NullChannel {

    /**
     * String representation of this values labels.
     */
    private String[] labels;

    /**
     * Low bit of the field, used as bit shift.
     */
    private int shift;

    /**
     * High bit of the field.
     */
    private int highBit;

    /**
     * The value offset to be used in either case.
     */
    private int base;

    /**
     * The original value received from the controller.
     */
    private int rawValue;

    public EnumChannel(String name) {
        super(name);
    }

    public final void setLabels(String[] labels) {
        this.labels = labels;
    }

    public final void setShift(int shift) {
        this.shift = shift;
    }

    public final void setHighBit(int highBit) {
        this.highBit = highBit;
    }

    public final int getBase() {
        return base;
    }

    public final void setBase(int base) {
        this.base = base;
    }

    private int getMask() {
        // Same formula as parseBitRange: shift 2 and highBit 4 give 32 - 4 = 28.
        return (2 << highBit) - (1 << shift);
    }

    public final void setValueByLabel(String label) {
        // Number of values the field can hold; shift 2 and highBit 4 give 2^3 = 8.
        int rangeMax = (int) Math.round(Math.pow(2, highBit + 1 - shift));
        for (int i = 0; i < rangeMax; i++) {
            // Values past the end of the label array are named base + i, so labels cover only the
            // first entries.
            if (labels == null || labels.length <= i) {
                if (Integer.toString(base + i).equals(label)) {
                    // Only the field's bits are replaced and other bits of rawValue are kept. With
                    // no match, rawValue is left as it was.
                    rawValue = (i << shift) | (rawValue & ~(getMask()));
                    return;
                }
            } else {
                if (labels[i].equalsIgnoreCase(label)) {
                    rawValue = (i << shift) | (rawValue & ~(getMask()));
                    return;
                }
            }
        }
    }

    public final List<String> getItemLabels() {
        int rangeMax = (int) Math.round(Math.pow(2, highBit + 1 - shift));
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < rangeMax; i++) {
            if (labels == null || labels.length <= i) {
                result.add(Integer.toString(base + i));
            } else {
                // Entries named INVALID stay in the list, spelled in capitals, so list positions
                // keep matching field values.
                if (!labels[i].equalsIgnoreCase("INVALID")) {
                    result.add(labels[i]);
                } else {
                    result.add("INVALID");
                }
            }
        }
        return result;
    }

    public final String getLabel(int value) {
        List<String> labels = getItemLabels();
        // A value beyond the list comes back as its own number, without base added.
        return labels.size() > value ? labels.get(value) : Integer.toString(value);
    }

    @Override
    public final float getValue() {
        return ((rawValue & getMask()) >> shift) + base;
    }
}
