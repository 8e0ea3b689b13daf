/*
 * Checks start-up on a fresh data folder. The first start gives a demo project named "DTA" and
 * records it as the last project. A second onCreate reads that project back from its saved file as
 * a new object. With lazy loading the Application is created only at getApplication, after the
 * storage state has been set.
 */
package com.elleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Environment;

import com.elleren.project.ProjectManager;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElleRenApplicationTest {

    @Test
    public void firstStartCreatesDemoProjectAndNextStartLoadsLastProject() throws Exception {
        // Storage is mounted before the manifest's Application is created, on a fresh data folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Application is first created on this call.
        ElleRenApplication app = (ElleRenApplication) RuntimeEnvironment.getApplication();

        Project demo = ElleRenApplication.getCurrentProject();
        assertEquals("DTA", demo.getName());
        awaitValid(demo);
        assertEquals("DTA", AppSettings.getValue("LAST_PROJECT"));

        // A value only the saved project file holds shows that the next start loads it.
        demo.setMainControllerCanID(5);
        ProjectManager.saveProject(demo);
        // Calling onCreate again on the same instance stands in for the next start of the app.
        app.onCreate();

        Project loaded = ElleRenApplication.getCurrentProject();
        assertNotSame(demo, loaded);
        assertEquals(5, loaded.getMainControllerCanID());
        awaitValid(loaded);
    }

    private static void awaitValid(Project project) throws InterruptedException {
        // Polls at most 300 times 50 ms, about 15 s, and stops early once the project is VALID;
        // the assert fails if it never gets there.
        for (int i = 0; i < 300 && project.getState() != Project.State.VALID; i++) {
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
    }
}
