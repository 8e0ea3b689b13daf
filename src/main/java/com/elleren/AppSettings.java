package com.elleren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.dtadroid.pro.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The application's preferences, kept in the file the settings screens use. Keys given as ints are
 * the prefkey_* string resources.
 */
public enum AppSettings {
    INSTANCE;

    private static final String PREFS_NAME = "msdroidprefs";
    private static final String GRAPH_DIVISION_COUNT = "graph_division_count";
    private static final String ECU_FLAG_NAMES = "ecu_flag_names";

    private static SharedPreferences prefs() {
        return ElleRenApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(int keyId) {
        return ElleRenApplication.getInstance().getString(keyId);
    }

    public static boolean getBoolean(int keyId) {
        return prefs().getBoolean(key(keyId), false);
    }

    /** Returns null when the preference is unset. */
    public static String getString(int keyId) {
        return prefs().getString(key(keyId), null);
    }

    public static void putString(int keyId, String value) {
        prefs().edit().putString(key(keyId), value).commit();
    }

    /**
     * A comms delay in ms (comms advanced settings): the typed value when its auto box is unticked,
     * else autoDelay, the definition's own.
     */
    public static int getDelay(int autoKeyId, int valueKeyId, int autoDelay) {
        String typed = getString(valueKeyId);
        return getBoolean(autoKeyId) || typed == null || typed.isEmpty() ? autoDelay : Integer.parseInt(typed);
    }

    public static String getValue(String name) {
        return prefs().getString(name, null);
    }

    public static void setValue(String name, String value) {
        prefs().edit().putString(name, value).commit();
    }

    /** Stores each ECU flag as its own preference, so the settings screen can edit them. */
    public static void saveFlags(Map<String, String> flags) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> flag : flags.entrySet()) {
            editor.putString(flag.getKey(), flag.getValue());
        }
        editor.putStringSet(ECU_FLAG_NAMES, new HashSet<String>(flags.keySet())).commit();
    }

    public static Map<String, String> loadFlags() {
        Map<String, ?> all = prefs().getAll();
        Map<String, String> flags = new HashMap<String, String>();
        for (String name : prefs().getStringSet(ECU_FLAG_NAMES, new HashSet<String>())) {
            if (all.get(name) != null) {
                flags.put(name, all.get(name).toString());
            }
        }
        return flags;
    }

    public static void registerListener(OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** The number of stacked graph panes; two until one is chosen. */
    public static int getMaxDivision() {
        return prefs().getInt(GRAPH_DIVISION_COUNT, 2);
    }

    public static void setGraphDivisionCount(int count) {
        prefs().edit().putInt(GRAPH_DIVISION_COUNT, count).commit();
    }

    public static void setGraphSettingsShouldDefault(boolean shouldDefault) {
        prefs().edit().putBoolean(key(R.string.prefkey_graph_settings_should_default), shouldDefault).commit();
    }
}
