// Stand-in for Dropbox Sync's sign-in: startLink links at once; the storage is <files dir>/dropbox.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

public class DbxAccountManager {
    private final SharedPreferences prefs;
    private final File root;

    private DbxAccountManager(Context context) {
        prefs = context.getSharedPreferences("dropbox_stand_in", Context.MODE_PRIVATE);
        root = new File(context.getFilesDir(), "dropbox");
    }

    /** The linked state is kept in the context's preferences, so every instance shares it. */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context.getApplicationContext());
    }

    public boolean hasLinkedAccount() {
        return prefs.getBoolean("linked", false);
    }

    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(root) : null;
    }

    /** Links the account and answers the activity's request with RESULT_OK, as a finished sign-in would. */
    public void startLink(final Activity activity, final int requestCode) {
        prefs.edit().putBoolean("linked", true).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, requestCode, Activity.RESULT_OK, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void unlink() {
        prefs.edit().putBoolean("linked", false).commit();
    }
}
