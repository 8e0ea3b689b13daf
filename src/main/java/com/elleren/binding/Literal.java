/*
 * Formula for plain text: both the shown text and the definition text are the constructor's
 * string.
 */
package com.elleren.binding;

public final class Literal implements Formula {
    private final String text;

    public Literal(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String getText() {
        return text;
    }
}
