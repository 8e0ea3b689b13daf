package com.elleren.ecu;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of the definition: its name, its title and the entries listed under it: names of
 * constants (a field or a slider) or commands, and preset selectors.
 */
public final class DialogDef {
    private final String name;
    private final String label;
    private final List<Object> entries = new ArrayList<Object>();
    private final List<String> sliders = new ArrayList<String>();

    public DialogDef(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<Object> getEntries() {
        return entries;
    }

    /**
     * Adds the entry of a continuation line of this dialog.
     */
    public void add(Object entry) {
        entries.add(entry);
    }

    /** Adds a constant that the form shows as a slider. */
    public void addSlider(String name) {
        add(name);
        sliders.add(name);
    }

    public boolean isSlider(Object entry) {
        return sliders.contains(entry);
    }
}
