package com.elleren.datalog;

import android.content.Context;
import android.os.Looper;

import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.ecu.ChannelDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import ecusim.EcuSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** Moves the app's clock, which the log's Time channel counts from, on by the given milliseconds. */
    public static void advanceTime(long millis) throws Exception {
        java.lang.reflect.Field start = ElleRenApplication.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(null, start.getLong(null) - millis);
    }

    /** Records one poll a second per row of values, as CommService does, and returns the .mdl name. */
    public static String record(EcuConfig ecu, float[][] values) throws Exception {
        DataLogger logger = new DataLogger();
        logger.startLogging();
        ecu.addUpdatable(logger);
        List<ChannelDef> channels = ecu.getOutputChannels();
        for (int poll = 0; poll < values.length; poll++) {
            advanceTime(1000);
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

    /**
     * Logs from the service while online with the simulator, through a relay that keeps what the
     * simulator sent: each record's secl and RPM are those of a realtime frame it served. The relay
     * takes one connection; the test ends before the app drops the link at its 51st poll.
     */
    @Test
    public void recordedLogReadsBackWithThePolledValues() throws Exception {
        EcuConfig ecu = loadedEcu();
        Context app = RuntimeEnvironment.getApplication();
        EcuSimulator sim = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int simPort = sim.start("127.0.0.1", 0);
        new Thread(() -> {
            try (Socket toApp = relay.accept(); Socket toSim = new Socket("127.0.0.1", simPort)) {
                new Thread(() -> pump(toApp, toSim, null)).start();
                pump(toSim, toApp, served);
            } catch (IOException e) {
                // relay closed
            }
        }).start();
        MountedStorageApp.useEcuAt(relay.getLocalPort());
        CommService service = Robolectric.setupService(CommService.class);
        File dir = ElleRenApplication.getInstance().getLogDirectory();
        List<String> before = dir.list() == null ? new ArrayList<String>() : Arrays.asList(dir.list());
        try {
            CommService.connect();
            await(() -> ecu.findChannel("RPM").getValue() > 0); // polling
            service.startLogging();
            int from = sim.getRequestCount();
            await(() -> sim.getRequestCount() > from + 10);
            service.stopLogging();
        } finally {
            CommService.disconnect();
            sim.close();
            relay.close();
        }
        String name = null;
        for (String file : dir.list()) {
            name = file.endsWith(".mdl") && !before.contains(file) ? file : name;
        }

        DataLogger reader = new DataLogger();
        reader.loadLog(name);
        int secl = reader.indexOfChannel("secl");
        int rpm = reader.indexOfChannel("RPM");
        double[][] out = new double[reader.getLongNames().length][64];
        reader.setRecordIndex(0);
        int rows = reader.readValues(new int[] {secl, rpm}, out, 64);
        assertTrue(rows > 5);
        byte[] sent;
        synchronized (served) {
            sent = served.toByteArray();
        }
        for (int r = 0; r < rows; r++) {
            assertTrue("record " + r, wasServed(sent, (int) out[secl][r], (int) out[rpm][r]));
        }
        // The live text log begins with the export's header lines: firmware, then the log names.
        File msl = new File(dir, name.replace(".mdl", ".msl"));
        assertTrue(awaitTextLog(msl) > 0);
        List<String> lines = java.nio.file.Files.readAllLines(msl.toPath());
        assertEquals("\"ECU Firmware\"", lines.get(0));
        assertEquals(String.join("\t", reader.getLongNames()), lines.get(1));
        assertTrue(lines.size() > 2);
    }

    /** Whether a realtime frame (ten 'c' bytes, then secl, a byte, and RPM big-endian) was sent. */
    private static boolean wasServed(byte[] sent, int secl, int rpm) {
        for (int k = 0; k + 14 <= sent.length; k++) {
            int c = 0;
            while (c < 10 && sent[k + c] == 'c') {
                c++;
            }
            if (c == 10 && (sent[k + 10] & 0xff) == secl && ((sent[k + 12] & 0xff) << 8 | sent[k + 13] & 0xff) == rpm) {
                return true;
            }
        }
        return false;
    }

    /** Copies one direction of the relay, keeping a copy of the bytes when asked. */
    private static void pump(Socket from, Socket to, ByteArrayOutputStream copy) {
        byte[] buf = new byte[512];
        try {
            for (int n; (n = from.getInputStream().read(buf)) > 0; ) {
                if (copy != null) {
                    synchronized (copy) {
                        copy.write(buf, 0, n);
                    }
                }
                to.getOutputStream().write(buf, 0, n);
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    /** Runs the main looper and lets the link's threads work until the condition holds (20 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** Waits, at most 10 s, for the text log's worker to write its rows; returns the length. */
    private static long awaitTextLog(File msl) throws InterruptedException {
        for (int i = 0; i < 500 && msl.length() == 0; i++) {
            Thread.sleep(20);
        }
        return msl.length();
    }

    /** A reader that loads a second log after reading from the demo's sample log reads the second log. */
    @Test
    public void secondLogLoadedReadsItsOwnValues() throws Exception {
        EcuConfig ecu = loadedEcu();
        float[][] values = new float[2][ecu.getOutputChannels().size()];
        String name = record(ecu, values);
        DataLogger reader = new DataLogger();
        reader.loadLog(RuntimeEnvironment.getApplication().getAssets().list("sample_logs")[0]);
        int rpm = reader.indexOfChannel("RPM");
        double[][] out = new double[reader.getLongNames().length][2];
        reader.readValues(new int[] {rpm}, out, 2);
        reader.loadLog(name);
        assertEquals(2, reader.readValues(new int[] {rpm}, out, 2));
        assertEquals(values[1][rpm], out[rpm][1], 0.001);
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
