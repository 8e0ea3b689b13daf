package com.elleren.status;

import com.elleren.ecu.EcuConfig;

/**
 * Makes the stand-in gauge returned when a definition has no gauge of the asked name.
 */
public final class AssetFactory {
    private AssetFactory() {
    }

    public static AssetEntry create(EcuConfig definition) {
        return new AssetEntry(definition, "_dummy_", "_dummy_", "", "", "0", "100", 0, 0, null);
    }
}
