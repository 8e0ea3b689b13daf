/*
 * Models a single value stored as a raw integer of its data type in the paged buffers. Reads
 * decode raw to shown units through translate and scale. Writes clamp the input to the optional
 * limits and to the type maximum, then convert back to raw. The limits stay unbounded until
 * setLimits supplies expressions. getMin and getMax report the type's full raw range in shown
 * units. isValid compares raw numbers in the shadow and value buffers.
 */
package com.elleren.channel;

import com.elleren.binding.ConstantExpression;
import com.elleren.binding.Expression;
import com.elleren.expression.NumericExpression;
import com.elleren.ecu.EcuConfig;

/**
 * Stores a raw number; the shown value is (raw + translate) * scale, with both expressions evaluated
 * on every access.
 */
public class Scalar extends PagedChannel {
    private float minValue;
    private float maxValue;

    protected NumericExpression scale; // Scaling expression
    protected NumericExpression translate;    // Translation expression
    private NumericExpression lowerLimit = new ConstantExpression(
            Float.NEGATIVE_INFINITY);
    private NumericExpression upperLimit = new ConstantExpression(
            Float.POSITIVE_INFINITY);

    public Scalar(EcuConfig ecuDef, String name, String scaleOp,
                  String offsetOp, int page, String typeName, int offset) {
        super(ecuDef, name, page, typeName, offset);

        scale = Expression.parseNumeric(scaleOp, ecuDef);
        translate = Expression.parseNumeric(offsetOp, ecuDef);
        // Raw range of the data type, scaled by getMin and getMax: U08 gives 0..255, S16 -32768..32767.
        boolean signed = dataType.name().startsWith("S");
        maxValue = (float) Math.pow(2, dataType.getSize() * 8 - (signed ? 1 : 0)) - 1;
        minValue = signed ? -maxValue - 1 : 0;
    }

    public void setLimits(String min, String max) {
        // Expressions are kept rather than their values, so getLowerLimit and getUpperLimit
        // re-evaluate them on every call.
        this.lowerLimit = Expression.parseNumeric(min, context);
        this.upperLimit = Expression.parseNumeric(max, context);
    }

    public float getLowerLimit() {
        return lowerLimit.getValue();
    }

    public float getUpperLimit() {
        return upperLimit.getValue();
    }

    public int getFormatWidth()
    {
        // Width comes from the larger limit magnitude, truncated to int. For example, limits -40
        // and 120.5 with precision 1 give 3 integer digits plus 2, which makes 5 characters.
        int largest = (int) Math.max(Math.abs(lowerLimit.getValue()),
                Math.abs(upperLimit.getValue()));
        int fractionWidth = 0;
        int integerWidth = Integer.toString(largest).length();
        if (precision > 0) {
            // The extra place holds the decimal point.
            fractionWidth = precision + 1;
        }

        return integerWidth + fractionWidth;
    }

    @Override
    public int getOffset(int xy) {
        // A scalar has one cell, so the index is ignored.
        return offset;
    }

    public final String formatValue() {
        return formatter.format(getValue());
    }

    public final String formatFloat(float value) {
        return formatter.format(value);
    }

    @Override
    public final float getMin() {
        return (minValue + translate.getValue()) * scale.getValue();
    }

    @Override
    public final float getMax() {
        return (maxValue + translate.getValue()) * scale.getValue();
    }

    @Override
    public float valueAt(int x, int y) {
        // Scalars have no table cells
        return 0.0F;
    }

    public final void setValueAt(int idx, float value) {
        // setValueAt applies the limits while setValue skips them. Both still cap the value at the
        // type maximum.
        writeValue(idx, value, context.getValueBuffer(), true);
    }

    public final void setValue(float value) {
        writeValue(0, value, context.getValueBuffer(), false);
    }

    /**
     * Order matters: limits first, then the type maximum, then conversion to raw as round(v /
     * scale - translate). With scale 0.1 and offset 0, 12.34 is stored as 123.
     */
    protected final void writeValue(int idx, float v, byte[][] buffer,
                                    boolean limits) {
        if (limits) {
            if (v < getLowerLimit()) {
                v = getLowerLimit();
            }
            if (v > getUpperLimit()) {
                v = getUpperLimit();
            }
        }

        float max = getRawMax();

        if (v > max) {
            v = max;
        }

        // Example with scale 0.5 and translate 10: the value 30 is stored as round(60 - 10) = 50.
        // decodeValue maps 50 back to (50 + 10) * 0.5 = 30.
        writeValueAt(idx, Math.round(v / scale.getValue() - translate.getValue()), buffer);
    }

    @Override
    public final float getValue() {
        return decodeValue(context.getValueBuffer());
    }

    public final float getShadowValue() {
        return decodeValue(context.getShadowBuffer());
    }

    private float decodeValue(byte[][] values) {
        // This inverts the write conversion: with scale 0.1 and translate 0, raw 123 reads as
        // 12.3.
        return (readValue(values) + translate.getValue()) * scale.getValue();
    }

    // Largest value the data type can hold, scaled
    private float getRawMax() {
        // Integer division gives 127 for S08, 32767 for S16 and 2147483647 for S32. A type outside
        // these six cases leaves max at 0.
        long max = 0;
        switch (dataType) {
            case S08:
                max = 0xff / 2;
                break;
            case U08:
                max = 0xff;
                break;
            case S16:
                max = 0xffff / 2;
                break;
            case U16:
                max = 0xffff;
                break;
            case S32:
                max = 0xffffffffL / 2;
                break;
            case U32:
                max = 0xffffffffL;
                break;
        }

        // The same formula as decodeValue is used, so writeValue can compare the cap with a value
        // still in shown units.
        return (max + translate.getValue()) * scale.getValue();
    }

    @Override
    public boolean isValid() {
        // Raw numbers are compared directly, without translate or scale.
        return readValue(context.getShadowBuffer()) == readValue(context
                .getValueBuffer());
    }
}
