/*
 * Holds two growable lists, gauge entries and indicator colours, which callers fill and read
 * through the getters.
 */
package com.elleren.asset;

import com.elleren.status.AssetEntry;
import com.elleren.status.StatusColor;

import java.util.ArrayList;
import java.util.List;

/**
 * The gauges and indicators of one definition, in definition order.
 */
public final class AssetRegistry {
    private final List<AssetEntry> entries = new ArrayList<AssetEntry>();
    private final List<StatusColor> indicators = new ArrayList<StatusColor>();

    /**
     * Returns the list itself, so what a caller adds lands in the registry.
     */
    public List<AssetEntry> getEntries() {
        return entries;
    }

    public List<StatusColor> getIndicatorList() {
        return indicators;
    }
}
