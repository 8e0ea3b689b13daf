/*
 * A single shared registry of output channels, keyed by name. getOutput creates a settable
 * variable on first request and returns that same instance afterwards. findOutput first asks the
 * ECU definition and only then falls back to the registered variables. Only getOutput is
 * synchronized.
 */
package com.elleren.ecu.lookup;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.ChannelDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.QualifiedName;
import com.elleren.channel.Channel;
import com.elleren.channel.ChannelBase;
import com.elleren.channel.SettableVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a global channel provider for output channels
 */
public enum OutputRegistry {
    INSTANCE;

    private static final String tag = OutputRegistry.class.getName();
    Map<String, SettableVariable> outputs = new HashMap<String, SettableVariable>();
    List<ChannelDef> outputList = null;

    public synchronized SettableVariable getOutput(String name) {
        // Creating on demand means every caller asking for the same name shares one instance.
        SettableVariable rv = outputs.get(name);

        if (rv == null) {
            outputs.put(name, (rv = new SettableVariable(name)));
        }

        return rv;
    }

    /**
     * Should find or otherwise obtain an ECU output variable channel.
     */
    public Channel obtainOutput(String name) {
        String ecuName = QualifiedName.ecuName(name);
        String chanName = QualifiedName.localName(name);
        EcuConfig ecuDef = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition(ecuName);
        Log.d(tag, "obtain output variable " + name + " using " + ecuName);
        return findOutput(chanName, ecuDef);
    }

    public Channel findOutput(String name, EcuConfig ecuDef) {
        Channel rv = null;

        if (ecuDef != null) {
            // A channel from the definition takes precedence over a registered variable with the
            // same name.
            rv = ecuDef.findChannel(name);
        }

        if (rv == null) {
            // A null definition goes straight to the registered variables.
            rv = outputs.get(name);
        }

        return rv;
    }

    public static ChannelBase resolveOutput(String name, Channel owner, EcuConfig ecuDef) {
        String ecuName = QualifiedName.ecuName(name);
        // Only the local part of the name is used. Resolution is delegated to the given
        // definition, with the owner passed along.
        return ecuDef.resolveVariable(QualifiedName.localName(name), owner);
    }
}
