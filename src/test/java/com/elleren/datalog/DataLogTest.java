package com.elleren.datalog;

import com.elleren.ElleRenApplication;
import com.elleren.channel.Channel;
import com.elleren.ecu.ChannelDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class DataLogTest {

    /** Waits for the demo project's definition, the ECU the logs are recorded against. */
    public static EcuConfig loadedEcu() throws Exception {
        Project project = ElleRenApplication.getCurrentProject();
        for (int i = 0; i < 400 && project.getState() != Project.State.VALID; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
        return project.getECUDefinitionProvider().getDefinition();
    }

    /** Records two polls as CommService does and returns the .mdl name; values[poll][channel]. */
    public static String record(EcuConfig ecu, float[][] values) throws Exception {
        DataLogger logger = new DataLogger();
        logger.startLogging();
        ecu.addUpdatable(logger);
        List<ChannelDef> channels = ecu.getOutputChannels();
        for (int poll = 0; poll < values.length; poll++) {
            byte[] frame = new byte[4096];
            Arrays.fill(frame, (byte) (poll + 1));
            ecu.applyIncoming(frame);
            for (int c = 0; c < channels.size(); c++) {
                values[poll][c] = channels.get(c).getVariable().getValue();
            }
        }
        ecu.removeUpdatable(logger);
        logger.stopLogging();
        return logger.getFileName().replace(".msl", ".mdl");
    }

    @Test
    public void recordedLogReadsBackWithThePolledValues() throws Exception {
        EcuConfig ecu = loadedEcu();
        int count = ecu.getOutputChannels().size();
        float[][] polled = new float[2][count];
        // The clock channel reads the wall clock whenever it is read, so the time logged for a poll
        // lies between the test's readings before and after that poll.
        Channel clock = ecu.findChannel("timeNow");
        float start = clock.getValue();
        String name = record(ecu, polled);

        DataLogger reader = new DataLogger();
        reader.loadLog(name);
        int[] all = new int[count];
        for (int c = 0; c < count; c++) {
            all[c] = c;
        }
        double[][] out = new double[512][32];
        reader.setRecordIndex(0);
        assertEquals(2, reader.readValues(all, out, 32));
        for (int c = 0; c < count; c++) {
            boolean whole = !"float".equalsIgnoreCase(ecu.getOutputChannels().get(c).getDataType())
                    && !"double".equalsIgnoreCase(ecu.getOutputChannels().get(c).getDataType());
            for (int poll = 0; poll < 2; poll++) {
                float expected = whole ? (int) polled[poll][c] : polled[poll][c];
                if (ecu.getOutputChannels().get(c).getVariable() == clock) {
                    float before = poll == 0 ? start : polled[poll - 1][c];
                    assertTrue(reader.getLongName(c), before <= out[c][poll] && out[c][poll] <= expected);
                } else {
                    assertEquals(reader.getLongName(c), expected, out[c][poll], 1e-3);
                }
            }
        }
        // The text log holds one row per poll once its worker has drained the queue.
        assertTrue(awaitTextLog(new File(ElleRenApplication.getInstance().getLogDirectory(),
                name.replace(".mdl", ".msl"))) > 0);
    }

    /** Waits, at most 10 s, for the text log's worker to write its rows; returns the length. */
    private static long awaitTextLog(File msl) throws InterruptedException {
        for (int i = 0; i < 500 && msl.length() == 0; i++) {
            Thread.sleep(20);
        }
        return msl.length();
    }

    /** The export is written beside the live .msl, which it leaves as recorded. */
    @Test
    public void exportKeepsTheLiveTextLog() throws Exception {
        EcuConfig ecu = loadedEcu();
        String name = record(ecu, new float[1][ecu.getOutputChannels().size()]);
        File dir = ElleRenApplication.getInstance().getLogDirectory();
        File live = new File(dir, name.replace(".mdl", ".msl"));
        long liveLength = awaitTextLog(live);

        String exported = new DataLogger().exportMsl(name, new com.elleren.ProgressTask(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get()));

        assertFalse(exported.equals(live.getName()));
        assertEquals(liveLength, live.length());
        assertTrue(new File(dir, exported).length() > 0);
    }
}
