package com.elleren.binding;

/**
 * A text of the definition, such as a label or units: plain text, or an expression shown as its
 * current value.
 */
public interface Formula {
    /**
     * The text to show now.
     */
    String getString();

    /**
     * The text as the definition gives it.
     */
    String getText();
}
