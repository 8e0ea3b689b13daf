package com.elleren.status;

import com.elleren.ecu.EcuConfig;

/**
 * Makes the stand-in indicator returned when a definition has no indicator of the asked name.
 */
public final class StatusColorFactory {
    private StatusColorFactory() {
    }

    public static StatusColor create(EcuConfig definition) {
        return new StatusColor(definition, "_dummy_", "", "");
    }
}
