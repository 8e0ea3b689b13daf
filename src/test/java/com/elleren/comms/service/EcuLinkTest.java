package com.elleren.comms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.activity.CommsAdvancedSettingsActivity;
import com.elleren.activity.DeviceListActivity;
import com.elleren.activity.ECUSettingsActivity;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.ecu.CanDevice;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import ecusim.EcuSimulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/**
 * The ECU link against the simulator on 127.0.0.1, reached through the app's own settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MountedStorageApp.class, shadows = EcuLinkTest.BridgedEcuDevice.class)
public class EcuLinkTest {
    private static final String ECU_MAC = "00:11:22:33:44:55";
    private EcuSimulator ecu;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        int port = ecu.start("127.0.0.1", 0);
        MountedStorageApp.useEcuAt(port);
        final Project project = ElleRenApplication.getCurrentProject();
        await(() -> project.getState() == Project.State.VALID);
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
        ecu.close();
    }

    @Test
    public void connectsPollsIntoChannelsAndDisconnects() throws Exception {
        CommService.connect();
        assertTrue(CommService.isConnecting());
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);

        EcuConfig main = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
        final int before = ecu.getRequestCount();
        // Well past fifty rounds, and the link stays up all along.
        await(() -> {
            assertEquals(ConnectionState.ONLINE, CommController.INSTANCE.state);
            return ecu.getRequestCount() > before + 60 && main.findChannel("RPM").getValue() > 0;
        });

        disconnect();
        assertFalse(CommService.isOnline());
        int stopped = ecu.getRequestCount();
        idle(500);
        assertEquals(stopped, ecu.getRequestCount());
    }

    @Test
    public void droppedLinkIsSeenAndReconnected() throws Exception {
        CommService.connect();
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);

        dropAndAwaitReconnect();
        // The read that met the closed link ended as a lost connection, not in a runtime error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ECUConnection")) {
            assertFalse(item.msg + " " + item.throwable, item.msg.startsWith("RTE whilst attempting a read"));
        }
    }

    @Test
    public void pollsEachDefinitionOfTheProject() throws Exception {
        // A CAN device with the controller's own definition, so the simulator answers its polls too.
        Project project = ElleRenApplication.getCurrentProject();
        project.setCanDevices(new ArrayList<>(Collections.singletonList(new CanDevice("pod", "firmware.ini", 1, true))));
        project.initialise();
        await(() -> project.getState() == Project.State.VALID);
        EcuConfig pod = project.getECUDefinitionProvider().getDefinition("pod");

        CommService.connect();
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);
        await(() -> pod.findChannel("RPM").getValue() > 0);
    }

    @Test
    public void noiseOnTheLineNeitherStopsThePollingNorFreezesTheValues() throws Exception {
        CompletableFuture<OutputStream> relay = relayToEcu();
        CommService.connect();
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);
        OutputStream line = relay.join();
        EcuConfig main = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
        await(() -> main.findChannel("RPM").getValue() > 0);

        // One stray byte: the next frames arrive one byte late.
        line.write('x');
        final int after = ecu.getRequestCount();
        await(() -> ecu.getRequestCount() > after + 10);

        // A burst of noise, more than two frames long, is skipped and live values come again.
        byte[] noise = new byte[200];
        Arrays.fill(noise, (byte) 0x55);
        line.write(noise);
        final float stale = main.findChannel("RPM").getValue();
        await(() -> main.findChannel("RPM").getValue() != stale);
    }

    @Test
    public void bluetoothConnectOpensThePickerThenTheEnableRequestWhenOff() throws Exception {
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance(ECU_MAC);
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSettings.putString(R.string.prefkey_connection_type, "BT");
        ActivityController<DashboardActivity> launcher = MountedStorageApp.openLauncher();
        shadowOf(launcher.get()).clickMenuItem(R.id.connect);
        ShadowActivity.IntentForResult picker = shadowOf(launcher.get()).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.devices);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(launcher.get()).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE && ecu.getRequestCount() > 5);

        // Bluetooth switched off after a disconnect: back on the screen, Connect asks to switch it on.
        disconnect();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launcher.pause().resume();
        shadowOf(launcher.get()).clickMenuItem(R.id.connect);
        ShadowActivity.IntentForResult enable = shadowOf(launcher.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(1, enable.requestCode);
        // Refused: Connect is not replayed, so neither a new request nor a no-link message follows.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(launcher.get()).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher.get()).getNextStartedActivityForResult());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void droppedBluetoothLinkComesBackOnline() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSettings.putString(R.string.prefkey_connection_type, "BT");
        AppSettings.putString(R.string.prefkey_ecu_bt_mac, ECU_MAC);
        shadowOf(MountedStorageApp.openLauncher().get()).clickMenuItem(R.id.connect);
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);

        dropAndAwaitReconnect();
    }

    @Test
    public void typedReadDelaySlowsThePolling() throws Exception {
        ActivityController<DashboardActivity> launcher = MountedStorageApp.openLauncher();
        shadowOf(launcher.get()).clickMenuItem(R.id.connect);
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);
        long uncapped = timeForRequests(8);

        shadowOf(launcher.get()).clickMenuItem(R.id.ecu_settings);
        Intent ecuSettings = shadowOf(launcher.get()).getNextStartedActivity();
        Intent comms = Robolectric.buildActivity(ECUSettingsActivity.class, ecuSettings).setup().get()
                .getPreferenceScreen().getPreference(0).getIntent();
        CommsAdvancedSettingsActivity delays = Robolectric.buildActivity(CommsAdvancedSettingsActivity.class, comms).setup().get();
        ((CheckBoxPreference) delays.findPreference(delays.getString(R.string.prefkey_inter_opch_read_delay_is_auto_selected))).setChecked(false);
        ((EditTextPreference) delays.findPreference(delays.getString(R.string.prefkey_inter_opch_read_delay_value))).setText("250");
        timeForRequests(1); // the round under way when the delay was typed
        // The same number of realtime requests takes over twice as long: the rate is under half.
        assertTrue(timeForRequests(8) > 2 * uncapped);
    }

    /** A paired ECU: each socket it opens is bridged to a new client of the simulator in the link settings. */
    @Implements(BluetoothDevice.class)
    public static class BridgedEcuDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            ShadowBluetoothDevice.reset();
            BluetoothSocket bt = createRfcommSocketToServiceRecord(null);
            Socket tcp = new Socket("127.0.0.1", Integer.parseInt(AppSettings.getString(R.string.prefkey_ECU_port)));
            pipe(tcp.getInputStream(), shadowOf(bt).getInputStreamFeeder(), null);
            pipe(shadowOf(bt).getOutputStreamSink(), tcp.getOutputStream(), tcp);
            return bt;
        }
    }

    /**
     * Copies until the input ends, then closes what is given. The copying thread dies, so that a
     * pipe it fed breaks, as a dropped link does.
     */
    private static void pipe(InputStream in, OutputStream out, Closeable atEnd) {
        Thread copy = new Thread(() -> {
            byte[] buf = new byte[512];
            try (Closeable end = atEnd) {
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // the other side is gone
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /**
     * Points the link settings at a relay to the simulator; the future gives the relay's output to
     * the app once it connects, where a test adds bytes to the line.
     */
    private static CompletableFuture<OutputStream> relayToEcu() throws Exception {
        final int ecuPort = Integer.parseInt(AppSettings.getString(R.string.prefkey_ECU_port));
        final ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        MountedStorageApp.useEcuAt(relay.getLocalPort());
        final CompletableFuture<OutputStream> line = new CompletableFuture<>();
        Thread accept = new Thread(() -> {
            try (ServerSocket server = relay) {
                Socket app = server.accept();
                Socket ecu = new Socket("127.0.0.1", ecuPort);
                pipe(app.getInputStream(), ecu.getOutputStream(), ecu);
                pipe(ecu.getInputStream(), app.getOutputStream(), app);
                line.complete(app.getOutputStream());
            } catch (IOException e) {
                line.completeExceptionally(e);
            }
        });
        accept.setDaemon(true);
        accept.start();
        return line;
    }

    /** The ECU drops the link: the app reconnects, goes online and polls again. */
    private void dropAndAwaitReconnect() throws Exception {
        ecu.dropClient();
        await(() -> CommController.INSTANCE.state == ConnectionState.RECONNECT_ATTEMPT);
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);
        final int after = ecu.getRequestCount();
        await(() -> ecu.getRequestCount() > after + 5);
    }

    /** Wall time in ns until the simulator has answered n more requests. */
    private long timeForRequests(int n) throws Exception {
        final int start = ecu.getRequestCount();
        long began = System.nanoTime();
        await(() -> ecu.getRequestCount() >= start + n);
        return System.nanoTime() - began;
    }

    /** Disconnects, also once a reconnect under way has brought the link back. */
    private static void disconnect() throws Exception {
        await(() -> {
            CommService.disconnect();
            return CommController.INSTANCE.state == ConnectionState.DISCONNECTED;
        });
    }

    /** Runs the main looper (and lets the link's threads work) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle(50);
        }
        assertTrue(condition.call());
    }

    private static void idle(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
