/*
 * Robolectric tests that edit the demo project's dashboard: dragging and resizing widgets, adding
 * a gauge or indicator, page and background settings, and a failed save. openDashboard binds a
 * CommService and waits for the project to become VALID, then start builds the activity and stores
 * its fragment and DashboardController in fields. Tests that reopen the screen destroy the
 * activity and call start again, which replaces those fields. enterEditMode records the press
 * point that later drags offset from, so it runs before them. Action items are invoked through the
 * fragment and dialogs are found by tag, with idle() after each step. Saves are checked by
 * rebuilding the activity and reading the dashboard again.
 */
package com.elleren.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.component.ButtonComponent;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.component.IndicatorComponent;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.dashboard.controller.DashboardPage;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;
import com.elleren.widget.ColourPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Editing the dashboard of the demo project, through DashboardActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class EditModeTest {
    /**
     * activity, fragment and dash are all replaced together by each call to start().
     */
    private ActivityController<DashboardActivity> activity;
    private DashboardFragment fragment;
    private DashboardController dash;
    /**
     * pressX and pressY hold the centre of the widget last long-pressed by enterEditMode.
     */
    private float pressX;
    private float pressY;

    @Before
    public void openDashboard() throws Exception {
        // The service the activity binds to, created and bound as the system would.
        CommService service = Robolectric.setupService(CommService.class);
        // The activity's bindService calls are routed to this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommService.class),
                service.onBind(new Intent()));
        Project project = ElleRenApplication.getCurrentProject();
        // The project is polled every 50 ms for up to 300 rounds, about 15 s.
        for (int i = 0; i < 300 && project.getState() != Project.State.VALID; i++) {
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
        start();
    }

    @Test
    public void longPressEntersEditModeAndDraggedWidgetSnapsToGrid() {
        ComponentBase gauge = firstGauge();
        // The returned down time is kept so that the move and the lift below belong to the same
        // gesture.
        long down = enterEditMode(gauge);
        // A long-press turns the controller active, opens the action mode and selects the pressed
        // widget.
        assertTrue(dash.isActive());
        assertNotNull(fragment.actionMode);
        assertSame(gauge, dash.getSelectedComponent());

        float startX = gauge.getX();
        float startY = gauge.getY();
        touch(down, MotionEvent.ACTION_MOVE, pressX + 13, pressY + 7);
        // While the finger moves the widget follows it unsnapped; lifting snaps it to the grid.
        assertEquals(startX + 13, gauge.getX(), 0.01f);
        touch(down, MotionEvent.ACTION_UP, pressX + 13, pressY + 7);
        // Example: with an interval of 20 and startX 40, 53 / 20 = 2.65, which rounds to 3, so x
        // snaps to 60.
        float grid = dash.getCurrentPage().getLayoutGrid().getInterval();
        assertEquals(Math.round((startX + 13) / grid) * grid, gauge.getX(), 0.01f);
        assertEquals(Math.round((startY + 7) / grid) * grid, gauge.getY(), 0.01f);
    }

    @Test
    public void dragOnResizeHandleResizesInsteadOfMoving() {
        long down = enterEditMode(firstGauge());
        // Lifting at the press point ends the first gesture without moving the widget.
        touch(down, MotionEvent.ACTION_UP, pressX, pressY);
        for (ComponentBase c : dash.getCurrentPage().getComponents()) {
            float hx = c.getRight() + 30;
            float hy = c.getBottom() + 30;
            // The point 30 px past the bottom-right corner must hit no widget directly, while
            // findObjectAt still resolves it to this widget, so a drag there starts on its resize
            // handle.
            if (dash.getObjectAtPoint(hx, hy) == null && dash.findObjectAt(hx, hy) == c) {
                float x = c.getX();
                float width = c.getWidth();
                // A new gesture with its own down time.
                long t = SystemClock.uptimeMillis();
                touch(t, MotionEvent.ACTION_DOWN, hx, hy);
                touch(t, MotionEvent.ACTION_MOVE, hx + 40, hy + 40);
                touch(t, MotionEvent.ACTION_UP, hx + 40, hy + 40);
                // The widget's x stays the same while its width grows.
                assertEquals(x, c.getX(), 0.01f);
                assertTrue(c.getWidth() > width);
                // Only the first widget that matches is tested; the test fails if there is none.
                return;
            }
        }
        throw new AssertionError("no free resize handle on the first page");
    }

    @Test
    public void addedGaugeWithPickedChannelIsSavedWhenEditModeEnds() {
        DashboardPage page = dash.getCurrentPage();
        enterEditMode(firstGauge());
        // The new widget is expected at index before, i.e. last in iteration order.
        int before = page.getComponents().size();
        click(R.id.menu_add);
        listOf("fragment_widget_add").performItemClick(null, 0, 0); // Gauge
        idle();
        assertEquals(before + 1, page.getComponents().size());
        ComponentBase gauge = new ArrayList<ComponentBase>(page.getComponents()).get(before);

        // After a widget is added, its settings dialog opens, and the first source row shows the
        // current channel.
        DialogFragment settings = dialog("fragment_component_settings");
        View row = ((ViewGroup) settings.getView().findViewById(R.id.component_source_select_rows_container)).getChildAt(0);
        TextView label = (TextView) row.findViewById(R.id.gauge_source_channel);
        String oldTitle = label.getText().toString();
        // Clicking the row opens the category picker.
        row.performClick();
        idle();
        ListView categories = listOf("fragment_component_channel_category");
        String picked = null;
        // Categories are tried in order until one offers a channel whose title differs from the
        // current one; clicking that channel sets picked.
        for (int c = 0; picked == null && c < categories.getCount(); c++) {
            categories.performItemClick(null, c, c);
            idle();
            ListView channels = listOf("fragment_component_channel");
            for (int i = 0; picked == null && i < channels.getCount(); i++) {
                if (!oldTitle.equals(channels.getItemAtPosition(i))) {
                    picked = (String) channels.getItemAtPosition(i);
                    channels.performItemClick(null, i, i);
                }
            }
            // When a category has no other channel, its channel dialog is dismissed so that the
            // next category can be opened.
            if (picked == null) {
                dialog("fragment_component_channel").dismiss();
            }
            idle();
        }
        assertNotNull(picked);
        // One pick closes both pickers and shows the channel on the row.
        assertNull(fragments().findFragmentByTag("fragment_component_channel_category"));
        assertEquals(picked, label.getText().toString());
        // Accepting the dialog writes the picked channel into the gauge's first definition.
        settings.getView().findViewById(R.id.button_accept).performClick();
        idle();
        assertEquals(picked, gauge.getDefinitions().get(0).getTitle());
        // The count of widgets on all pages whose source list equals the new gauge's, including
        // ones that already used that channel, is the baseline that must hold after the reload.
        List<String> sources = new ArrayList<String>(gauge.getModel().getSourceVariableNames());
        int sameSources = countWithSources(sources);

        // Finishing the action mode ends edit mode and saves. If the new gauge were not saved, the
        // count after the rebuild would be one lower.
        fragment.actionMode.finish();
        idle();
        assertFalse(dash.isActive());
        activity.pause().stop().destroy();
        start();
        assertEquals(sameSources, countWithSources(sources));
    }

    @Test
    public void addedIndicatorsRepeatLayoutIsSavedWithTheDashboard() {
        // After the product flag changes, the activity is rebuilt so that the Indicator type
        // appears at position 1 of the add-widget list.
        com.b.a.a.a.d.setBought("msdroidpro_product1", true);
        activity.pause().stop().destroy();
        start();
        DashboardPage page = dash.getCurrentPage();
        enterEditMode(firstGauge());
        int before = page.getComponents().size();
        click(R.id.menu_add);
        listOf("fragment_widget_add").performItemClick(null, 1, 1); // Indicator
        idle();
        ComponentBase indicator = new ArrayList<ComponentBase>(page.getComponents()).get(before);
        // A new indicator has four channel definitions.
        assertEquals(4, indicator.getDefinitions().size());
        View root = dialog("fragment_component_settings").getView();
        ViewGroup rows = (ViewGroup) root.findViewById(R.id.component_source_select_rows_container);
        // A new indicator lays out 2 x 2, one cell (and one channel row) per channel.
        assertEquals(3, ((Spinner) root.findViewById(R.id.repeat_xy_spinner)).getSelectedItemPosition());
        assertEquals(4, rows.getChildCount());
        ((Spinner) root.findViewById(R.id.repeat_xy_spinner)).setSelection(1); // 1 x 2
        idle();
        // One channel row per cell.
        assertEquals(2, rows.getChildCount());
        // Accepting the dialog and ending edit mode saves the dashboard, and the rebuilt activity
        // must load the indicator with 1 row and 2 columns.
        root.findViewById(R.id.button_accept).performClick();
        fragment.actionMode.finish();
        idle();
        activity.pause().stop().destroy();
        start();
        ComponentBase saved = new ArrayList<ComponentBase>(dash.getCurrentPage().getComponents()).get(before);
        assertTrue(saved instanceof IndicatorComponent);
        assertEquals(1, saved.getModel().getRows());
        assertEquals(2, saved.getModel().getColumns());
    }

    @Test
    public void endingEditModeWhenThePageCannotBeWrittenSaysSo() {
        File page = new File(ElleRenApplication.getCurrentProject().getDirectory(), "dashboards/0.msdash");
        // With a directory at the page file's path, writing the page fails when edit mode ends.
        assertTrue(page.delete() && page.mkdir()); // a folder where the page's file goes
        enterEditMode(firstGauge());
        fragment.actionMode.finish();
        idle();
        // Edit mode still ends, and a toast reports the failed save.
        assertFalse(dash.isActive());
        assertEquals("Dashboard could not be saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSettingsAddAndDeleteAPage() {
        enterEditMode(firstGauge());
        int pages = dash.getActivePages().size();
        // The options item opens a chooser list: 0 changes the background, 1 adds a page, 2
        // deletes the current page.
        click(R.id.menu_options);
        listOf("fragment_background_settings_chooser").performItemClick(null, 1, 1); // Add new page
        idle();
        assertEquals(pages + 1, dash.getActivePages().size());
        // The added page becomes current, sits at index 1 and has no widgets.
        DashboardPage added = dash.getCurrentPage();
        assertEquals(1, dash.indexOfPage(added));
        assertTrue(added.getComponents().isEmpty());

        click(R.id.menu_options);
        // Deleting the current page removes the page that was just added, and the page count
        // returns to what it was.
        listOf("fragment_background_settings_chooser").performItemClick(null, 2, 2); // Delete current page
        idle();
        assertEquals(pages, dash.getActivePages().size());
        assertFalse(dash.getActivePages().contains(added));
    }

    @Test
    public void backgroundSettingsSetAColourBackground() {
        DashboardPage page = dash.getCurrentPage();
        enterEditMode(firstGauge());
        click(R.id.menu_options);
        listOf("fragment_background_settings_chooser").performItemClick(null, 0, 0); // Change background
        idle();
        View root = dialog("fragment_background_settings").getView();
        ((Spinner) root.findViewById(R.id.background_type_spinner)).setSelection(BackgroundType.COLOUR.ordinal());
        // Clicking the colour block opens a ColourPickerDialog, which becomes the latest dialog.
        root.findViewById(R.id.background_colour_block).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColourPickerDialog);
        // The swatch grid is the first child of the picker's content view.
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick(); // the red swatch
        // After the accept, the page itself reports a colour background in red.
        root.findViewById(R.id.button_accept).performClick();
        idle();
        assertEquals(BackgroundType.COLOUR, page.getBackgroundType());
        assertEquals(Color.RED, page.getBackgroundColour());
    }

    private void start() {
        // Setup and an idle run first, so the fragment and its controller exist before they are
        // stored.
        activity = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        fragment = (DashboardFragment) fragments().findFragmentByTag("dashboard_fragment");
        dash = fragment.dashboardSet;
        assertNotNull(dash);
    }

    /**
     * The first widget that is not a ButtonComponent is returned, whatever its kind.
     */
    private ComponentBase firstGauge() {
        for (ComponentBase c : dash.getCurrentPage().getComponents()) {
            if (!(c instanceof ButtonComponent)) {
                return c;
            }
        }
        throw new AssertionError("no gauge on the first page");
    }

    /** Long-presses the middle of the widget and returns the press's down time. */
    private long enterEditMode(ComponentBase widget) {
        pressX = widget.getX() + widget.getWidth() / 2;
        pressY = widget.getY() + widget.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, pressX, pressY);
        // One second of looper time lets the long-press fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return down;
    }

    private void touch(long down, int action, float x, float y) {
        // Events go to the fragment's root view with the current time, and the caller's down time
        // ties them into one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        fragment.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void click(int itemId) {
        // This needs an open action mode, so edit mode must already be entered.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(itemId));
        idle();
    }

    private int countWithSources(List<String> sources) {
        int n = 0;
        for (DashboardPage p : dash.getActivePages()) {
            for (ComponentBase c : p.getComponents()) {
                // List equality means the same names in the same order.
                if (sources.equals(c.getModel().getSourceVariableNames())) {
                    n++;
                }
            }
        }
        return n;
    }

    private android.support.v4.app.FragmentManager fragments() {
        return activity.get().getSupportFragmentManager();
    }

    private DialogFragment dialog(String tag) {
        DialogFragment f = (DialogFragment) fragments().findFragmentByTag(tag);
        // A missing dialog fails with its tag as the message.
        assertNotNull(tag, f);
        return f;
    }

    /** The list of a list dialog: an AlertDialog's, or the ListView a picker fragment shows. */
    private ListView listOf(String tag) {
        DialogFragment f = dialog(tag);
        if (f.getDialog() instanceof AlertDialog) {
            return ((AlertDialog) f.getDialog()).getListView();
        }
        // Picker fragments that are not AlertDialogs show their ListView as the first child of
        // their root view.
        return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
