package com.elleren.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.file_io.FileManager;
import com.elleren.fragment.DialogLauncher;
import com.elleren.project.dialog.DefinitionErrorDialog;

import defserver.DefinitionServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class DefinitionFetchTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DefinitionServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private File serverIni(File folder, String signature) throws Exception {
        folder.mkdirs();
        FileWriter writer = new FileWriter(new File(folder, "fetched.ini"));
        writer.write("[MegaTune]\n   signature = \"" + signature + "\"\n");
        writer.close();
        return new File(FileManager.getOrCreateDir("ini"), "fetched.ini");
    }

    /** Each test has its own signature: the definition cache outlives a test. */
    private void receiveSignature(File folder, String signature) throws Exception {
        server = new DefinitionServer(folder, 0);
        AppSettings.setValue("DEFINITION_SERVER", server.getAddress());
        ProjectManagerTest.loadedProject();
        ElleRenApplication.getProjectManager().onSignatureReceived(signature);
    }

    private static void waitForFile(final File file) throws Exception {
        MountedStorageApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.isFile() && file.length() > 0;
            }
        });
    }

    @Test
    public void unknownSignatureFetchesDefinitionFromServer() throws Exception {
        File downloaded = serverIni(temp.getRoot(), "TEST 1.0");
        receiveSignature(temp.getRoot(), "TEST 1.0");
        waitForFile(downloaded);
        // The downloaded definition is then matched to the signature.
        final ProjectManager manager = ElleRenApplication.getProjectManager();
        MountedStorageApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager.initStatus == InitState.DEFINITION_FOUND;
            }
        });
        assertEquals("ini/fetched.ini", manager.definitionPath);
    }

    @Test
    public void serverErrorShowsRetryDialogAndRetryFetches() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final FragmentManager fm = activity.getSupportFragmentManager();
        DialogLauncher.lock(fm);
        DialogLauncher.unlock();
        File folder = new File(temp.getRoot(), "notyet");
        receiveSignature(folder, "TEST 2.0");
        MountedStorageApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fm.findFragmentByTag(DefinitionErrorDialog.class.getName()) != null;
            }
        });

        File downloaded = serverIni(folder, "TEST 2.0");
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(DefinitionErrorDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFile(downloaded);
        assertTrue(downloaded.length() > 0);
    }
}
