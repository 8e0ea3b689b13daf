package com.elleren.util;

import com.elleren.channel.EnumParameter;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.ecu.EcuConfig;

import java.util.List;

/**
 * Lookups for the injection constants a form works on, and positions in label lists whose
 * "INVALID" entries are hidden from the user.
 */
public final class ListUtil {

    private ListUtil() {
    }

    public static PagedChannel getCylinderCount(EcuConfig ecu, String page) {
        return find(ecu, "nCylinders", page);
    }

    public static Scalar getDivider(EcuConfig ecu, String page) {
        return (Scalar) find(ecu, "divider", page);
    }

    public static EnumParameter getAlternate(EcuConfig ecu, String page) {
        return (EnumParameter) find(ecu, "alternate", page);
    }

    /**
     * The plain name wins; a definition with one set per table names it with the page appended.
     */
    private static PagedChannel find(EcuConfig ecu, String name, String page) {
        PagedChannel c = ecu.findVariable(name);
        return c != null ? c : ecu.findVariable(name + page);
    }

    /**
     * Position of the label among the valid entries, or -1.
     */
    public static int indexOfLabel(String label, List<String> labels, int base) {
        int raw = labels.indexOf(label);
        return raw < 0 || label.equals("INVALID") ? -1 : validBefore(raw, labels);
    }

    /**
     * Position among the valid entries of the entry for value (entry index = value - base), or -1.
     */
    public static int indexOfValue(int value, List<String> labels, int base) {
        int raw = value - base;
        if (raw < 0 || raw >= labels.size() || labels.get(raw).equals("INVALID")) {
            return -1;
        }
        return validBefore(raw, labels);
    }

    private static int validBefore(int raw, List<String> labels) {
        int position = 0;
        for (int i = 0; i < raw; i++) {
            if (!labels.get(i).equals("INVALID")) {
                position++;
            }
        }
        return position;
    }
}
