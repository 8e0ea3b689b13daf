package com.elleren.ecu;

import java.util.ArrayList;
import java.util.List;

/**
 * A logger tab of the definition: its name, its label and the lines listed under it.
 */
public final class LoggerDef {
    private final String name;
    private final String label;
    private final List<String> entries = new ArrayList<String>();

    public LoggerDef(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds the text of a continuation line of this entry.
     */
    public void add(String entry) {
        entries.add(entry);
    }
}
