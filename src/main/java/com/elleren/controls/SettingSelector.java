/*
 * Holds a preset spinner's label and options as given; the list is stored and returned as the same
 * instance, so the constructor's caller and any getOptions caller share it.
 */
package com.elleren.controls;

import com.elleren.ecu.SettingOption;

import java.util.List;

/**
 * A preset spinner's label and choices, in spinner order.
 */
public final class SettingSelector {

    private final String label;

    private final List<SettingOption> options;

    public SettingSelector(String label, List<SettingOption> options) {
        this.label = label;
        this.options = options;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Neither copied nor wrapped, so a change made through this list changes the selector's
     * options too.
     */
    public List<SettingOption> getOptions() {
        return options;
    }
}
