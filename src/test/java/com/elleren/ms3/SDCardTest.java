/*
 * Exercises the SD card screen against the ECU simulator, which serves a temporary folder as the
 * card. setUp does its steps in order: it serves the folder, starts the simulator on the bundled
 * definition, points the app at the simulator's port, waits for the project to become valid, then
 * connects and waits until online. The test fills the card, opens the screen, checks the directory
 * listing in 8.3 form, fetches one file into the log directory, and compares bytes and the status
 * text. tearDown undoes setUp in reverse, clearing the served card last.
 */
package com.elleren.ms3;

import static com.elleren.project.MountedStorageApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import ecusim.EcuSimulator;
import ecusim.SdCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The SD card screen against the ECU simulator serving a folder as its card.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SDCardTest {
    /**
     * JUnit creates a fresh card folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private EcuSimulator ecu;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // The card is set before the simulator starts.
        SdCard.serve(card.getRoot());
        ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        // Port 0 lets the simulator take any free port; start returns the port actually used.
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        final Project project = ElleRenApplication.getCurrentProject();
        // Connecting is done only once the project has become valid.
        waitFor(() -> project.getState() == Project.State.VALID);
        CommService.connect();
        waitFor(CommService::isOnline);
    }

    @After
    public void tearDown() throws Exception {
        CommService.disconnect();
        ecu.close();
        // Serving null clears the card so it does not carry over to the next test.
        SdCard.serve(null);
    }

    /** 17 entries take two directory sectors; the fetched file spans two card sectors. */
    @Test
    public void listsTheCardAndFetchesAFile() throws Exception {
        // Sixteen one-byte files plus run1.mlg below give the 17 listed entries.
        for (int i = 0; i < 16; i++) {
            Files.write(card.newFile(String.format("f%02d.txt", i)).toPath(), new byte[] {(byte) i});
        }
        // 700 bytes is more than one 512-byte sector, so the file needs two. The seeded Random
        // makes its content the same on every run.
        byte[] log = new byte[700];
        new Random(1).nextBytes(log);
        Files.write(card.newFile("run1.mlg").toPath(), log);

        final SDCardTestActivity screen = Robolectric.setupActivity(SDCardTestActivity.class);
        // READY_WAITING is the state the helper reaches once the directory has been read.
        waitFor(() -> screen.sdCardHelper.getState() == SDCardState.READY_WAITING);
        ListView list = (ListView) screen.findViewById(R.id.directoryList);
        assertEquals(17, list.getCount());
        // Names come back upper-cased and space-padded to eight characters plus a three-character
        // extension, in the order the files were written.
        assertEquals("F00     TXT", screen.sdCardHelper.getEntryName(0));
        assertEquals("RUN1    MLG", screen.sdCardHelper.getEntryName(16));

        // Position 16 is run1.mlg, the last entry.
        list.performItemClick(null, 16, 0);
        // The state changes to FETCH_FILE as soon as the click is handled, before any data
        // arrives.
        assertEquals(SDCardState.FETCH_FILE, screen.sdCardHelper.getState());
        waitFor(() -> screen.sdCardHelper.getState() == SDCardState.READY_WAITING);
        // The fetched file is saved under its card name, RUN1.MLG, in the app's log directory.
        File saved = new File(ElleRenApplication.getInstance().getLogDirectory(), "RUN1.MLG");
        assertArrayEquals(log, Files.readAllBytes(saved.toPath()));
        // The screen's status line says where the file went.
        final TextView status = (TextView) screen.findViewById(R.id.sdcardStatus);
        // The expected text is the sdcard_saved string formatted with the saved file's full path.
        final String shown = screen.getString(R.string.sdcard_saved, saved.getPath());
        waitFor(() -> shown.equals(status.getText().toString()));
    }
}
