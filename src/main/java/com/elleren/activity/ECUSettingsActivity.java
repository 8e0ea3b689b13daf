package com.elleren.activity;

import android.os.Bundle;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.project.persisted.Project;

/**
 * The ECU-side settings: the comms delays, the CAN devices and the SD card, each on its own screen.
 */
public class ECUSettingsActivity extends ElleRenPreferenceActivityBase {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.ecu_settings);
    }

    /** Back from the CAN devices screen, changed devices are loaded into the project and saved. */
    @Override
    protected void onResume() {
        super.onResume();
        Project project = ElleRenApplication.getCurrentProject();
        if (project != null && project.canDevicesHaveChanged()) {
            project.settingsFromPrefs();
        }
    }
}
