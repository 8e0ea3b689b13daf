package com.elleren.ecu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of the definition: its name, its label and the item lines listed under it.
 */
public final class MenuDef {
    private final String name;
    private final String label;
    private final List<String> entries = new ArrayList<String>();

    public MenuDef(String name, String label) {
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
