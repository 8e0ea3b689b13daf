package com.elleren.project;

import android.os.Environment;

import com.elleren.ElleRenApplication;
import com.elleren.file_io.FileManager;

import org.robolectric.shadows.ShadowEnvironment;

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
}
