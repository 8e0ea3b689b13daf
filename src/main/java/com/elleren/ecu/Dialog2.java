package com.elleren.ecu;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of the definition: its name, its title and the field lines listed under it.
 */
public final class Dialog2 {
    private final String name;
    private final String label;
    private final List<String> entries = new ArrayList<String>();

    public Dialog2(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getEntries() {
        return entries;
    }

    /**
     * Adds the text of a continuation line of this entry.
     */
    public void add(String entry) {
        entries.add(entry);
    }
}
