/*
 * Shows the app preferences stored in the msdroidprefs shared file. The USB baud-rate entry is
 * enabled only if USB comms is selected, and the Dropbox checkbox controls account linking and
 * file sync. Ticking the box with no linked account starts the Dropbox link flow. Its result
 * arrives in onActivityResult, which starts sync and ticks the box on success, or unticks it on
 * failure. Unticking while an account is linked stops sync.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dtadroid.pro.R;
import com.elleren.comms.link.CommsSettings;
import com.elleren.file_io.FileManager;

public class AppSettingsActivity extends ElleRenPreferenceActivityBase implements Preference.OnPreferenceChangeListener {
    private ListPreference baudRatePreference;
    private CheckBoxPreference dropboxPreference;
    private DbxAccountManager accountManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must come before addPreferencesFromResource, so the loaded preferences read and
        // write msdroidprefs.
        this.getPreferenceManager().setSharedPreferencesName("msdroidprefs");
        this.addPreferencesFromResource(R.xml.app_settings);
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        this.baudRatePreference = (ListPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_usb_baud_rate));
        // Enablement is set once here and is not updated again while this screen is open.
        this.baudRatePreference.setEnabled(CommsSettings.INSTANCE.isUsbSelected());
        this.dropboxPreference = (CheckBoxPreference) preferenceScreen.findPreference(this.getResources().getString(R.string.prefkey_enable_dropbox_is_selected));
        this.dropboxPreference.setOnPreferenceChangeListener(this);
        this.accountManager = DbxAccountManager.getInstance(this.getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        if (object instanceof Boolean) {
            if ((Boolean) object && !this.accountManager.hasLinkedAccount()) {
                // 75462 is the request code that onActivityResult matches to handle the link
                // result.
                this.accountManager.startLink(this, 75462);
            } else if ((Boolean) object) {
                // Ticked with an account already linked: sync starts without a new link.
                FileManager.INSTANCE.startSync();
            } else if (this.accountManager.hasLinkedAccount()) {
                FileManager.INSTANCE.stopSync();
            }
        }
        // Returning true accepts every change, so the box stays ticked while linking is pending.
        // onActivityResult later sets it to the real outcome.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 75462) {
            if (resultCode == RESULT_OK) {
                FileManager.INSTANCE.startSync();
                Toast.makeText(this, "Dropbox account linked successfully!", Toast.LENGTH_LONG).show();
                this.dropboxPreference.setChecked(true);
            } else {
                Toast.makeText(this, "Link to Dropbox failed or was cancelled.", Toast.LENGTH_LONG).show();
                this.dropboxPreference.setChecked(false);
            }
        } else {
            // Any other request code is passed on to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
