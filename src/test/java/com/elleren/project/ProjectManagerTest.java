/*
 * Exercises project start-up and reloading on the app with mounted storage: the demo project it
 * creates, the fallback when the last project is gone, settings changes that re-parse the
 * definitions while other calls arrive, and a project with no definition file. Each test first
 * waits, through loadedProject, for the current project to turn VALID, since loading finishes only
 * as the main looper is driven. Broadcasts are counted from the shadow application's record of
 * every broadcast sent during the test.
 */
package com.elleren.project;

import android.content.Intent;

import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.CanDevice;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.EcuDefinitionProvider;
import com.elleren.file_io.FileManager;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class ProjectManagerTest {

    /**
     * Shared with TuneFileTest. Captures the current project once, then drives the looper for up
     * to 20 s until that same object is VALID; a project swapped in meanwhile is not the one
     * waited on.
     */
    static Project loadedProject() throws Exception {
        final Project project = ElleRenApplication.getCurrentProject();
        MountedStorageApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return project.getState() == Project.State.VALID;
            }
        });
        return project;
    }

    @Test
    public void demoProjectIsCreatedAndLoads() throws Exception {
        Project project = loadedProject();
        assertEquals("DTA", project.getName());
        // First start records the demo as the last project and writes its definition into the
        // project folder.
        assertEquals("DTA", AppSettings.getValue("LAST_PROJECT"));
        assertTrue(FileManager.getProjectFile("DTA", "firmware.ini").isFile());
        EcuConfig main = project.getECUDefinitionProvider().getDefinition("main");
        assertNotNull(main);
        assertTrue(main.getBlockCount() > 0);
    }

    /** A last project that no longer exists falls back to the saved demo, which is not recreated. */
    @Test
    public void savedDemoIsLoadedNotRecreated() throws Exception {
        Project project = loadedProject();
        // The CAN ID 5 is saved to disk, so seeing it after the restart proves the saved demo was
        // read; a freshly built demo would not carry it.
        project.setMainControllerCanID(5);
        ProjectManager.saveProject(project);
        AppSettings.setValue("LAST_PROJECT", "Missing");

        // Startup looks for the project named Missing, finds none, and must fall back to DTA.
        ElleRenApplication.performStartupTasks(ElleRenApplication.getInstance());

        assertEquals("DTA", ElleRenApplication.getCurrentProject().getName());
        assertEquals(5, ElleRenApplication.getCurrentProject().getMainControllerCanID());
    }

    /** A CAN device added, as its screen does, while the definitions re-parse after a settings change. */
    @Test
    public void deviceAddedWhileDefinitionsParse() throws Exception {
        Project project = loadedProject();
        project.settingsFromPrefs();
        List<CanDevice> devices = project.getCanDevices();
        devices.add(new CanDevice("Other"));
        project.setCanDevices(devices);
        // There are no assertions: the test passes only if the project turns VALID again within 20
        // s and the device change throws nothing.
        loadedProject();
    }

    /** A second settings change while the first one's definitions still parse: valid once, on its own definitions. */
    @Test
    public void secondSettingsChangeWhileDefinitionsParse() throws Exception {
        final Project project = loadedProject();
        // Count taken before the changes; two settings changes must add exactly one completion
        // broadcast.
        int done = initialisedBroadcasts();
        project.settingsFromPrefs();
        final EcuDefinitionProvider first = project.getECUDefinitionProvider();
        project.settingsFromPrefs();
        loadedProject();
        // The first parse still runs to its end, but its definition must not be the one the
        // project ends up using.
        MountedStorageApp.waitFor(() -> first.getDefinition() != null);
        assertNotSame(first.getDefinition(), project.getECUDefinitionProvider().getDefinition());
        assertEquals(done + 1, initialisedBroadcasts());
    }

    private static int initialisedBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Settings changed on a project whose definition file is missing, and its inc file read. */
    @Test
    public void projectWithoutDefinition() throws Exception {
        loadedProject();
        ProjectManager.saveProject(new Project("NoIni", "X"));
        ElleRenApplication.getProjectManager().loadProject("NoIni");
        Project project = ElleRenApplication.getCurrentProject();
        project.settingsFromPrefs();
        // With no firmware.ini in Projects/NoIni, the settings change leaves the project INVALID.
        assertEquals(Project.State.INVALID, project.getState());

        Files.write(new File(FileManager.getOrCreateDir("Projects/NoIni/inc"), "throttlefactor.inc").toPath(), "DB 7\nDB 9\n".getBytes());
        int[] values = new int[2];
        // Counts this process's open descriptors from the Linux /proc listing; 20 reads may add at
        // most 9, so each read must close the file it opens.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            project.loadArrayFromIncFile("throttlefactor.inc", values, 2);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        // Each DB line yields one value in order, so the two-slot array holds 7 then 9.
        assertArrayEquals(new int[] {7, 9}, values);
    }
}
