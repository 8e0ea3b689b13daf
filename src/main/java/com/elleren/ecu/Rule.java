package com.elleren.ecu;

/**
 * A named rule of the definition and its expression text.
 */
public final class Rule {
    private final String name;
    private final String expression;

    public Rule(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }
}
