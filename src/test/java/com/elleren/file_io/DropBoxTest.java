/*
 * Exercises Dropbox sync with a linked account whose files live in a dropbox folder under the
 * app's files dir. setUp stops any running sync, then ticks the settings checkbox through its
 * change listener and waits for the account's INI_Upload folder to appear. After that the tests
 * drive FileManager's sync start and log upload, and compare file bytes on both sides.
 */
package com.elleren.file_io;

import static com.elleren.project.MountedStorageApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.CheckBoxPreference;

import com.dropbox.sync.android.DbxAccountManager;
import com.dtadroid.pro.R;
import com.elleren.activity.AppSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Dropbox sync through the stand-in, whose linked account keeps its files in <files dir>/dropbox.
 */
@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {
    private File dropbox;
    private CheckBoxPreference box;

    /** Links the account from the app settings' checkbox. */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileManager's sync state outlives a test, so it is stopped before each one and each test
        // then starts it itself if needed.
        FileManager.stopSync();
        dropbox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox");
        AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
        box = (CheckBoxPreference) settings.getPreferenceScreen().findPreference(settings.getString(R.string.prefkey_enable_dropbox_is_selected));
        // Calls the listener directly with the new value, as a click on the preference would. The
        // assertion below shows that the box ends up checked afterwards.
        box.getOnPreferenceChangeListener().onPreferenceChange(box, true);
        // Linking creates INI_Upload in the account folder, so its existence marks the end of
        // linking.
        waitFor(() -> new File(dropbox, "INI_Upload").isDirectory());
        assertTrue(box.isChecked());
    }

    @Test
    public void iniFilesInTheUploadFolderMoveToTheIniFolderAtStart() throws Exception {
        // The same minimal INI bytes go into both files, so the two uploads differ only in their
        // names and extensions.
        byte[] ini = "[MegaTune]\nsignature = \"X\"\n".getBytes("US-ASCII");
        final File upload = new File(dropbox, "INI_Upload");
        Files.write(new File(upload, "new.INI").toPath(), ini);
        Files.write(new File(upload, "notes.txt").toPath(), ini);

        FileManager.startSync();
        // The .INI file leaving the upload folder is the sign that the move finished.
        waitFor(() -> !new File(upload, "new.INI").exists());
        // Moved definitions arrive in the app's ini folder under a name beginning with DropBox.
        // Exactly one such file means notes.txt was not moved.
        File[] got = FileManager.getOrCreateDir("ini").listFiles((dir, name) -> name.startsWith("DropBox"));
        assertEquals(1, got.length);
        assertArrayEquals(ini, Files.readAllBytes(got[0].toPath()));
        assertTrue(new File(upload, "notes.txt").exists());
    }

    @Test
    public void uploadLogCopiesTheProjectLog() throws Exception {
        byte[] log = "0\t1\n1\t2\n".getBytes("US-ASCII");
        // The folder path names the project car, which is the first argument to uploadLog below.
        Files.write(new File(FileManager.getOrCreateDir("Projects/car/logs"), "run1.msl").toPath(), log);

        // The log is copied to the same relative path, Projects/car/logs/run1.msl, inside the
        // account folder.
        FileManager.uploadLog("car", "run1.msl");
        assertArrayEquals(log, Files.readAllBytes(new File(dropbox, "Projects/car/logs/run1.msl").toPath()));
    }

    /** Ticking the box while the account is still linked (the box was off) keeps it linked and syncing. */
    @Test
    public void tickingWithTheAccountLinkedKeepsSyncing() throws Exception {
        // setChecked alone does not run the change listener, so the account is left linked while
        // the box reads off.
        box.setChecked(false);
        box.getOnPreferenceChangeListener().onPreferenceChange(box, true);
        // The account stays linked after the second tick, and the upload below shows that sync
        // still works.
        assertTrue(DbxAccountManager.getInstance(RuntimeEnvironment.getApplication(), "", "").hasLinkedAccount());

        byte[] log = "0\t1\n".getBytes("US-ASCII");
        Files.write(new File(FileManager.getOrCreateDir("Projects/car/logs"), "run2.msl").toPath(), log);
        FileManager.uploadLog("car", "run2.msl");
        assertArrayEquals(log, Files.readAllBytes(new File(dropbox, "Projects/car/logs/run2.msl").toPath()));
    }
}
