/*
 * Static lookups that split a qualified name into a definition name and a local name. They fetch
 * that definition from the application-wide provider and ask it for a gauge or indicator. A gauge
 * lookup falls back to a placeholder gauge in the main definition when the named definition is
 * missing, and logs an error when nothing is found. An indicator lookup returns null without
 * logging. The constructor is protected and every member is static.
 */
package com.elleren.ecu.lookup;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.QualifiedName;
import com.elleren.status.AssetEntry;
import com.elleren.status.StatusColor;

import java.util.List;

/**
 * Resolves gauge definitions by their qualified name through the ECU definitions.
 */
public final class GaugeLookup {
    public static final int TYPE_ID = 1;
    private static final int[] ids = new int[]{TYPE_ID};
    private static final String className = GaugeLookup.class.getName();

    protected GaugeLookup() {
    }

    public static AssetEntry findGauge(String name) {
        AssetEntry rv = null;

        String ecuName = QualifiedName.ecuName(name);
        String gaugeName = QualifiedName.localName(name);
        EcuConfig ecuDef = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition(ecuName);
        // fall back to the dummy gauge of the main definition
        if (ecuDef == null) {
            // The gauge name is replaced as well, so the main definition is only asked for the
            // placeholder, never for the requested gauge.
            gaugeName = "_dummy_";
            ecuDef = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition("main");
        }

        if (ecuDef != null) {
            rv = ecuDef.findAssetByName(gaugeName);
            if (rv == null) {
                Log.e(className, "Could not find GaugeDefinition for " + name + " though ECUDefinition does exist");
            }
        } else {
            Log.e(className, "Could not find GaugeDefinition for " + name + " as ECUDefinition doesn't exist");
        }

        return rv;
    }

    public static StatusColor findIndicator(String name) {
        // search in actual ECUDefintion for the gauge
        String ecuName = QualifiedName.ecuName(name);
        String indicatorName = QualifiedName.localName(name);
        EcuConfig ecuDef = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition(ecuName);
        StatusColor indicator = null;

        if (ecuDef != null) {
            // With no matching definition, indicator stays null.
            indicator = ecuDef.findIndicatorByName(indicatorName);
        }

        return indicator;
    }

    /**
     * Lists the indicators of the default ECU definition only.
     */
    public static List<StatusColor> allIndicators() {
        // This uses the provider's no-argument definition, and no qualified name is involved.
        return ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition().getAssets().getIndicatorList();
    }
}
