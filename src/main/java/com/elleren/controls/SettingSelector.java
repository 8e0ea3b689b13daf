package com.elleren.controls;

import com.elleren.ecu.SettingOption;

import java.util.List;

/**
 * A preset spinner's choices, in spinner order.
 */
public final class SettingSelector {

    private final List<SettingOption> options;

    public SettingSelector(List<SettingOption> options) {
        this.options = options;
    }

    public List<SettingOption> getOptions() {
        return options;
    }
}
