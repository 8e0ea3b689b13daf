/*
 * Checks the demo project's tune file paths: writing the main definition to an msq file and
 * loading it back, replacing the local tune, comparing against and updating a simulated ECU over
 * Wi-Fi, and reporting saves that cannot be written. Tests that expect dialogs build a bare
 * FragmentActivity and look the dialogs up by class name in its fragment manager. Saves go through
 * MsqSaveIntentService, which the test runs itself with the intent the app last started.
 */
package com.elleren.project;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dtadroid.pro.R;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.channel.Table3D;
import com.elleren.ecu.EcuConfig;
import com.elleren.comms.service.CommService;
import com.elleren.file_io.FileManager;
import com.elleren.fragment.DialogLauncher;
import com.elleren.msq.MsqLoader;
import com.elleren.msq.MsqSaveIntentService;
import com.elleren.msq.MsqWriter;
import com.elleren.project.dialog.ConfigErrorDialog;
import com.elleren.project.dialog.TuneMismatchDialog;
import com.elleren.project.persisted.Project;
import com.elleren.ui.ProgressListenerFactory;

import ecusim.EcuSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class TuneFileTest {

    @Test
    public void tuneRoundTripsThroughMsqWriterAndLoader() throws Exception {
        EcuConfig main = ProjectManagerTest.loadedProject().getECUDefinitionProvider().getDefinition("main");
        Scalar scalar = null;
        Table3D table = null;
        // Takes the first editable scalar and the first editable table with more than one row, so
        // the far corner used below is a distinct cell.
        for (PagedChannel channel : main.getVariables()) {
            if (scalar == null && channel instanceof Scalar && channel.isEditable()) {
                scalar = (Scalar) channel;
            }
            if (table == null && channel instanceof Table3D && channel.isEditable() && ((Table3D) channel).getYSize() > 1) {
                table = (Table3D) channel;
            }
        }
        assertNotNull(scalar);
        assertNotNull(table);
        // Toggling between 1 and 2 makes sure the value saved differs from what it held: 1 becomes
        // 2, and any other value becomes 1.
        scalar.setValue(scalar.getValue() == 1f ? 2f : 1f);
        float scalarValue = scalar.getValue();
        int x = table.getXSize() - 1;
        int y = table.getYSize() - 1;
        table.setCellValueRaw(x, y, table.valueAt(x, y) == 1f ? 2f : 1f);
        float cellValue = table.valueAt(x, y);

        String file = FileManager.getProjectFile("DTA", "roundtrip.msq").getAbsolutePath();
        MsqWriter writer = new MsqWriter(new com.elleren.msq.ProgressListener() {
            public void onProgress(int progress) {
            }
        }, "1.0", main);
        // Success returns the path written; a path below a regular file cannot be created, so that
        // write returns null.
        assertEquals(file, writer.writeSynchronized(file, ProjectSyncController.getLock()));
        assertTrue(new java.io.File(file).length() > 0);
        assertNull(writer.writeSynchronized(file + "/missing/x.msq", ProjectSyncController.getLock()));

        // Moves both values off the saved ones, so the load has to restore them.
        scalar.setValue(scalarValue + 1);
        table.setCellValueRaw(x, y, cellValue + 1);
        assertTrue(new MsqLoader("roundtrip.msq", main).load(ProgressListenerFactory.INSTANCE.createProgressListener(), ProjectSyncController.getLock()));

        assertEquals(scalarValue, scalar.getValue(), 0.001f);
        assertEquals(cellValue, table.valueAt(x, y), 0.001f);

        // Loading a tune file copies it over the local tune, and leaves no file open.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertTrue(main.getProject().replaceLocalTune(file));
        }
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);
    }

    /** On connect the ECU's tune is read; a local change is seen as differing and "Update ECU" writes it. */
    @Test
    public void changedTuneIsSeenAsDifferingAndWrittenToEcu() throws Exception {
        EcuConfig main = ProjectManagerTest.loadedProject().getECUDefinitionProvider().getDefinition("main");
        ((Scalar) main.findVariable("reqFuel")).setValue(12.5f);
        // The dialog lookups below find the app's dialogs in this fragment manager after this lock
        // and unlock pair.
        final FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        DialogLauncher.lock(fm);
        DialogLauncher.unlock();
        Context app = RuntimeEnvironment.getApplication();
        final EcuSimulator ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        // Port 0 lets the simulator take a free port; start returns the port it bound, which the
        // app's settings then use.
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        try {
            CommService.connect();
            MountedStorageApp.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return fm.findFragmentByTag(TuneMismatchDialog.class.getName()) != null;
                }
            });
            // The ECU's page still holds 0 while the mismatch dialog waits, so the local 12.5 was
            // not sent before the user chose.
            assertEquals(0, ecu.getPage(0)[0]);
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(TuneMismatchDialog.class.getName());
            dialog.getView().findViewById(R.id.update_ecu).performClick();
            MountedStorageApp.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // 125 is 12.5 at reqFuel's 0.1 scale; the link must also be back online after
                    // the write.
                    return ecu.getPage(0)[0] == 125 && CommService.isOnline();
                }
            });
        } finally {
            // Disconnect and close run even when an assertion fails, so the port and the link do
            // not outlast the test.
            CommService.disconnect();
            ecu.close();
        }
    }

    /** A save into a folder that isn't there ends in an error, and a failed auto-save still runs at exit. */
    @Test
    public void tuneSaveThatCannotBeWrittenIsNotShownAsDone() throws Exception {
        Project project = ProjectManagerTest.loadedProject();
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        DialogLauncher.lock(fm);
        DialogLauncher.unlock();
        // The missing subfolder makes the write fail inside the save service.
        project.getTuneManager().saveTune(project.getTunesDirectory() + "/missing/race.msq", "main");
        runSaveService();
        assertNotNull(fm.findFragmentByTag(ConfigErrorDialog.class.getName()));

        MsqAutoSaver saver = new MsqAutoSaver("missing/auto");
        // The change leads to an auto-save; 20 s of looper time lets it start its service, which
        // runSaveService then runs.
        saver.onConstantChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        runSaveService();
        // Even after that save failed, exit must still start one more save service.
        saver.onApplicationExit();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Runs the save the app last asked for, as the system starts its service. */
    private static void runSaveService() {
        // Pops the most recent started-service intent; handleIntent runs the service's work on
        // this thread, and idling then delivers whatever it posted to the main looper.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(MsqSaveIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
