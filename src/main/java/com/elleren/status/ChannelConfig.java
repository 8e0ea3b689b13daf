package com.elleren.status;

import com.elleren.ecu.EcuConfig;

/**
 * A gauge or indicator definition of one ECU definition.
 */
public abstract class ChannelConfig {
    protected final EcuConfig definition;

    public ChannelConfig(EcuConfig definition) {
        this.definition = definition;
    }

    public abstract String getName();

    /**
     * The channel the widget shows.
     */
    public abstract String getChannelName();

    public String getPath() {
        return getName();
    }

    /**
     * The name the definition finds this entry by.
     */
    public String getFullPath() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    /**
     * The qualified name "ecu.fullPath" that GaugeLookup resolves back to this entry.
     */
    public String getVariableName() {
        return definition.getName() + "." + getFullPath();
    }
}
