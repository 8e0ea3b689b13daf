/*
 * Pairs a text label with an integer id and an optional description that stays null until
 * setDescription is called. It inherits isComputed, which returns false.
 */
package com.elleren.channel;

public final class ValueLabel extends ChannelBase {

    private String text;

    private int id;

    private String description;

    public ValueLabel(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public final String getText() {
        return text;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }
}
