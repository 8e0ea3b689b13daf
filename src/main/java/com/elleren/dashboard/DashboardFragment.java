/*
 * Shows a project's dashboard as a swipeable pager and runs its edit mode through an
 * ActionBarSherlock action mode. onCreate loads the controller through DashboardPersistence,
 * reusing the same instance after recreation via a token saved in the bundle, and registers this
 * fragment as the controller's edit listener. Touches on the pager go to a gesture detector while
 * not editing, where a long press in GestureListener activates the controller. While the
 * controller is active they go to the drag adapter instead. Menu items in the action mode edit the
 * selected component or page directly, or open dialogs that reach the dashboard through the
 * DashboardHost activity. The editMode field decides which of two menus an action mode builds and
 * what closing it does.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.debuglog.DebugLog;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.dashboard.controller.DashboardEditListener;
import com.elleren.dashboard.controller.DashboardPage;
import com.elleren.dashboard.dialogs.ComponentTypeDialog;
import com.elleren.dashboard.dialogs.PageSettingsDialog;
import com.elleren.dashboard.dialogs.WidgetSettingsFragment;
import com.elleren.dashboard.pager.PagerView;
import com.elleren.util.TouchDragHandler;
import com.trevorpage.tpsvg.SVGDrawable;
import com.trevorpage.tpsvg.SVGParserRenderer;

import java.io.FileNotFoundException;

public class DashboardFragment extends SherlockFragment implements View.OnTouchListener, ActionMode.Callback, DashboardEditListener {
    final static String logTag = DashboardFragment.class.getName(); //$NON-NLS-1$
    /**
     * Bundle key for the token returned by DashboardPersistence.cacheDashboardSet, which lets a
     * recreated fragment get back the same controller instance.
     */
    final static private String BUNDLE_KEY_DASHBOARD_GROUP = "BUNDLE_KEY_DASHBOARD_GROUP";

    //Modes for the actionbar
    private final static int EDIT_MODE_NONE = 0;
    /**
     * Set just before the text-position action mode is started; onCreateActionMode then turns it
     * into EDIT_MODE_WIDGET_SEL.
     */
    private final static int EDIT_MODE_TEXT_SELECT = 1;
    /**
     * Means the text-position action mode is showing; closing it in onDestroyActionMode clears the
     * text selection and queues the main edit mode again.
     */
    private final static int EDIT_MODE_WIDGET_SEL = 2;

    //Messages for message handler
    final static int MESSAGE_DELAYED_EDITOR = 2;

    /**
     * Only fed touches while needsRefresh is set and the dashboard is not being edited; long
     * presses go to GestureListener.
     */
    private GestureDetector gestureDetector;
    /**
     * Created only when the dashboard loads, like dashboardView, so it exists whenever the pager's
     * touch listener can fire.
     */
    private ActionModeHandler handler;
    /**
     * Current action mode, written here and by ActionModeHandler when it reopens the edit mode.
     */
    ActionMode actionMode;
    /**
     * One of the EDIT_MODE_* values.
     */
    private int editMode;

    /**
     * Starts true and is set again by onCreate and markDirty; onTouch checks it before passing
     * touches to the gesture detector.
     */
    private boolean needsRefresh = true;
    /**
     * Text shown instead of the pager when loading fails; it keeps this default unless the failure
     * was caused by a missing file.
     */
    private String statusMessage = "Please wait...";

    /**
     * Stays null when loading throws, in which case onCreateView shows only statusMessage.
     */
    DashboardController dashboardSet;
    /**
     * Receives every touch while the controller is active, which is how components are dragged in
     * edit mode.
     */
    TouchDragHandler<ComponentBase> widgetAdapter;
    /**
     * Set in onCreateView to the container the fragment is placed in; BackgroundUpdater paints
     * this container, not the pager.
     */
    ViewGroup layout;

    /**
     * Null when loading failed, or before onCreateView has run.
     */
    private PagerView dashboardView;

    public DashboardFragment() {
    }

    /**
     * Arguments are an empty bundle.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Startup the dashboard fragment
     *
     * @see com.actionbarsherlock.app.SherlockFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElleRenApplication application = ElleRenApplication.getInstance();

        // Built with the application context so the detector does not depend on the activity that
        // is current at this point.
        gestureDetector = new GestureDetector(application, new GestureListener(this));

        //We recover last fragment's dashboard controller from the bundle
        String dbsToken = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_KEY_DASHBOARD_GROUP) : null;
        try {
            // The token is null on a first start, so no cached controller can match. After
            // onSaveInstanceState it names the controller cached there, which is reused without
            // reading any files.
            dashboardSet = DashboardPersistence.loadDashboard(ElleRenApplication.getCurrentProject().getName(), application, dbsToken);
            dashboardSet.setListener(this);
            widgetAdapter = new TouchDragHandler<ComponentBase>(dashboardSet);
            // The dashboard always starts outside edit mode, even when a controller that was being
            // edited is reused.
            dashboardSet.setActive(false);
            // Page mode 1 for any orientation that is not portrait (landscape or undefined), 0 for
            // portrait.
            dashboardSet.setPageMode(getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 1 : 0);
            needsRefresh = true;

            // Reached only when the load above succeeded, so a failed load leaves both handler and
            // dashboardSet null.
            handler = new ActionModeHandler(this);
        }
        catch (DashboardException e) {
            // DashboardPersistence wraps storage failures in DashboardException with the original
            // exception as the cause.
            DebugLog.getInstance().error("Unable to startup the dashboard");
            //Details of why this has failed
            if (e.getCause() instanceof FileNotFoundException) {
                // Other causes, such as malformed JSON, leave the default status text.
                statusMessage = "Dashboard file access error!";
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when the dashboard failed to load or no view was created.
        if (dashboardView != null) {
            // Called each time the fragment stops.
            dashboardView.releasePages();
        }
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Caches the live controller in a static field and stores only the returned token. A later
        // cacheDashboardSet call replaces it, and loadDashboard clears it after one lookup, so
        // only the most recent token matches.
        outState.putString(BUNDLE_KEY_DASHBOARD_GROUP, DashboardPersistence.cacheDashboardSet(dashboardSet));
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept so setBackgroundBitmap can paint behind the pager.
        layout = container;
        if (dashboardSet != null) {
            // The pager shows the controller's pages and calls back into this fragment; the touch
            // listener is attached only here, so onTouch always sees a loaded dashboardSet and
            // handler.
            dashboardView = new PagerView(getActivity(), dashboardSet, this);
            dashboardView.setOnTouchListener(this);
            return dashboardView;
        }
        else {
            // Fallback view when the dashboard could not be loaded.
            TextView textView = new TextView(getActivity());
            textView.setText(statusMessage);
            return textView;
        }
    }

    public final void setBackgroundBitmap(Bitmap bitmap) {
        // May be called from any thread; the drawable change is posted to the activity's UI
        // thread.
        getActivity().runOnUiThread(new BackgroundUpdater(this, bitmap));
    }

    /**
     * Marks a dashboard as needing a refresh
     */
    public final void markDirty() {
        // Lets onTouch pass touches to the gesture detector again, so a long press can start
        // editing.
        needsRefresh = true;
    }


    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A long press is only looked for when not already editing; while editing, touches go to
        // widgetAdapter below.
        if (needsRefresh && !dashboardSet.isActive()) {
            gestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each press cancels the message queued on the previous release, so with the re-queue
            // on ACTION_UP only one is pending and it arrives 2000 ms after the last release.
            handler.removeMessages(EDIT_MODE_NONE);
        }

        // While editing, every touch is consumed by returning true, so the pager does not also
        // scroll; otherwise false leaves the touch to the pager.
        if (dashboardSet.isActive()) {
            widgetAdapter.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //We need to reset our editor time interval...
                handler.sendEmptyMessageDelayed(EDIT_MODE_NONE, 2000l);
            }
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.elleren.dashboard.controller.DashboardEditListener#onEditModeEntered()
     */
    @Override
    public final void onEditModeEntered() {
        // Resetting to EDIT_MODE_NONE makes onCreateActionMode build the main edit menu and
        // onPrepareActionMode fill in its items.
        editMode = EDIT_MODE_NONE;
        actionMode = ((SherlockFragmentActivity) getActivity()).startActionMode(this);
    }

    /**
     * @see com.elleren.dashboard.controller.DashboardEditListener#onEditModeExited()
     */
    @Override
    public final void onEditModeExited() {
        // Called when editing ends, to bring the drag adapter up to date with the dashboard.
        widgetAdapter.refresh();
    }


    /**
     * @see com.actionbarsherlock.view.ActionMode.Callback#onCreateActionMode(com.actionbarsherlock.view.ActionMode, com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // The mode is switched here, as the menu is built, so that onDestroyActionMode can tell
        // the text-position menu apart from the main edit menu.
        if (editMode == EDIT_MODE_TEXT_SELECT) {
            editMode = EDIT_MODE_WIDGET_SEL;
            inflater.inflate(R.menu.menu_dash_edit_text_pos_action_mode, menu);
        }
        else {
            // Main edit menu; rotation and text positions stay hidden in it.
            inflater.inflate(R.menu.menu_dash_edit_action_mode, menu);
            menu.findItem(R.id.menu_rotation).setVisible(false);
            menu.findItem(R.id.menu_textpositions).setVisible(false);
        }
        // Returning true lets the action mode start.
        return true;
    }

    /**
    * @see com.actionbarsherlock.view.ActionMode.Callback#onDestroyActionMode(com.actionbarsherlock.view.ActionMode)
    */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Closing the text-position mode clears the text selection and queues a restart 10 ms
        // later, as the MESSAGE_DELAYED_EDITOR that ActionModeHandler acts on.
        if (editMode == EDIT_MODE_WIDGET_SEL) {
            // The existing comment explains this branch; ActionModeHandler runs startActionMode
            // with editMode at EDIT_MODE_NONE, so the main edit menu comes back.
            editMode = EDIT_MODE_NONE;
            dashboardSet.getSelectedComponent().setTextSelected(false);
            //Send this message to reopen the edit action mode shortly
            handler.sendEmptyMessageDelayed(MESSAGE_DELAYED_EDITOR, 10);
        }
        else if (editMode != EDIT_MODE_TEXT_SELECT) {
            // Closing the main edit menu ends editing. A close while editMode is
            // EDIT_MODE_TEXT_SELECT leaves the controller active, since the text-position mode is
            // being started in its place.
            dashboardSet.setActive(false);
        }
    }

    /**
     * @see com.actionbarsherlock.view.ActionMode.Callback#onPrepareActionMode(com.actionbarsherlock.view.ActionMode, com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Only the main edit menu gets its items and icons set here; the text-position menu is
        // left as inflated.
        if (editMode == EDIT_MODE_NONE) {
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_edit).setVisible(true);
            menu.findItem(R.id.menu_add).setVisible(true);
            menu.findItem(R.id.menu_rotation).setVisible(false);

            // Square icon size in pixels, taken from the action bar icon height resource.
            int size = getActivity().getResources().getDimensionPixelOffset(R.dimen.actionbar_drawable_icon_height);
            // Each icon is rendered from an SVG raw resource at size by size pixels.
            menu.findItem(R.id.menu_edit).setIcon(new SVGDrawable(new SVGParserRenderer(getActivity(), R.raw.icon_dash_component_settings), size, size));
            menu.findItem(R.id.menu_add).setIcon(new SVGDrawable(new SVGParserRenderer(getActivity(), R.raw.icon_dash_component_add), size, size));
            menu.findItem(R.id.menu_delete).setIcon(new SVGDrawable(new SVGParserRenderer(getActivity(), R.raw.icon_dash_component_delete), size, size));
            menu.findItem(R.id.menu_options).setIcon(new SVGDrawable(new SVGParserRenderer(getActivity(), R.raw.icon_dash_page_settings), size, size));
        }
        // True on every call, including when the menu was left unchanged.
        return true;
    }

    /**
     * @see com.actionbarsherlock.view.ActionMode.Callback#onActionItemClicked(com.actionbarsherlock.view.ActionMode, com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The activity must implement DashboardHost, since several branches cast getActivity() to
        // it.
        final int id = item.getItemId();
        FragmentManager fm;

        // The host is told which widget is selected even when none is (null); the settings dialog
        // opens only for a real widget.
        if (id == R.id.menu_edit) {
            //First we need to tell the host which widget we are editing
            ComponentBase widget = dashboardSet.getSelectedComponent();
            ((DashboardHost) getActivity()).setSelectedWidget(widget);
            if (widget != null) {
                //We need to show the widget settings
                fm = getActivity().getSupportFragmentManager();
                // The dialog gets the widget through DashboardHost.getSelectedWidget, set just
                // above.
                WidgetSettingsFragment settingsFragment = new WidgetSettingsFragment();
                settingsFragment.show(fm, "fragment_widget_settings_existing");
            }
        }
        else if (id == R.id.menu_options) {
            //Set the selected page
            ((DashboardHost) getActivity()).setSelectedPage(dashboardSet.getActivePages().get(dashboardView.getCurrentPage()));
            ((DashboardHost) getActivity()).setDashboardSet(dashboardSet);
            // The page and the controller are handed to the host first, as the dialog has no
            // arguments of its own.
            fm = getActivity().getSupportFragmentManager();
            PageSettingsDialog pageSettingsDialog = new PageSettingsDialog();
            // Page settings dialog, shown with its own fragment tag.
            pageSettingsDialog.show(fm, "fragment_background_settings_chooser");
        }
        else if (id == R.id.menu_rotation) {
            // Calls the selected component with no null check.
            dashboardSet.getSelectedComponent().rotate();
        }
        else if (id == R.id.menu_textpositions) {
            // Must be set before startActionMode so onCreateActionMode inflates the text-position
            // menu.
            editMode = EDIT_MODE_TEXT_SELECT;
            actionMode = ((SherlockFragmentActivity) getActivity()).startActionMode(this);
            // Marks the selected component's text as selected.
            dashboardSet.getSelectedComponent().setTextSelected(true);
        }
        else if (id == R.id.menu_raise) {
            //We need to bring this Gauge to the front of the list
            DashboardPage theCurrentPage = dashboardSet.getCurrentPage();
            // With no current page nothing is raised.
            if (theCurrentPage != null) {
                // Moves the selected component to the front of the current page.
                theCurrentPage.bringToFront(dashboardSet.getSelectedComponent());
            }
        }
        else if (id == R.id.menu_duplicate) {
            // Nothing happens without a selection.
            if (dashboardSet.getSelectedComponent() != null) {
                // The copy is added to the current page and becomes the selection, so later
                // actions apply to it rather than the original.
                ComponentBase newWidget = dashboardSet.getSelectedComponent().copy();
                dashboardSet.getCurrentPage().addComponent(newWidget);
                dashboardSet.setSelectedComponent(newWidget);
            }
        }
        else if (id == R.id.menu_add) {
            //Set the selected page
            ((DashboardHost) getActivity()).setSelectedPage(dashboardSet.getActivePages().get(dashboardView.getCurrentPage()));
            //We need to pick the type of widget first
            fm = getActivity().getSupportFragmentManager();
            // Adding starts by choosing the component type; the page set on the host just before
            // tells the flow where the new component goes.
            ComponentTypeDialog componentTypeDialog = new ComponentTypeDialog();
            componentTypeDialog.show(fm, "fragment_widget_add");
        }
        else if (id == R.id.menu_delete) {
            // Delete applies to the current page only.
            DashboardPage theCurrentPage = dashboardSet.getCurrentPage();
            if (theCurrentPage != null) {
                theCurrentPage.removeComponent(dashboardSet.getSelectedComponent());
                // Selection is cleared after removing so no action acts on the removed component.
                dashboardSet.setSelectedComponent(null);
            }
        }
        else if (id == R.id.menu_previous) {
            // Steps the selected component's text selection back one entry.
            dashboardSet.getSelectedComponent().selectPreviousText();
        }
        else if (id == R.id.menu_next) {
            // Steps the selected component's text selection forward one entry.
            dashboardSet.getSelectedComponent().selectNextText();
        }

        // False for every item.
        return false;
    }

    /**
     * Rebuilds the dashboard pages and moves back one page, unless already on the first page
     */
    public final void selectPreviousPage() {
        // Page 0 only gets its pages rebuilt; any other page is rebuilt and then moved back by
        // one, for example from page 2 to page 1.
        if (dashboardView.getCurrentPage() == 0) {
            //If it is the first page, we stay on page 0
            dashboardView.createDashboardPages();
        }
        else {
            //Otherwise just go back a page
            dashboardView.createDashboardPages();
            // The target index is read from the pager after the rebuild.
            dashboardView.setCurrentPage(dashboardView.getCurrentPage() - 1);
        }
    }

    /**
     * Rebuilds first, so the index refers to the rebuilt list of pages.
     */
    public final void showPage(int index) {
        // Pages are recreated before moving to the index.
        dashboardView.createDashboardPages();
        dashboardView.setCurrentPage(index);
    }


    /**
     * Recreates the pager's pages and leaves the current page index as it is.
     */
    public final void rebuildPages() {
        dashboardView.createDashboardPages();
    }

    private final BroadcastReceiver statusReceiver = new DashboardReceiver(this);
}
