/*
 * Maps a bit field inside a paged value onto a numbered or labelled choice. The field spans bits
 * bitOffset through highBit of the value at index 0. Reads mask and shift that field, then add
 * baseValue. Writes by label replace only the field bits. Options take their names from the label
 * array, and any index past its end is named by baseValue plus that index. isValid decodes the
 * field from both the value and shadow buffers and compares the two.
 */
package com.elleren.channel;

import com.elleren.ecu.EcuConfig;

import java.util.ArrayList;
import java.util.List;

public final class EnumParameter extends PagedChannel {

    private String[] labels;
    private int bitOffset = 0; // Offset of the bits
    private int highBit = 0; // Index of the highest bit

    private int baseValue = 0;

    public EnumParameter(EcuConfig ecuDef, String name, int page,
                         String typeName, int offset) {
        super(ecuDef, name, page, typeName, offset);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setBitOffset(int bitOffset) {
        this.bitOffset = bitOffset;
    }

    public void setHighBit(int highBit) {
        this.highBit = highBit;
    }

    public int getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * Sets bits bitOffset through highBit inclusive. Example: offset 2, high bit 4 gives (2<<4) -
     * (1<<2) = 28 = 0b11100.
     */
    private int getBitMask() {
        return (2 << highBit) - (1 << bitOffset);
    }

    public void setValueByLabel(final String label) {
        byte[][] values = context.getValueBuffer();
        // This is the number of codes the field can hold: offset 2 with high bit 4 gives 2^3 = 8.
        int max = (int) Math.round(Math.pow(2, highBit + 1 - bitOffset));
        for (int i = 0; i < max; i++) {
            // A label at index i selects code i. Where labels are missing or too short, the text
            // is matched against the decimal baseValue + i instead. The first match wins, and a
            // label with no match writes nothing.
            if ((labels != null) && (labels.length > i)) {
                if (labels[i].equalsIgnoreCase(label)) {
                    writeValueAt(0, (readValueAt(0, values) & ~getBitMask())
                            | (i << bitOffset), values);
                    return;
                }
            } else if (Integer.toString(baseValue + i).equals(label)) {
                writeValueAt(0, (readValueAt(0, values) & ~getBitMask())
                        | (i << bitOffset), values);
                return;
            }
        }
    }

    public List<String> getItemLabels() {
        // This produces one entry per code, using the same count as setValueByLabel.
        int max = (int) Math.round(Math.pow(2, highBit + 1 - bitOffset));

        List<String> rv = new ArrayList<String>();

        for (int i = 0; i < max; i++) {
            if ((labels != null) && (labels.length > i)) {
                // A label equal to INVALID in any letter case is listed in upper case.
                if (labels[i].equalsIgnoreCase("INVALID")) {
                    rv.add("INVALID");
                } else {
                    rv.add(labels[i]);
                }
            } else {
                rv.add(Integer.toString(baseValue + i));
            }
        }

        return rv;
    }

    public String getOptionLabel(int i) {
        // Indices past the labels fall back to the bare index, without baseValue.
        return labels.length > i ? labels[i] : Integer.toString(i);
    }

    @Override
    public float getValue() {
        // Example: raw 0b10110 with offset 2 and high bit 4 uses mask 28, which keeps 0b10100.
        // Shifting gives 5, and baseValue is added to that.
        return ((readValueAt(0, context.getValueBuffer()) & getBitMask())
                >> bitOffset) + baseValue;
    }

    @Override
    public long getRoundedValue() {
        return decodeLong(context.getValueBuffer());
    }

    private long decodeLong(byte[][] data) {
        return ((readValueAt(0, data) & getBitMask()) >> bitOffset)
                + baseValue;
    }

    @Override
    public boolean isValid() {
        // The result is valid only when the decoded field matches in the value and shadow buffers.
        // Bits outside the field are ignored.
        return (float) getRoundedValue() == decodeLong(context.getShadowBuffer());
    }

    @Override
    public int getOffset(int xy) {
        // An enum reads a single value, so every index maps to the base offset.
        return super.getOffset(0);
    }

    @Override
    public float valueAt(int x, int y) {
        // Not applicable to enums
        return 0.0F;
    }


}
