package com.elleren.ecu.lookup;

import com.elleren.ecu.EcuConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's parsed definitions by namespace; "main" is the controller's own.
 */
public final class EcuDefinitionProvider {
    private final Map<String, EcuConfig> configs = new LinkedHashMap<String, EcuConfig>();

    /**
     * A definition replaces any earlier one of the same namespace.
     */
    public synchronized void add(EcuConfig config) {
        configs.put(config.getName(), config);
    }

    public synchronized EcuConfig getDefinition() {
        return getDefinition("main");
    }

    /**
     * Returns null when no definition has that namespace.
     */
    public synchronized EcuConfig getDefinition(String namespace) {
        return configs.get(namespace);
    }

    /**
     * A copy in the order the definitions were added.
     */
    public synchronized List<EcuConfig> getConfigs() {
        return new ArrayList<EcuConfig>(configs.values());
    }
}
