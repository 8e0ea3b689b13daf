package com.elleren.binding;

import com.elleren.channel.ChannelBase;
import com.elleren.expression.NumericExpression;

/**
 * A compiled expression or one of its parts.
 */
public abstract class ExpressionNode implements NumericExpression {
    public abstract float evaluate();

    @Override
    public final float getValue() {
        return evaluate();
    }

    /**
     * The value a name stands for; null for anything but a name.
     */
    ChannelBase getChannel() {
        return null;
    }
}
