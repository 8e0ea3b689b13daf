/*
 * Holds one tuning project: its name, ECU specifics, CAN device list and load state, plus helpers
 * that resolve files under Projects/<name>. initialise queues a parse of the main firmware
 * definition and then of each CAN device definition on a single-thread executor. A watcher thread
 * gathers the results into a new EcuDefinitionProvider and sets VALID, which tells the project
 * manager. invalidate stops the current configs' pollers and returns to INVALID.
 */
package com.elleren.project.persisted;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.AppSettings;
import com.elleren.command2.CommandEntry;
import com.elleren.command2.CommandParser;
import com.elleren.comms.service.CommController;
import com.elleren.ecu.CanDevice;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.EcuDefinitionProvider;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileInput;
import com.elleren.file_io.FileManager;
import com.elleren.project.ProjectSyncController;
import com.elleren.ui.ProgressListenerFactory;
import com.elleren.ui.progress.ProgressListener;
import com.elleren.util.ByteUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Project {

	public static final String PROJECT_ROOT 	= "Projects";
	
    static final String LOGTAG = Project.class.getName();

	private final int version = 1;

	private String mProjectName = "default";

	private final ECUSpecifics mECUSpecifics;
	List<CanDevice> mCanDevices;

	private transient ProjectSyncController mTuneManager;
	private int mMainControllerCanId;

	/**
	 * Every DefinitionParseCallable for this project locks this object, so one definition parse
	 * excludes another.
	 */
	transient Object mDefinitionLock = new Object();
	private transient volatile State mState = State.INVALID;
	/**
	 * Set by setCanDevices and cleared at the start of each initialise call.
	 */
	private transient boolean mCanDevicesChanged;
	/**
	 * Each initialise that gets past the definition-file check replaces this. The watcher thread
	 * compares its own provider with it to see whether its run is still the current one.
	 */
	transient EcuDefinitionProvider mECUDefinitionProvider;
	
	Project() {

		this("NONAME", "no_signature");
	}
	
	public Project(String name, final String signature) {

		mProjectName = name;
		mECUSpecifics = new ECUSpecifics(this, signature);
		mCanDevices = new ArrayList<CanDevice>();
		mTuneManager = new ProjectSyncController(CommController.INSTANCE.getProjectListener());
		mMainControllerCanId = 0;
	}

	public Project versionUpgrade() {

		return this;
	}

	public ProjectSyncController getTuneManager() {

		return mTuneManager;
	}

	/**
	 * A FileException is printed and swallowed, so DefinitionParseCallable parses again whatever
	 * is on disk.
	 */
	public synchronized void promoteDefinition(String file) {

		Log.d(LOGTAG, "Promoting INI " + file);
		try {
			FileManager.INSTANCE.promoteIni(file, mProjectName);
		} catch (FileException e) {
			e.printStackTrace();
		}
	}

	private boolean hasDefinitionFile() {

		return getINIFileInfo() != null;
	}

	public ECUSpecifics getECUSpecifics() {

		return mECUSpecifics;
	}

	public String getName() {

		return mProjectName;
	}

	@Override
	public String toString() {

		return "Project [mECUSpecifics=" + mECUSpecifics + ", mProjectName=" + mProjectName + "]";
	}

	public synchronized String getSignature() {

		return this.mECUSpecifics.getSignature();
	}

	private CommandEntry getINIFileInfo() {

		// For a project named car this loads Projects/car/firmware.ini. A null result means no
		// definition is matched yet.
		String fileName = String.format("%s/%s/%s", PROJECT_ROOT, getName(), "firmware.ini");
		return new CommandParser().loadCommand(fileName);
	}

	public String getMatchedDefinitionFileName() {

		CommandEntry info = getINIFileInfo();
		return info != null ? info.getDefinitionPath() : null;
	}

	/**
	 * Returns at once when the state is INVALID and there is no firmware.ini. Otherwise it starts
	 * a fresh load whatever the state, even while another load runs or the project is VALID. It
	 * only submits work and starts the watcher, so it returns before any parse finishes.
	 */
	public synchronized void initialise() {

		mCanDevicesChanged = false;

		if (mState == State.INVALID && !hasDefinitionFile()) {
			Log.d(LOGTAG, "aborting initialise() because definition file not available yet");
			return;
		}

		setState(State.INITIALISING);

		synchronized (mState) {
			if (mState == State.INITIALISING) {
				ProgressListener progressMonitor = ProgressListenerFactory.INSTANCE.createProgressListener();
				progressMonitor.startStep("Initialising project " + getName());

				setState(State.LOADING_DEFINITION);

				settingsToPrefs();

				ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_START");
				
				// One thread runs the tasks in submission order: the main definition first, then
				// the devices in list order.
				ExecutorService service = Executors.newSingleThreadExecutor();
				ProgressListener child = progressMonitor.nextStep(); 
				final Future<EcuConfig> mainTask = service.submit(new DefinitionParseCallable(this, "firmware.ini", "main", child));

				final List<Future<EcuConfig>> deviceTasks = new ArrayList<Future<EcuConfig>>();
				final EcuDefinitionProvider provider = new EcuDefinitionProvider();
				// Published before any parse ends, so getECUDefinitionProvider can return it while
				// it is empty or partly filled.
				mECUDefinitionProvider = provider;
				// Copying the list lets setCanDevices run during loading without affecting this
				// run.
				final List<CanDevice> devices = new ArrayList<CanDevice>(mCanDevices);

				for (CanDevice device : devices) {

					child = progressMonitor.nextStep(); 
					String path = device.getDefinitionFile();
					deviceTasks.add(service.submit(new DefinitionParseCallable(this, path, device.getNamespace(), child)));
				}
				// Queued tasks still run. shutdown only lets isTerminated become true once they
				// finish.
				service.shutdown();

				// Waits for all parse tasks, then registers the results and marks the project valid
				new Thread(new Runnable() {

					public void run() {

						// Waits in 60-second slices and ignores interrupts, so the thread leaves
						// this loop only after every task has ended.
						while (!service.isTerminated()) {
							try {
								service.awaitTermination(60, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
							}
						}

						try {

							// A failed main parse is printed and leaves the provider without a
							// main config.
							provider.add(mainTask.get());

						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}

						// Device results are paired by iteration order with the copy of the device
						// list that the tasks were submitted from.
						Iterator<Future<EcuConfig>> itr = deviceTasks.iterator();
						for (CanDevice device : devices) {

							try {

								// A failed device parse throws here, and that device is skipped. A
								// failed main parse makes the mainTask.get calls below throw, so
								// no device config is added either.
								EcuConfig config = itr.next().get();

								// Force add CANdevices to the same as MAIN
								config.setConnected(mainTask.get().isConnected());
								config.setBlockingFactor(mainTask.get().getBlockingFactor());

								provider.add(config);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}

						// Reached even when parses failed. Setting VALID notifies the project
						// manager, unless a later initialise has replaced this provider.
						synchronized (Project.this) {
							if (mECUDefinitionProvider == provider) {
								setState(State.VALID);
							}
						}
						progressMonitor.finish();
					}
				}).start();
			}
		}
	}

	public synchronized boolean isInitialisingOrLoading() {

		return mState == State.INITIALISING || mState == State.LOADING_DEFINITION;
	}

	/**
	 * mECUDefinitionProvider is only assigned in initialise, so it is null until initialise has
	 * reached the parse step; there are no pollers to stop then.
	 */
	public synchronized void invalidate() {

		// Stops the pollers that DefinitionParseCallable started for each registered config.
		if (mECUDefinitionProvider != null)
			for (EcuConfig config : mECUDefinitionProvider.getConfigs()) 
				config.stopPoller();

		setState(State.INVALID);
	}

	/**
	 * Each transition to VALID calls onProjectInitialised from whichever thread sets it, while
	 * that thread holds this project's monitor.
	 */
	final synchronized void setState(State state) {
		
		Log.d(LOGTAG, "Setting project state to " + state.toString());
		mState = state;

		if (mState == State.VALID) {
			
			ElleRenApplication.getProjectManager().onProjectInitialised(this);
		}
	}
	
	public synchronized State getState() {

		return mState;
	}

	/**
	 * Repeats the initialised notification only for a project that is already VALID. In any other
	 * state it does nothing.
	 */
	public synchronized void scheduleProjectInitialisedEvent() {

		if (mState == State.VALID) {
			ElleRenApplication.getProjectManager().onProjectInitialised(this);
		}
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + ((mProjectName == null) ? 0 : mProjectName.hashCode());
		return prime * result + ((mECUSpecifics.getSignature() == null) ? 0 : mECUSpecifics.getSignature().hashCode());
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Project))
			return false;
		Project other = (Project)obj;
		if (mProjectName == null) {
			if (other.mProjectName != null)
				return false;
		} else if (!mProjectName.equals(other.mProjectName))
			return false;
		if (mECUSpecifics.getSignature() == null) {
			if (other.mECUSpecifics.getSignature() != null)
				return false;
		} else if (!mECUSpecifics.getSignature().equals(other.mECUSpecifics.getSignature()))
			return false;
		return true;
	}

	/**
	 * Copies the ECU flag map into the app preferences. initialise calls this before it submits
	 * any parse.
	 */
	public void settingsToPrefs() {

		AppSettings.saveFlags(mECUSpecifics.getFlags());
	}

	/**
	 * Pulls the flags from the preferences, invalidates and re-initialises, then saves. The save
	 * runs while the new load may still be in progress, and an IOException from it is ignored.
	 */
	public void settingsFromPrefs() {

		mECUSpecifics.setFlags(AppSettings.loadFlags());
		invalidate();
		initialise();
		try {
			ElleRenApplication.getProjectManager().saveProject(this);
		} catch (IOException e) {}
	}

	public Reader getDashboardReader(String dashboardFileName) throws FileNotFoundException {

		return FileManager.INSTANCE.wrapReader(getDashboardFileStream(dashboardFileName));
	}

	public InputStream getDashboardFileStream(String dashboardFileName) throws FileNotFoundException {

		return getProjectSubdirectoryFile("dashboards", dashboardFileName);
	}

	/**
	 * Looks in the project folder first and falls back to the common ini folder, returning null
	 * when neither opens. Example: custom.ini in project car tries Projects/car/custom.ini, then
	 * ini/custom.ini.
	 */
	public FileInput getProjectDefinitionFile(String path) {

		FileInput ret = null;
		String source = String.format("%s/%s/%s", PROJECT_ROOT, getName(), path);
		try {
			ret = FileManager.INSTANCE.openDataFile(source);
		} catch (FileNotFoundException e) {
		}
		if (ret == null)
			ret = getCommonDefinitionFile(path);
		return ret;
	}

	private static FileInput getCommonDefinitionFile(String path) {

		FileInput ret = null;
		String source = String.format("ini/%s", path);
		try {
			ret = FileManager.INSTANCE.openDataFile(source);
		} catch (FileNotFoundException e) {
		}
		return ret;
	}

	private InputStream getProjectSubdirectoryFile(final String dir, final String dashboardFileName) throws FileNotFoundException {

		String source = String.format("%s/%s/" + dir + "/%s", PROJECT_ROOT, getName(), dashboardFileName);
		return FileManager.INSTANCE.openDataFile(source);
	}

	/**
	 * Reads one value per line into array from index 0, skipping lines whose parsed value is
	 * negative, until end of file or until maxlength values are stored; maxlength must not exceed
	 * array.length. Later entries keep their old contents. A null reader leaves the array
	 * untouched, and an IOException while reading is printed and swallowed.
	 */
	public void loadArrayFromIncFile(String file, int[] array, int maxlength) throws FileNotFoundException, UnsupportedEncodingException {

		int i = 0;

		String source = String.format("%s/%s/inc/%s", PROJECT_ROOT, getName(), file);
		BufferedReader in = FileManager.INSTANCE.openReader(source);
		if (in != null) {
			try (in) {
				String line = null;
				do {
					line = in.readLine();
					int value;
					if (line != null && (value = ByteUtils.parseValue(line)) >= 0)
						array[i++] = value; 
				} while (line != null && i < maxlength);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public OutputStream getIncFileWriter(String file) {

		OutputStream ret = null;
		try {
			ret = FileManager.INSTANCE.openProjectFileStream(getName(), "inc", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public File getMsqDirectory() {
		String path = String.format("%s/%s", PROJECT_ROOT, getName());
		return FileManager.INSTANCE.getOrCreateDir(path);
	}

	public File getLogDirectory() {

		String path = String.format("%s/%s/%s", PROJECT_ROOT, getName(), "logs");
		return FileManager.INSTANCE.getOrCreateDir(path);
	}

	public File getTunesDirectory() {

		String path = String.format("%s/%s/%s", PROJECT_ROOT, getName(), "tunes");
		return FileManager.INSTANCE.getOrCreateDir(path);
	}

	public File getDirectory() {

		String path = String.format("%s/%s", PROJECT_ROOT, getName());
		return FileManager.INSTANCE.getOrCreateDir(path);
	}

	public boolean currentTuneFileExists() {
		return false;
	}

	public void informTuneHasChanged() {
	}

	/**
	 * Stores the given list itself. The change takes effect at the next initialise, which reads it
	 * through a copy.
	 */
	public void setCanDevices(List<CanDevice> devices) {

		mCanDevices = devices;
		mCanDevicesChanged = true;
	}

	public List<CanDevice> getCanDevices() {

		return mCanDevices;
	}

	public boolean canDevicesHaveChanged() {

		return mCanDevicesChanged;
	}

	public int getMainControllerCanID() {

		return mMainControllerCanId;
	}

	public void setMainControllerCanID(final int mainID) {

		mMainControllerCanId = mainID;
	}

	/**
	 * Starts and immediately finishes a one-step progress listener, so an already loaded project
	 * is reported without parsing.
	 */
	public void createPreviouslyLoadedNotification() {

		Log.d(LOGTAG, "createPreviouslyLoadedNotification");

		ProgressListener progressMonitor = ProgressListenerFactory.INSTANCE.createProgressListener();
		progressMonitor.startStep("Loaded project " + getName());
		progressMonitor.finish();
	}

	public EcuDefinitionProvider getECUDefinitionProvider() {

		return mECUDefinitionProvider;
	}

	/**
	 * INVALID until initialise starts; VALID once every definition parse has ended.
	 */
	public enum State {
		/**
		 * isInitialisingOrLoading treats the middle two values as busy. initialise passes through
		 * them in order before the watcher sets VALID.
		 */
		INVALID, INITIALISING, LOADING_DEFINITION, VALID
	}
}
