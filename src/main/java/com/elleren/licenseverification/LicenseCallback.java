package com.elleren.licenseverification;

import android.util.Log;

import com.dtadroid.pro.R;
import com.google.android.a.a.m;
import com.elleren.fragment.UnlicensedDialogFragment;

/**
 * Callback that the licensing framework can call the appropriate method on
 * depending on the state of "licensedness"
 */

final class LicenseCallback implements m {
	
    /**	Currently running instance of this activity to call back to	 */
	final LicenseCheckActivity mActivity;

	/**
	 * Keeps a handle to the instance of this activity to update props on.
	 * @param activity An instance of LicenseCheckActivity to set values on
	 */
	LicenseCallback(LicenseCheckActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Called when the LVL returns that the user has a valid licence
	 * @see com.google.android.a.a.m#a()
	 */
    @Override
	public final void a() {
    	Log.i("LICENCE", "allow");
		// A result that arrives after the activity starts finishing is ignored, so licensed keeps
		// its earlier value.
		if (!mActivity.isFinishing()) {
			LicenseCheckActivity.licensed = true;
		}
	}

    /**
     * Called when the LVL returns that the user doesn't have a valid license
     * 
     * Additionally, it displays an unlicensed dialog fragment
     * @see com.google.android.a.a.m#b()
     */
	@Override
	public final void b() {
		Log.i("LICENCE", "dontAllow");
		if (!mActivity.isFinishing()) {
			LicenseCheckActivity.licensed = false;
					
            // Showing the dialog needs a live fragment manager, which the isFinishing check above
            // guards.
            UnlicensedDialogFragment newFragment = new UnlicensedDialogFragment();
            newFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
		}
	}

    /**
     * Called if the LVL returns an error value.
     * @see com.google.android.a.a.m#a(int)
     */
	@Override
	public final void a(int errorCode) {
		Log.i("LICENCE", "error: " + errorCode);
		if (!mActivity.isFinishing()) {
			LicenseCheckActivity.licensed = false;

            // An error counts as unlicensed but only logs; unlike b(), no dialog is shown.
            // application_error must be a format string taking the int code.
            Log.e("LICENCE", String.format(mActivity.getString(R.string.application_error), errorCode));
		}
	}
}
