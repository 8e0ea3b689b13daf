package com.elleren.binding;

import com.elleren.ecu.EcuConfig;
import com.elleren.expression.NumericExpression;

/**
 * Reads the numbers and texts of a definition. A number may be plain or an expression, with or
 * without its surrounding braces; a text is literal unless it is a braced expression.
 */
public final class Expression {
    private Expression() {
    }

    public static NumericExpression parseNumeric(String text, EcuConfig ecu) {
        return new ExpressionCompiler().compile(text, ecu, null);
    }

    public static Formula parseFormula(final String text, EcuConfig ecu) {
        if (!text.trim().startsWith("{")) {
            return new Literal(text);
        }
        final ExpressionNode node = new ExpressionCompiler().compile(text, ecu, null);
        return new Formula() {
            @Override
            public String getString() {
                float v = node.evaluate();
                return v == (long) v ? Long.toString((long) v) : Float.toString(v);
            }

            @Override
            public String getText() {
                return text;
            }
        };
    }
}
