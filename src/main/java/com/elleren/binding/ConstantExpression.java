/*
 * Numeric expression that always yields the float given to its constructor.
 */
package com.elleren.binding;

import com.elleren.expression.NumericExpression;

public final class ConstantExpression implements NumericExpression {
    private final float value;

    public ConstantExpression(float value) {
        this.value = value;
    }

    @Override
    public float getValue() {
        return value;
    }
}
