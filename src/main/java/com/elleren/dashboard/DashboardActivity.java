/*
 * Hosts the dashboard screen and ties it to CommService. onCreate binds the service and registers
 * for ECU status; DashboardServiceConnection stores the bound service, and a connection starts
 * there or in onResume when auto-connect is allowed. The dashboard fragment is built once the
 * current project is VALID, either on the first onResume or when ProjectLoadedReceiver hears the
 * initialise-complete broadcast. Menu actions drive connect, logging, project and settings
 * screens, the DashboardHost methods keep the selected page and widget shared with the dashboard
 * UI, and the iabHelper listeners set the forced flag that hides the pro item.
 */
package com.elleren.dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.DebugOverride;
import com.elleren.ElleRenApplication;
import com.elleren.activity.AboutActivity;
import com.elleren.activity.AppSettingsActivity;
import com.elleren.activity.ConfirmDialogHost;
import com.elleren.activity.ECUSettingsActivity;
import com.elleren.activity.LogFileListActivity;
import com.elleren.activity.ElleRenFragmentActivityBase;
import com.elleren.activity.StatusPageActivity;
import com.elleren.comms.ActivityRequest;
import com.elleren.comms.link.ByteStreamConnection;
import com.elleren.comms.link.CommsSettings;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.component.ComponentBase;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.dashboard.controller.DashboardPage;
import com.elleren.dashboard.dialogs.WidgetSettingsFragment;
import com.elleren.debuglog.DebugLog;
import com.elleren.fragment.DialogLauncher;
import com.elleren.ecu.EcuConfig;
import com.elleren.eventbus.ApplicationExitEvent;
import com.elleren.eventbus.DashboardDestroyedEvent;
import com.elleren.eventbus.EventBus;
import com.elleren.project.ProjectManager;
import com.elleren.project.dialog.ProjectListDialog;
import com.elleren.project.dialog.SaveTuneDialog;
import com.elleren.project.persisted.Project;
import com.elleren.project.persisted.Project.State;
import com.elleren.screen.ScreenWakeManager;
import com.elleren.status.EcuConnection;
import com.elleren.status.StatusListener;
import com.elleren.svg.SvgIconLoader;
import com.elleren.tuningui.TuningActivity;
import com.elleren.upgrade.UpgradeDialog;
import com.elleren.upgrade.UpgradeListener;

public class DashboardActivity extends ElleRenFragmentActivityBase implements DashboardHost,
																			  UpgradeListener, StatusListener {
	/**
	 * Package-visible so the receiver and listener classes log under the same tag.
	 */
	static final String TAG = DashboardActivity.class.getName();

	/**
	 * Set by DashboardServiceConnection when the bind completes and cleared when the service
	 * disconnects, so it is null until the bind completes.
	 */
	CommService commService;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when this is true and then clears
	 * it, so unbindService runs at most once.
	 */
	private boolean serviceBound = false;
	/**
	 * Read by onResume and DashboardServiceConnection before auto-connecting; onCreate turns it
	 * off when confirmation is needed.
	 */
	boolean autoConnectEnabled = true;

	/**
	 * Created in onCreate and nulled in onDestroy after iabHelper.a() is called; IabSetupListener
	 * and onActivityResult test it for null before use.
	 */
	com.b.a.a.a.d iabHelper;

	/**
	 * Becomes true once the first onResume has decided whether to build the dashboard, or at once
	 * when onCreate receives saved state, so later resumes and recreated instances do not replace
	 * the fragment again.
	 */
	private boolean initialised;
	/**
	 * The connect item and its setup request are kept while the setup activity runs;
	 * onActivityResult replays the item on RESULT_OK and clears both otherwise.
	 */
	private MenuItem pendingMenuItem;

	/**
	 * One instance for the activity's life, so onDestroy unbinds the same connection that onCreate
	 * bound.
	 */
	private final ServiceConnection serviceConnection = new DashboardServiceConnection(this);

	private ActivityRequest pendingConnection;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.getInstance().debug("Dashboard activity creation");

		setContentView(R.layout.dashboard_activity_fragment_layout);

		iabHelper = new com.b.a.a.a.d(this, ElleRenApplication.getBillingKey());

		iabHelper.a(new IabSetupListener(this));

		ConfirmDialogHost confirmDialogHost = new ConfirmDialogHost(this);
		// The flag is cleared before bindService below, so neither the bind completion nor
		// onResume starts a connection.
		if (confirmDialogHost.needsConfirmation()) {
			// If we're not confirmed, don't try to autoconnect.
			autoConnectEnabled = false;

			AlertDialog confirmDialog = confirmDialogHost.createDialog();
			confirmDialog.show();
			confirmDialog.setOnDismissListener(new DismissListener(this));
		}

		Intent serviceIntent = new Intent(this, CommService.class);
		serviceBound = bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);

		enableCustomActionBar(true);

		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, this.getResources().getDisplayMetrics());

		// enableCustomActionBar must run first, because both icons are looked up in the action
		// bar's custom view.
		this.connectionIcon = (ImageView) this.actionBar.getCustomView().findViewById(
				R.id.actionbar_connection_icon);
		this.loggingIcon = (ImageView) this.actionBar.getCustomView().findViewById(
				R.id.actionbar_logging_icon);

		// The logging icon starts in the off state; IconUpdateTask switches it on later status
		// changes.
		this.loggingIcon.setImageDrawable(SvgIconLoader.loadIcon("datalogging_off.svg"));
		// Registered here and removed in onDestroy, so status callbacks reach the activity even
		// while it is paused.
		ElleRenApplication.getConnection().addStatusListener(this);

		if (savedInstanceState != null) {
			initialised = true;
		}

		new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The destroyed event is posted on every destroy, including recreation; the exit event
		// only when finishing.
		EventBus.INSTANCE.post(new DashboardDestroyedEvent(this));
		if (isFinishing()) {
			// Leaving the launcher screen leaves the app: a pending tune auto-save runs now.
			EventBus.INSTANCE.post(new ApplicationExitEvent(this));
		}
		Log.d(TAG, "onDestroy(). isFinishing() returns " + isFinishing());

		// When not finishing, as on a configuration change, startService keeps CommService running
		// after the unbind below; when finishing, the service is stopped unless it is logging, so
		// a running log continues.
		if (!isFinishing()) {
			startService(new Intent(this, CommService.class));
		} else if (this.commService == null || !this.commService.isLogging()) {
			stopService(new Intent(this, CommService.class));
		}

		if ((this.serviceConnection != null) && (this.serviceBound)) {
			unbindService(this.serviceConnection);
			this.serviceBound = false;
		}

		// Pairs with addStatusListener in onCreate.
		ElleRenApplication.getConnection().removeStatusListener(this);

		if (iabHelper != null) {
			iabHelper.a();
			iabHelper = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA pixel format for the window.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();

		// Released in onPause unless CommService is logging.
		ScreenWakeManager.INSTANCE.acquire();

		// The preference is read on each resume, so a change made in settings applies when the
		// user returns.
		final boolean keepScreenOn = AppSettings.getBoolean(R.string.prefkey_prevent_sleep_mode);
		this.findViewById(android.R.id.content).setKeepScreenOn(keepScreenOn);

		final boolean isConfigured = CommsSettings.INSTANCE.isConfigured();
		final boolean autoConnectIsSelected = AppSettings.getBoolean(R.string.prefkey_auto_connect_is_selected);

		boolean isConnecting = false;
		boolean isOnline = false;

		// The connecting and online flags are static on CommService but are only read once the
		// service is bound; before that both count as false.
		if (this.commService != null) {
			isConnecting = CommService.isConnecting();
			isOnline = CommService.isOnline();
		}

		// Auto-connect needs all six conditions; for example, returning while already online or
		// connecting does not start a second connect.
		if (this.autoConnectEnabled && isConfigured && autoConnectIsSelected && this.commService != null &&
				!isConnecting && !isOnline) {
			CommService.connect();
		}

		Log.d(TAG, "Register broadcast receivers for project initialise complete and send logs");
		// Receivers are registered on resume and removed on pause, so broadcasts sent while paused
		// are missed; on the first resume the VALID check below covers a project that finished
		// loading meanwhile.
		registerReceiver(this.projectLoadedReceiver,
						 new IntentFilter("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE"));
		registerReceiver(this.sendLogsReceiver, new IntentFilter("com.elleren.SEND_LOGS"));

		// Runs once per activity instance; initialised is set either way, so later project loads
		// rely on ProjectLoadedReceiver.
		if (!this.initialised) {
			Project currentProject = ElleRenApplication.getCurrentProject();
			if (currentProject.getState() == State.VALID) {
				// If the project is already loaded, build the dashboard directly without waiting
				// for the initialise complete broadcast.
				Log.d(TAG, "Manually updating dashboard");
				buildDashboardFragment();
			} else {
				Log.d(TAG, "Current project not VALID so not yet building dashboard");
			}

			this.initialised = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "Unregister broadcast receivers");
		unregisterReceiver(this.projectLoadedReceiver);
		unregisterReceiver(this.sendLogsReceiver);

		// The hold taken in onResume is kept across pause while logging, matching onDestroy, which
		// also leaves CommService running while it logs.
		if ((this.commService != null) && (this.commService.isLogging())) {
			// Keep screen on
		} else {
			ScreenWakeManager.INSTANCE.release();
		}
	}

	@Override
	public final void onStatusChanged(final EcuConnection connection) {
		// A fresh updater per change; it reposts the work through runOnUiThread, so this callback
		// may arrive on any thread.
		new StatusIconUpdater(this, this, connection, this.connectionIcon).updateIcon();
	}

	@Override
	public final void onPollComplete() {

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem proItem = menu.findItem(R.id.pro);
		// Hidden whenever DebugOverride.isForcedOrDebuggable() is true, which includes after
		// InventoryListener sets the forced flag.
		proItem.setVisible(!DebugOverride.isForcedOrDebuggable());

		MenuItem loggingMenuItem = menu.findItem(R.id.datalogging);

		// IconUpdateTask invalidates the menu on each status change, so this title tracks the
		// logging state.
		if ((this.commService != null) && this.commService.isLogging()) {
			loggingMenuItem.setTitle(R.string.stop_logging);
		} else {
			loggingMenuItem.setTitle(R.string.start_logging);
		}

		MenuItem connectMenuItem = menu.findItem(R.id.connect);

		// Three states: connecting shows cancel, online shows disconnect, anything else, including
		// no bound service, shows connect.
		if ((this.commService != null) && (CommService.isConnecting() || CommService.isOnline())) {
			if (CommService.isConnecting()) {
				connectMenuItem.setTitle(R.string.cancel_connection);
			} else {
				connectMenuItem.setTitle(R.string.disconnect);
			}
		} else {
			connectMenuItem.setTitle(R.string.connect);
		}

		// Tuning, tune load and save, and project load are always hidden on this screen, whatever
		// the project state.
		loggingMenuItem.setVisible(true);
		menu.findItem(R.id.load_tune).setVisible(false);
		menu.findItem(R.id.tuning).setVisible(false);
		menu.findItem(R.id.project_load).setVisible(false);
		menu.findItem(R.id.save_tune).setVisible(false);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.option_menu, menu);
		MenuItem alertItem = menu.findItem(R.id.alert);

		if (alertItem != null) {
			// The alert item is enabled and shown only while the connection reports an alert.
			alertItem.setEnabled(ElleRenApplication.getConnection().hasAlert());
			alertItem.setVisible(ElleRenApplication.getConnection().hasAlert());
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId == R.id.connect) {
			// A link that needs a setup activity first returns a request; the item is replayed
			// from onActivityResult, which asks getSetupRequest again.
			ByteStreamConnection connection = CommsSettings.INSTANCE.getConnection();

			if (connection != null) {
				ActivityRequest req = connection.getSetupRequest(this);

				if (req != null) {
					if (item != null) {
						this.pendingMenuItem = item;
					}

					this.pendingConnection = req;
					this.startActivityForResult(req.getIntent(), req.getRequestCode());
				} else {
					this.pendingMenuItem = null;
					this.pendingConnection = null;

					// With no setup needed the item toggles: while connecting or online it
					// disconnects, matching the cancel and disconnect titles, otherwise it
					// connects.
					if (CommService.isConnecting() || CommService.isOnline()) {
						CommService.disconnect();
					} else {
						CommService.connect();
					}
				}
			} else {
				new AlertDialog.Builder(this).setMessage(R.string.no_connection_path_available).show();
			}
		} else if (itemId == R.id.datalogging) {
			if (this.commService.isLogging()) {
				this.commService.stopLogging();

				// After stopping the log, stopService ends the started state; while the activity
				// stays bound the service keeps running.
				stopService(new Intent(this, CommService.class));
			} else {
				// startService comes before startLogging so the service stays started, and
				// outlives the unbind in onDestroy, for as long as the log runs.
				startService(new Intent(this, CommService.class));
				this.commService.startLogging();

				CommService.refreshStatus();
			}
		} else if (itemId == R.id.project_load) {
			ElleRenApplication.getLoadState();

			ProjectListDialog projectListDialog = ProjectListDialog.newInstance(
					ProjectManager.listProjectNames(), R.string.available_projects);
			DialogLauncher.show(projectListDialog);
		} else if (itemId == R.id.ecu_settings) {
			startActivity(new Intent(this, ECUSettingsActivity.class));
		} else if (itemId == R.id.app_settings) {
			startActivity(new Intent(this, AppSettingsActivity.class));
		} else if (itemId == R.id.tuning) {
			startActivity(new Intent(this, TuningActivity.class));
		} else if (itemId == R.id.viewlogs) {
			startActivity(new Intent(this, LogFileListActivity.class));
		} else if ((itemId == R.id.status) || (itemId == R.id.alert)) {
			startActivity(new Intent(this, StatusPageActivity.class));
		} else if (itemId == R.id.load_tune) {
			Project curProject = ElleRenApplication.getCurrentProject();

			// Tune selection only runs for a loaded VALID project; otherwise the item does
			// nothing.
			if ((curProject != null) && (curProject.getState() == State.VALID)) {
				curProject.getTuneManager().selectTuneFile();
			}
		} else if (itemId == R.id.save_tune) {
			DialogLauncher.show(SaveTuneDialog.newInstance());
		} else if (itemId == R.id.about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (itemId == R.id.pro) {
			UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(this);
			DialogLauncher.show(upgradeDialog);
		} else {
			// Unknown items go to the superclass, whose answer becomes the return value.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Called from the first onResume and from ProjectLoadedReceiver. replace under the tag
	 * dashboard_fragment swaps out any earlier dashboard rather than stacking a second one, and
	 * insertPage, rebuildPages and removeSelectedPage find it by that tag.
	 */
	protected final void buildDashboardFragment() {
		Log.d(TAG, "creating dashboard fragment");

		DashboardFragment dashboard = DashboardFragment.newInstance();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_pane, dashboard, "dashboard_fragment");
		transaction.commit();

		EcuConfig ecuConfig = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
		if (ecuConfig != null) {
			ecuConfig.getProblems().size();
		}

		dashboard.markDirty();

		ElleRenApplication.getLoadState().refresh();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if ((this.pendingConnection != null) && (this.pendingConnection.getRequestCode() == requestCode)
				&& (this.pendingMenuItem != null)) {
			// Replays the menu item so the connect action runs again now that the request activity
			// has returned. A cancelled request drops the pending connect instead of asking again.
			if (resultCode == RESULT_OK) {
				onOptionsItemSelected(this.pendingMenuItem);
			} else {
				this.pendingMenuItem = null;
				this.pendingConnection = null;
			}
		} else if (iabHelper != null) {
			// Results not matching the pending connect go to iabHelper.a; when it returns false
			// the superclass handles them.
			if (!iabHelper.a(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

    /**
     * The widget most recently selected or added, set and read through DashboardHost.
     */
    private ComponentBase selectedWidget;
	@Override
	public final void setSelectedWidget(final ComponentBase component) {
        this.selectedWidget = component;
	}

	@Override
	public final ComponentBase getSelectedWidget() {
		return this.selectedWidget;
	}


    /**
     * The page the dashboard UI reports as current; addWidget, insertPage and removeSelectedPage
     * act on it, so it must be set first.
     */
    private DashboardPage selectedPage;
	@Override
	public final void setSelectedPage(final DashboardPage page) {
		this.selectedPage = page;
	}

	@Override
	public final DashboardPage getSelectedPage() {
		return this.selectedPage;
	}

    /**
     * Page controller used by insertPage and removeSelectedPage; both need it set before they run.
     */
    private DashboardController dashboardSet;
	@Override
	public final void setDashboardSet(final DashboardController dashboardSet) {
		this.dashboardSet = dashboardSet;
	}

	@Override
	public final DashboardController getDashboardSet() {
		return this.dashboardSet;
	}

	/**
	 * selectedPage must already be set through setSelectedPage, because the component is
	 * added to that page.
	 */
	@Override
	public final void addWidget(final ComponentBase component) {
        this.selectedWidget = component;
		this.selectedPage.addComponent(component);

		FragmentManager fm = getSupportFragmentManager();
		new WidgetSettingsFragment().show(fm, "fragment_component_settings");
	}

	@Override
	public final void insertPage() {
		// insertPageAfter returns the new page, which becomes selected, and its index tells the
		// fragment which page to show. The dashboard fragment must already be built, since the tag
		// lookup result is used directly.
		this.selectedPage = this.dashboardSet.insertPageAfter(this.selectedPage);

		// Show the newly inserted page.
		int currentDashboard = this.dashboardSet.indexOfPage(this.selectedPage);

		FragmentManager fm = getSupportFragmentManager();
		DashboardFragment dashboard = (DashboardFragment) fm.findFragmentByTag("dashboard_fragment");
		dashboard.showPage(currentDashboard);
	}

	@Override
	public final void rebuildPages() {
		FragmentManager fm = getSupportFragmentManager();
		DashboardFragment dashboard = (DashboardFragment) fm.findFragmentByTag("dashboard_fragment");
		dashboard.rebuildPages();
	}

	@Override
	public final void removeSelectedPage() {
		// Same precondition as insertPage: the fragment found by tag must exist.
		this.dashboardSet.removePage(this.selectedPage);

		FragmentManager fm = getSupportFragmentManager();
		DashboardFragment dashboard = (DashboardFragment) fm.findFragmentByTag("dashboard_fragment");
		dashboard.selectPreviousPage();
	}

	@Override
	public final void onUpgrade() {
		// Uses the product id msdroidpro_product1 that PurchaseListener and InventoryListener
		// check, with purchaseListener passed as the listener.
		this.iabHelper.a(this, "msdroidpro_product1", this.purchaseListener, "ElleRenPro");
	}

	private com.b.a.a.a.h purchaseListener = new PurchaseListener(this);

	/**
	 * Each receiver is a single instance held in a field, so onPause unregisters the same objects
	 * that onResume registered.
	 */
	private final BroadcastReceiver projectLoadedReceiver = new ProjectLoadedReceiver(this);
	private final BroadcastReceiver sendLogsReceiver = new SendLogsReceiver(this);

	// Called when the inventory query finishes.
	com.b.a.a.a.j inventoryListener = new InventoryListener(this);
}
