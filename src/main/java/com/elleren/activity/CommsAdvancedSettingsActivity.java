/*
 * Shows the advanced comms preferences from msdroidprefs: a write delay and a read delay, each
 * with an automatic checkbox. Each delay's summary shows a value from the current ECU definition
 * when automatic is ticked, and the stored text plus "ms" when it is not. A
 * CommsPrefChangeListener built with this activity is registered on the shared preferences. Both
 * value fields accept only digits.
 */
package com.elleren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.ProjectManager;

public class CommsAdvancedSettingsActivity extends ElleRenPreferenceActivityBase {
    private EditTextPreference writeDelayPreference;
    private CheckBoxPreference writeDelayAutoPreference;
    private EditTextPreference readDelayPreference;
    private CheckBoxPreference readDelayAutoPreference;
    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners weakly,
     * and a listener with no other reference can be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new CommsPrefChangeListener(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getPreferenceManager().setSharedPreferencesName("msdroidprefs");
        this.addPreferencesFromResource(R.xml.comms_advanced_settings);
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.preferenceListener);
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        this.writeDelayPreference = (EditTextPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_inter_write_delay_value));
        this.writeDelayAutoPreference = (CheckBoxPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_inter_write_delay_is_auto_selected));
        this.readDelayPreference = (EditTextPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_inter_opch_read_delay_value));
        this.readDelayAutoPreference = (CheckBoxPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_inter_opch_read_delay_is_auto_selected));
        // Summaries are first set here, after all four preferences have been found.
        this.updateWriteDelaySummary();
        this.updateReadDelaySummary();
        // DigitsKeyListener.getInstance() accepts 0 to 9 only, with no sign and no decimal point.
        this.writeDelayPreference.getEditText().setKeyListener(DigitsKeyListener.getInstance());
        this.readDelayPreference.getEditText().setKeyListener(DigitsKeyListener.getInstance());
    }

    final void updateWriteDelaySummary() {
        EcuConfig ecuConfig = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
        // This update also calls resetSyncState each time it runs, not only when the text changes.
        ProjectManager.resetSyncState();
        if (this.writeDelayAutoPreference.isChecked()) {
            // For example, an offset of 5 gives "Automatically set to 5ms".
            this.writeDelayPreference.setSummary("Automatically set to " + ecuConfig.getOffset() + "ms");
        } else {
            // A stored value of 20 gives the summary "20 ms".
            this.writeDelayPreference.setSummary("" + this.writeDelayPreference.getText() + " ms");
        }
    }

    final void updateReadDelaySummary() {
        EcuConfig ecuConfig = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
        // This update calls resetDefinitionCache each time it runs, in the same way the write
        // update calls resetSyncState.
        ProjectManager.resetDefinitionCache();
        if (this.readDelayAutoPreference.isChecked()) {
            // The automatic read delay shown is the definition's getPageIndex() value.
            this.readDelayPreference.setSummary("Automatically set to " + ecuConfig.getPageIndex() + "ms");
        } else {
            this.readDelayPreference.setSummary("" + this.readDelayPreference.getText() + " ms");
        }
    }
}
