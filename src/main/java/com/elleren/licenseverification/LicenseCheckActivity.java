package com.elleren.licenseverification;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.a.a.i;
import com.google.android.a.a.m;
import com.google.android.a.a.t;

/**
 * Activity for verifying that a user has a valid license installed.
 * 
 * It sets up the license checker that talks to the licensing server.
 */

public abstract class LicenseCheckActivity extends FragmentActivity {
	
    /** Determines if the user has a valid license */
	public static boolean licensed = false;
	
    /** Base64-encoded public key for the licensing API */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
		
    /** Salt for the obfuscator of cached license responses */
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

	/** Reference object for license checker */
	private i licenseChecker;
	
	/** Callback for internal use by the contained license checker*/
	private m licenseCallback;
		
	/**
	 * Sets up a license checker and callback.
	 * 
	 * The callback is then given to the license checker in order to verify
     * against the licensing server
	 */
    protected final void checkLicense() {
    	Log.i("LICENCE", "checkLicense");
        // ANDROID_ID and the package name are passed with SALT into the object handed to the
        // checker, so changing any of them changes what is built from them.
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        licenseCallback = new LicenseCallback(this);
        /* Construct the LicenseChecker with a Policy. */
    	licenseChecker = new i(this, new t(this, new com.google.android.a.a.a_2(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
		// Shows the title-bar spinner while the check runs.
		setProgressBarIndeterminateVisibility(true);
		// The result arrives later through licenseCallback, which sets the static licensed flag.
		licenseChecker.a(licenseCallback);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// checkLicense may never have run, so the checker can still be null here.
		if (licenseChecker != null) {
			Log.i("LICENCE", "destroy checker");
			licenseChecker.a();
		}
	}
}
