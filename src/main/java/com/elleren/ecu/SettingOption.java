package com.elleren.ecu;

import java.util.Map;

/**
 * One choice of a preset selector: its label and the constant values (by name) it sets.
 */
public final class SettingOption {
    private final String label;
    private final Map<String, Float> settings;

    public SettingOption(String label, Map<String, Float> settings) {
        this.label = label;
        this.settings = settings;
    }

    public Map<String, Float> getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return label;
    }
}
