package com.elleren.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @After
    public void stop() throws Exception {
        CommService.disconnect();
        ecu.close();
        server.stop();
    }

    /** The bundled definition under another signature, written as folder/name. */
    private static File ini(File folder, String name, String signature) throws Exception {
        folder.mkdirs();
        String dta = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("ini/DTA.ini")).useDelimiter("\\A").next();
        File file = new File(folder, name);
        FileWriter writer = new FileWriter(file);
        writer.write(dta.replace("signature    = \"DTA\"", "signature    = \"" + signature + "\""));
        writer.close();
        return file;
    }

    /** Starts an ECU on the definition and presses Connect on the launcher screen. */
    private void connect(File definition) throws Exception {
        ecu = new EcuSimulator(new FileInputStream(definition));
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        DashboardActivity activity = MountedStorageApp.openLauncher().get();
        fm = activity.getSupportFragmentManager();
        press(waitForDialog(DemoProjectCreatedDialog.class), DialogInterface.BUTTON_POSITIVE); // first start
        shadowOf(activity).clickMenuItem(R.id.connect);
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    private void serveFrom(File folder) throws Exception {
        server = new DefinitionServer(folder, 0);
        AppSettings.setValue("DEFINITION_SERVER", server.getAddress());
    }

    private DialogFragment waitForDialog(final Class<?> type) throws Exception {
        MountedStorageApp.waitFor(() -> fm.findFragmentByTag(type.getName()) != null);
        return (DialogFragment) fm.findFragmentByTag(type.getName());
    }

    /** Server error, retry, download, then the choice: a new project on the ECU's definition goes online. */
    @Test
    public void unknownSignatureIsFetchedAndNewProjectGoesOnline() throws Exception {
        File folder = new File(temp.getRoot(), "notyet");
        serveFrom(folder);
        connect(ini(temp.newFolder(), "ecu.ini", "TEST 1.0"));
        DialogFragment retry = waitForDialog(DefinitionErrorDialog.class);
        ini(folder, "fetched.ini", "TEST 1.0");
        press(retry, DialogInterface.BUTTON_POSITIVE);

        DialogFragment choice = waitForDialog(ProjectChoiceDialog.class);
        assertTrue(new File(FileManager.getOrCreateDir("ini"), "fetched.ini").length() > 0);
        assertEquals("ini/fetched.ini", ElleRenApplication.getProjectManager().definitionPath);
        ((ListView) choice.getDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        DialogFragment name = waitForDialog(NewFirmwareDialog.class);
        ((EditText) name.getDialog().findViewById(R.id.name)).setText("Other");
        press(name, DialogInterface.BUTTON_POSITIVE);
        MountedStorageApp.waitFor(() -> "Online".equals(ElleRenApplication.getConnection().getStatusText()));
        assertEquals("Other", ElleRenApplication.getCurrentProject().getName());
        assertEquals("TEST 1.0", ElleRenApplication.getCurrentProject().getSignature());
        assertTrue(fm.findFragmentByTag(ProjectChoiceDialog.class.getName()) == null); // no choice left open
    }
}
