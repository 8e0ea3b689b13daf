package com.elleren.expression;

/**
 * A number given by the definition, either a constant or an expression evaluated on each call.
 */
public interface NumericExpression {
    float getValue();
}
