/*
 * Runs the dashboard under Robolectric with native graphics and saves a PNG of its window. The
 * single test first registers the comms service binder and fakes an active Wi-Fi network. It then
 * copies any system-property overrides into the app settings, which must happen before the
 * activity is built so that start-up and the Connect click see them. Next it advances the main
 * looper in real time, so that queued UI work and the link's own threads both make progress. Last
 * it draws the decor view into a bitmap.
 */
package com.elleren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dtadroid.pro.R;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.MountedStorageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;

/**
 * The host's part of a start: a device with storage and Wi-Fi, the launcher screen started from the
 * manifest, its looper run for a while, and a screenshot written to target/dashboard.png. With
 * -Decu.port (and -Decu.address, default 127.0.0.1) the settings point at a running ECU simulator
 * and the dashboard's Connect item is pressed; -Ddefinition.server=HOST:PORT points the definition
 * lookup at a running definition server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardShot {
    @Test
    public void shot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommService service = Robolectric.setupService(CommService.class);
        // Registers the binder from a service set up by hand, so that the dashboard's bindService
        // call gets a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommService.class),
                service.onBind(new Intent()));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, so code that checks connectivity finds the
        // device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Without the property the stored definition server setting is left as it is.
        if (System.getProperty("definition.server") != null) {
            AppSettings.setValue("DEFINITION_SERVER", System.getProperty("definition.server"));
        }
        String port = System.getProperty("ecu.port");
        // All three link settings are written only when ecu.port is set; the address falls back to
        // 127.0.0.1.
        if (port != null) {
            AppSettings.putString(R.string.prefkey_connection_type, "WIFI");
            AppSettings.putString(R.string.prefkey_ECU_address, System.getProperty("ecu.address", "127.0.0.1"));
            AppSettings.putString(R.string.prefkey_ECU_port, port);
        }
        // The manifest's launch intent is used, so the activity starts the same way a launcher
        // start does; setup() takes it through create, start, resume and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
        if (port != null) {
            shadowOf(activity).clickMenuItem(R.id.connect);
        }
        // With the default of 5 seconds this loop runs about 100 times. Each pass moves the
        // looper's clock 50 ms and runs the tasks now due, then sleeps 50 ms of real time for the
        // background threads.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("status: " + ElleRenApplication.getConnection().getStatusText());
        View v = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the size at 1 or more, because createBitmap throws on a zero width
        // or height, as with a view that has not been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory; if target/ does not exist the stream
        // cannot be opened and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
