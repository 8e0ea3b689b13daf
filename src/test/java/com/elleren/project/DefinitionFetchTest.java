/*
 * Drives the connect flow from the launcher screen when the ECU reports a signature the current
 * project lacks. The ini helper writes the bundled definition under a new signature. serveFrom
 * starts a definition server on a folder and stores its address in app settings, and connect
 * starts the simulator on a definition and presses Connect. The test checks several things: the
 * fetch error dialog, saving and restoring that dialog, the retry that downloads the file, the
 * project choice, and the new project going online. The @After method disconnects, then closes the
 * simulator and stops the server.
 */
package com.elleren.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.file_io.FileManager;
import com.elleren.project.dialog.DefinitionErrorDialog;
import com.elleren.project.dialog.DemoProjectCreatedDialog;
import com.elleren.project.dialog.NewFirmwareDialog;
import com.elleren.project.dialog.ProjectChoiceDialog;

import defserver.DefinitionServer;
import ecusim.EcuSimulator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connect on the launcher screen to an ECU whose signature is not the project's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class DefinitionFetchTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DefinitionServer server;
    private EcuSimulator ecu;
    private FragmentManager fm;

    /**
     * Assumes connect and serveFrom have both run, since ecu and server are only set there.
     */
    @After
    public void stop() throws Exception {
        CommService.disconnect();
        ecu.close();
        server.stop();
    }

    /** The bundled definition under another signature, written as folder/name. */
    private static File ini(File folder, String name, String signature) throws Exception {
        folder.mkdirs();
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String dta = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("ini/DTA.ini")).useDelimiter("\\A").next();
        File file = new File(folder, name);
        FileWriter writer = new FileWriter(file);
        // Only text matching this exact signature line, spacing included, is replaced.
        writer.write(dta.replace("signature    = \"DTA\"", "signature    = \"" + signature + "\""));
        writer.close();
        return file;
    }

    /** Starts an ECU on the definition and presses Connect on the launcher screen. */
    private ActivityController<DashboardActivity> connect(File definition) throws Exception {
        ecu = new EcuSimulator(new FileInputStream(definition));
        // Port 0 lets the simulator pick a free port; the app is pointed at the port start
        // returns.
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        ActivityController<DashboardActivity> launcher = MountedStorageApp.openLauncher();
        fm = launcher.get().getSupportFragmentManager();
        // On first start the demo-project dialog appears and is confirmed before Connect is
        // pressed.
        press(waitForDialog(DemoProjectCreatedDialog.class), DialogInterface.BUTTON_POSITIVE); // first start
        shadowOf(launcher.get()).clickMenuItem(R.id.connect);
        return launcher;
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    private void serveFrom(File folder) throws Exception {
        // Port 0 again picks a free port, and getAddress gives what the app should use.
        server = new DefinitionServer(folder, 0);
        AppSettings.setValue("DEFINITION_SERVER", server.getAddress());
    }

    private DialogFragment waitForDialog(final Class<?> type) throws Exception {
        // Dialogs are looked up by a tag equal to their class name.
        MountedStorageApp.waitFor(() -> fm.findFragmentByTag(type.getName()) != null);
        return (DialogFragment) fm.findFragmentByTag(type.getName());
    }

    /** Server error, retry, download, then the choice: a new project on the ECU's definition goes online. */
    @Test
    public void unknownSignatureIsFetchedAndNewProjectGoesOnline() throws Exception {
        // The notyet folder does not exist yet, so the first fetch finds nothing and the error
        // dialog appears.
        File folder = new File(temp.getRoot(), "notyet");
        serveFrom(folder);
        // The ECU's own definition is kept in a separate folder from the one the server serves.
        ActivityController<DashboardActivity> launcher = connect(ini(temp.newFolder(), "ecu.ini", "TEST 1.0"));
        DialogFragment retry = waitForDialog(DefinitionErrorDialog.class);
        // The user leaves the app; had the system killed its process, the screen comes back with the
        // dialog, whose fetch is gone, so Retry only closes it.
        Bundle state = new Bundle();
        // The state saved here is restored into a second launcher below.
        launcher.pause().saveInstanceState(state).stop();
        FragmentManager restored = Robolectric.buildActivity(DashboardActivity.class).create(state).start().get().getSupportFragmentManager();
        // Retry on the restored dialog only closes it, because its fetch did not survive the
        // restore.
        press((DialogFragment) restored.findFragmentByTag(DefinitionErrorDialog.class.getName()), DialogInterface.BUTTON_POSITIVE);
        // Brings the original launcher back to the foreground before retrying on its own dialog.
        launcher.restart().start().resume();
        // Writing the file also creates the served folder, now holding a definition with the ECU's
        // signature.
        ini(folder, "fetched.ini", "TEST 1.0");
        press(retry, DialogInterface.BUTTON_POSITIVE);

        DialogFragment choice = waitForDialog(ProjectChoiceDialog.class);
        // The download lands in the app's ini folder under the name it had on the server, and
        // becomes the project manager's definitionPath.
        assertTrue(new File(FileManager.getOrCreateDir("ini"), "fetched.ini").length() > 0);
        assertEquals("ini/fetched.ini", ElleRenApplication.getProjectManager().definitionPath);
        File iniDir = FileManager.getOrCreateDir("ini");
        // fetched.ini already exists, so uniqueFileName adds -1 before the extension.
        assertEquals("fetched-1.ini", FileManager.uniqueFileName(iniDir, "fetched.ini"));
        new File(iniDir, "fetched").createNewFile();
        // For a name without an extension, the -1 is added at the end.
        assertEquals("fetched-1", FileManager.uniqueFileName(iniDir, "fetched")); // a name without extension
        ((ListView) choice.getDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Picking the first entry in the choice list opens the dialog that names the new project.
        DialogFragment name = waitForDialog(NewFirmwareDialog.class);
        ((EditText) name.getDialog().findViewById(R.id.name)).setText("Other");
        press(name, DialogInterface.BUTTON_POSITIVE);
        // The connection's status text reading Online marks the end of the flow.
        MountedStorageApp.waitFor(() -> "Online".equals(ElleRenApplication.getConnection().getStatusText()));
        assertEquals("Other", ElleRenApplication.getCurrentProject().getName());
        assertEquals("TEST 1.0", ElleRenApplication.getCurrentProject().getSignature());
        // Once the new project is created, no project choice dialog is left on the launcher.
        assertTrue(fm.findFragmentByTag(ProjectChoiceDialog.class.getName()) == null); // no choice left open
    }
}
