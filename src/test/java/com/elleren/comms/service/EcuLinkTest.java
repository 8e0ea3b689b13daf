package com.elleren.comms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import ecusim.EcuSimulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The ECU link against the simulator on 127.0.0.1, reached through the app's own settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MountedStorageApp.class)
public class EcuLinkTest {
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
        await(() -> ecu.getRequestCount() > before + 5 && main.findChannel("RPM").getValue() > 0);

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

        ecu.dropClient();
        await(() -> CommController.INSTANCE.state == ConnectionState.RECONNECT_ATTEMPT);
        await(() -> CommController.INSTANCE.state == ConnectionState.ONLINE);
        final int after = ecu.getRequestCount();
        await(() -> ecu.getRequestCount() > after + 5);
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
