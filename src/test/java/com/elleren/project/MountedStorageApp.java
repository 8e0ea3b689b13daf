package com.elleren.project;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;

import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.file_io.FileManager;
import com.elleren.project.persisted.Project;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a device with its storage mounted and the bundled ini files in place, as the
 * definition cache leaves them on first start (its one-time copy may have run for an earlier test).
 */
public class MountedStorageApp extends ElleRenApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : getAssets().list("ini")) {
                InputStream in = getAssets().open("ini/" + name);
                OutputStream out = new FileOutputStream(new java.io.File(FileManager.getOrCreateDir("ini"), name));
                FileManager.copyStream(in, out);
                out.close();
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Brings Wi-Fi up and points the app's link settings at an ECU on 127.0.0.1:port, as a user sets them. */
    public static void useEcuAt(int port) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        AppSettings.putString(R.string.prefkey_connection_type, "WIFI");
        AppSettings.putString(R.string.prefkey_ECU_address, "127.0.0.1");
        AppSettings.putString(R.string.prefkey_ECU_port, Integer.toString(port));
    }

    /** Binds the comms service as the system would and opens the launcher screen once the project has loaded. */
    public static ActivityController<DashboardActivity> openLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CommService service = Robolectric.setupService(CommService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommService.class), service.onBind(new Intent()));
        waitFor(() -> ElleRenApplication.getCurrentProject().getState() == Project.State.VALID);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(DashboardActivity.class, launch).setup();
    }
}
