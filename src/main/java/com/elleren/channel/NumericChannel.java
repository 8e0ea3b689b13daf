/*
 * Holds an integer value that callers set directly, together with a unit formula, a min/max range
 * and a DecimalFormat whose fraction digits follow setDecimals.
 */
package com.elleren.channel;

import com.elleren.ecu.EcuConfig;
import com.elleren.binding.ConstantExpression;
import com.elleren.binding.Expression;
import com.elleren.binding.Formula;
import com.elleren.binding.Literal;
import com.elleren.expression.NumericExpression;

import java.text.DecimalFormat;

/**
 * A channel which displays an integer value as a numerical value.
 */
public final class NumericChannel extends NullChannel {

    private EcuConfig context;

    protected int decimals;

    private int value;

    protected DecimalFormat formatter;

    /**
     * The unit stays an empty literal until setUnit parses a formula against the context.
     */
    private Formula unitText = new Literal("");

    /**
     * Lower range value for this channel.
     */
    private NumericExpression minValue = new ConstantExpression(Float.NEGATIVE_INFINITY);

    /**
     * Upper range value for this channel.
     */
    private NumericExpression maxValue = new ConstantExpression(Float.POSITIVE_INFINITY);

    public NumericChannel(EcuConfig context, String name) {
        super(name);
        this.context = context;
        formatter = new DecimalFormat();
    }

    public final void setUnit(String units) {
        this.unitText = Expression.parseFormula(units, context);
    }

    public final void setDecimals(int decimals) {
        this.decimals = decimals;
        // Setting both limits to the same count forces exactly that many digits, so decimals 2
        // formats 5 as "5.00".
        formatter.setMaximumFractionDigits(decimals);
        formatter.setMinimumFractionDigits(decimals);
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setRange(String minValue, String maxValue) {
        this.minValue = Expression.parseNumeric(minValue, context);
        this.maxValue = Expression.parseNumeric(maxValue, context);
        // setRange also resets the value to the rounded maximum, so a max expression of 12.6 gives
        // 13.
        this.value = Math.round(this.maxValue.getValue());
    }

    @Override
    public final float getValue() {
        return value;
    }

    /**
     * The int is widened to float before formatting, so the decimal places set by setDecimals
     * always show as zeros.
     */
    public final String formatValue() {
        return formatter.format((float) value);
    }

}
