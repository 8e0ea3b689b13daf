package com.elleren.activity;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Base of the app's settings screens, with the ActionBarSherlock action bar.
 */
public class ElleRenPreferenceActivityBase extends SherlockPreferenceActivity {
}
