/*
 * Robolectric tests that open DashboardActivity on the bundled demo project and check its pages,
 * data logging, the add-widget list, live gauge text, pager paging, early finish and a broken page
 * file. Each test first calls bindCommService, which registers a CommService binder for the
 * service's component name and waits for the current project to become VALID. Only then is an
 * activity built, because the screen needs both the service and a loaded project. After setup and
 * after each input, the main looper is idled so posted work runs before the assertions. Helpers
 * share no fields: each one takes the ActivityController or view it works on and finds the
 * dashboard fragment by its tag.
 */
package com.elleren.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.component.GaugeComponent;
import com.elleren.dashboard.pager.PagerView;
import com.elleren.ecu.lookup.OutputRegistry;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;
import com.trevorpage.tpsvg.ITpsvgController;
import com.trevorpage.tpsvg.SVGText;

import ecusim.EcuSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

/** The launcher screen: the demo project's pages, logging, and the widget types the upgrade unlocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class DashboardTest {

    @Test
    public void opensOnDemoProjectLogsAndUnlocksWidgetTypesWhenBought() throws Exception {
        // The service is kept so that the logging flag can be checked on it as well as on the
        // application's connection.
        CommService service = bindCommService();
        Project project = ElleRenApplication.getCurrentProject();
        assertEquals("DTA", project.getName());
        // A name of a definition that isn't loaded falls back to the output registered under it.
        assertSame(OutputRegistry.INSTANCE.getOutput("speed"), OutputRegistry.INSTANCE.obtainOutput("can.speed"));
        // The package's launch intent must resolve to DashboardActivity, and that intent is the
        // one used to build the first activity.
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class, launch).setup();
        // Posted work from setup, such as fragment transactions and layout, has run only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment fragment = fragment(activity);
        // The two bundled portrait pages, the first one shown.
        assertEquals(2, fragment.dashboardSet.getActivePages().size());
        // The first page holds five widgets.
        assertEquals(5, fragment.dashboardSet.getCurrentPage().getComponents().size());
        // The pager is the first child of the fragment's root view, and a width above zero shows
        // that layout has run.
        View pager = ((ViewGroup) fragment.getView()).getChildAt(0);
        assertTrue(pager instanceof PagerView && pager.isShown() && pager.getWidth() > 0);

        File logs = project.getLogDirectory();
        // list() can return null when the log directory does not exist yet, so the baseline count
        // is then 0.
        int before = logs.list() == null ? 0 : logs.list().length;
        // The first click on the menu item starts logging and the second click stops it; both
        // times the service and the connection must agree.
        shadowOf(activity.get()).clickMenuItem(R.id.datalogging);
        assertTrue(service.isLogging());
        assertTrue(ElleRenApplication.getConnection().isLogging());
        // Starting a log must have added at least one file to the project's log directory.
        assertTrue(logs.list().length > before);
        shadowOf(activity.get()).clickMenuItem(R.id.datalogging);
        assertFalse(service.isLogging());
        assertFalse(ElleRenApplication.getConnection().isLogging());

        // Before the product flag changes, only one widget type is offered. widgetTypes leaves an
        // edit-mode action open, so this activity is torn down next.
        assertEquals(1, widgetTypes(fragment).getCount());
        activity.pause().stop().destroy();
        com.b.a.a.a.d.setBought("msdroidpro_product1", true);
        // A fresh activity and fragment are needed after the flag changes, and here they are built
        // without the launch intent.
        activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter types = widgetTypes(fragment(activity));
        // The list now holds three types, with Indicator and Histogram at positions 1 and 2. The
        // entry at position 0 is not checked.
        assertEquals(3, types.getCount());
        assertEquals("Indicator", types.getItem(1));
        assertEquals("Histogram", types.getItem(2));
    }

    @Test
    public void gaugeValueTextFollowsThePolledChannel() throws Exception {
        bindCommService();
        Context app = RuntimeEnvironment.getApplication();
        // The simulator answers for the same DTA definition file that is bundled in the assets.
        EcuSimulator ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        // Port 0 lets the system choose any free port. Whatever start returns goes to useEcuAt, so
        // that Connect reaches this simulator.
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        try {
            // Any text accepted here counts as the offline reading, drawn before a connection
            // exists.
            String offline = awaitValueText(activity, text -> true);
            shadowOf(activity.get()).clickMenuItem(R.id.connect);
            // After Connect, the test waits for text that differs from the offline reading.
            String polled = awaitValueText(activity, text -> !text.equals(offline));
            // Still the first page's Engine Speed gauge after the dashboard is rebuilt from storage.
            assertTrue(polled, offline.equals("0RPM") && polled.endsWith("RPM") && !polled.equals(offline));
            // A second change shows that values keep arriving after the first update.
            // awaitValueText returns its last text, without failing, once its loop runs out, so a
            // stalled feed fails here.
            assertNotEquals(polled, awaitValueText(activity, text -> !text.equals(polled)));
        } finally {
            // Disconnecting and closing the simulator in finally means a failed assertion does not
            // leave the connection or the simulator open for later tests.
            CommService.disconnect();
            ecu.close();
        }
    }

    @Test
    public void releaseAfterDraggingPastAPageSpringsBackToThePageReached() throws Exception {
        bindCommService();
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment fragment = fragment(activity);
        PagerView pager = (PagerView) ((ViewGroup) fragment.getView()).getChildAt(0);
        int width = pager.getWidth();
        // A slow drag left by a page and 59 px: the second page is current mid-drag, and the release springs back.
        long down = SystemClock.uptimeMillis();
        // The press starts at the right edge, x = width - 1, and the move goes to x = -60: a drag
        // of width + 59 px. The 1000 ms and 2000 ms steps keep the gesture slow.
        touch(pager, down, 0, MotionEvent.ACTION_DOWN, width - 1);
        touch(pager, down, 1000, MotionEvent.ACTION_MOVE, -60);
        touch(pager, down, 2000, MotionEvent.ACTION_UP, -60);
        // One second of looper time lets the spring-back animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing once into an offscreen bitmap gives the pager a frame to settle its scroll
        // before the page is read.
        pager.draw(new Canvas(Bitmap.createBitmap(width, pager.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, pager.getCurrentPage());
        // The pager's index and the controller's current page must both be the second page.
        assertEquals(fragment.dashboardSet.getActivePages().get(1), fragment.dashboardSet.getCurrentPage());
    }

    @Test
    public void finishingBeforeTheServiceIsConnectedClosesTheScreen() throws Exception {
        bindCommService();
        // The activity is only created, not started, so the service connection has not been
        // delivered yet, which the null field below confirms.
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class).create();
        assertNull(activity.get().commService);
        // Finishing and destroying before the connection arrives must complete without an
        // exception and leave the activity destroyed.
        activity.get().finish();
        activity.destroy();
        assertTrue(activity.get().isDestroyed());
    }

    @Test
    public void pageNamingAMissingDesignShowsTheFileErrorInsteadOfCrashing() throws Exception {
        bindCommService();
        ActivityController<DashboardActivity> activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is destroyed before the page file is edited, so that the edit is read on
        // the next build.
        activity.pause().stop().destroy();
        File page = new File(ElleRenApplication.getCurrentProject().getDirectory(), "dashboards/0.msdash");
        String json = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // Only the first reference to the analogue gauge design, with its dot escaped for the
        // regex, is renamed to a file that is not among the assets.
        Files.write(page.toPath(), json.replaceFirst("gauge_circular_analogue_3\\.svg", "gauge_removed.svg").getBytes(StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Instead of the pager, the fragment's first child is now a TextView that shows the file
        // error.
        View shown = ((ViewGroup) fragment(activity).getView()).getChildAt(0);
        assertEquals("Dashboard file access error!", ((TextView) shown).getText().toString());
    }

    /**
     * The activity's bindService calls reach this service's binder. The loop polls the project
     * every 50 ms for up to 300 rounds, about 15 s, then fails unless it is VALID.
     */
    private static CommService bindCommService() throws InterruptedException {
        CommService service = Robolectric.setupService(CommService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommService.class), service.onBind(new Intent()));
        Project project = ElleRenApplication.getCurrentProject();
        for (int i = 0; i < 300 && project.getState() != Project.State.VALID; i++) {
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
        return service;
    }

    /**
     * Runs the looper until the value text that the shown page's first gauge writes, when the SVG
     * renderer hands it its design's text elements, passes the check (at most a minute).
     */
    private static String awaitValueText(ActivityController<DashboardActivity> activity, Predicate<String> check)
            throws IOException, InterruptedException {
        // The buffer is cleared before each paint, so it only ever holds the text drawn in the
        // latest round.
        StringBuilder drawn = new StringBuilder();
        // The loop repeats while nothing has been drawn or the check fails, for at most 600
        // rounds. When the rounds run out, it returns whatever was drawn last.
        for (int i = 0; i < 600 && (drawn.length() == 0 || !check.test(drawn.toString())); i++) {
            // The looper's clock moves 50 ms so that posted work runs, and the real sleep gives
            // other threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // The gauge is looked up again each round, because the dashboard can be rebuilt while
            // the test waits.
            final GaugeComponent gauge = (GaugeComponent) fragment(activity).dashboardSet.getCurrentPage()
                    .getComponents().iterator().next();
            Context app = RuntimeEnvironment.getApplication();
            drawn.setLength(0);
            // The design is painted on a 200 x 200 bitmap with a controller that forwards each
            // text element to the gauge. The text of elements whose id starts with _animvaluetext
            // is collected.
            com.trevorpage.tpsvg.SVGRendererCache.getInstance().getRenderer(app.getAssets().open("svg_gauges/" + gauge.getResourceName()),
                    gauge.getResourceName(), app).paintImage(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)),
                    "pointergroup", 200, 200, new ITpsvgController() {
                        public boolean applyText(String id, int level, Matrix m, Paint p, SVGText text, float x, float y) {
                            // The gauge's own return value is passed back unchanged, so painting
                            // goes on as it would on screen.
                            boolean again = gauge.applyText(id, level, m, p, text, x, y);
                            if (id.startsWith("_animvaluetext")) {
                                drawn.append(text.string);
                            }
                            return again;
                        }

                        // Paint, path and attribute callbacks do nothing here, because only the
                        // text elements are inspected.
                        public boolean applyPaint(String id, int level, Path path, Matrix m, Paint p) {
                            return false;
                        }

                        public boolean applyPath(String id, Path path, float start, float sweep, RectF oval) {
                            return false;
                        }

                        public void setAttribute(String name, String value) {
                        }
                    }, false, 0);
        }
        return drawn.toString();
    }

    private static void touch(View view, long down, long after, int action, float x) {
        // All events of one gesture share the down time, and their event time is that time plus
        // the offset. The y coordinate is always the view's vertical middle.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, view.getHeight() / 2, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain are returned to the pool once they have been dispatched.
        event.recycle();
    }

    private static DashboardFragment fragment(ActivityController<DashboardActivity> activity) {
        // The fragment is found by its tag and is null if no fragment with that tag was added.
        return (DashboardFragment) activity.get().getSupportFragmentManager().findFragmentByTag("dashboard_fragment");
    }

    /** Long-presses the first widget into edit mode and opens the add-widget list. */
    private static ListAdapter widgetTypes(DashboardFragment fragment) {
        // The first widget in the page's iteration order is the one pressed.
        ComponentBase widget = fragment.dashboardSet.getCurrentPage().getComponents().iterator().next();
        long down = SystemClock.uptimeMillis();
        // A DOWN at the widget's centre with no UP. Idling one second then lets the long-press
        // fire and start the action mode.
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The action item is invoked directly, so actionMode must already be set by the
        // long-press.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.menu_add));
        shadowOf(Looper.getMainLooper()).idle();
        // The add-widget dialog fragment, found by its tag, holds an AlertDialog whose list
        // adapter supplies the type names.
        DialogFragment list = (DialogFragment) fragment.getFragmentManager().findFragmentByTag("fragment_widget_add");
        return ((AlertDialog) list.getDialog()).getListView().getAdapter();
    }
}
