package com.elleren.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.pager.PagerView;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The launcher screen: the demo project's pages, logging, and the widget types the upgrade unlocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class DashboardTest {

    @Test
    public void opensOnDemoProjectLogsAndUnlocksWidgetTypesWhenBought() throws Exception {
        CommService service = Robolectric.setupService(CommService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommService.class), service.onBind(new Intent()));
        Project project = ElleRenApplication.getCurrentProject();
        for (int i = 0; i < 300 && project.getState() != Project.State.VALID; i++) {
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
        assertEquals("DTA", project.getName());
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment fragment = fragment(activity);
        // The two bundled portrait pages, the first one shown.
        assertEquals(2, fragment.dashboardSet.getActivePages().size());
        assertEquals(5, fragment.dashboardSet.getCurrentPage().getComponents().size());
        View pager = ((ViewGroup) fragment.getView()).getChildAt(0);
        assertTrue(pager instanceof PagerView && pager.isShown() && pager.getWidth() > 0);

        File logs = project.getLogDirectory();
        int before = logs.list() == null ? 0 : logs.list().length;
        shadowOf(activity.get()).clickMenuItem(R.id.datalogging);
        assertTrue(service.isLogging());
        assertTrue(ElleRenApplication.getConnection().isLogging());
        assertTrue(logs.list().length > before);
        shadowOf(activity.get()).clickMenuItem(R.id.datalogging);
        assertFalse(service.isLogging());
        assertFalse(ElleRenApplication.getConnection().isLogging());

        assertEquals(1, widgetTypes(fragment).getCount());
        activity.pause().stop().destroy();
        com.b.a.a.a.d.setBought("msdroidpro_product1", true);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter types = widgetTypes(fragment(activity));
        assertEquals(3, types.getCount());
        assertEquals("Indicator", types.getItem(1));
        assertEquals("Histogram", types.getItem(2));
    }

    private static DashboardFragment fragment(ActivityController<DashboardActivity> activity) {
        return (DashboardFragment) activity.get().getSupportFragmentManager().findFragmentByTag("dashboard_fragment");
    }

    /** Long-presses the first widget into edit mode and opens the add-widget list. */
    private static ListAdapter widgetTypes(DashboardFragment fragment) {
        ComponentBase widget = fragment.dashboardSet.getCurrentPage().getComponents().iterator().next();
        long down = SystemClock.uptimeMillis();
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.menu_add));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) fragment.getFragmentManager().findFragmentByTag("fragment_widget_add");
        return ((AlertDialog) list.getDialog()).getListView().getAdapter();
    }
}
