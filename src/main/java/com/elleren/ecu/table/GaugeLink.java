package com.elleren.ecu.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a table or curve of the definition to the gauges shown beside it.
 */
public final class GaugeLink {
    private final String name;
    private final List<String> gauges = new ArrayList<String>();

    public GaugeLink(String name) {
        this.name = name;
    }

    /**
     * Adds a gauge name from a continuation line of this entry.
     */
    public void add(String gauge) {
        gauges.add(gauge);
    }
}
