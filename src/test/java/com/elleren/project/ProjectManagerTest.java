package com.elleren.project;

import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class ProjectManagerTest {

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
        project.setMainControllerCanID(5);
        ProjectManager.saveProject(project);
        AppSettings.setValue("LAST_PROJECT", "Missing");

        ElleRenApplication.performStartupTasks(ElleRenApplication.getInstance());

        assertEquals("DTA", ElleRenApplication.getCurrentProject().getName());
        assertEquals(5, ElleRenApplication.getCurrentProject().getMainControllerCanID());
    }
}
