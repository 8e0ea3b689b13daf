/*
 * Runs tune file selection, loading, saving and device synchronisation for the current project,
 * and receives their step callbacks. syncAllDevices walks the project's ECU configs one at a time:
 * each device's startSync reports back through onNextStep, which starts the next device. When
 * every device is done, the progress display is finished and the listener released. Saves report
 * through onComplete. The syncing and saving flags decide which message onError uses, and every
 * path that ends an operation finishes and clears the shared progress display.
 */
package com.elleren.project;

import com.elleren.ElleRenApplication;
import com.elleren.activity.FileBrowserDialog;
import com.elleren.activity.FileBrowserOptions;
import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.fragment.DialogLauncher;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.AppException;
import com.elleren.error.ConfigException;
import com.elleren.error.DataException;
import com.elleren.error.ErrorHandler;
import com.elleren.project.persisted.Project;
import com.elleren.ui.ProgressListenerFactory;
import com.elleren.ui.progress.ProgressListener;

import java.util.Iterator;
import java.util.List;

public final class ProjectSyncController implements DefinitionCallback {
    /**
     * true from syncAllDevices until the last device finishes or an error occurs. onNextStep uses
     * it to tell a sync step from other steps.
     */
    private boolean syncing;
    /**
     * Set only by saveTune. onError uses it to word the failure message.
     */
    private boolean saving;

    ProgressListener progress;
    private Iterator<EcuConfig> deviceIterator;
    TuneLoadSteps listener;
    private static Object lock;

    public static Object getLock() {
        return lock;
    }

    public ProjectSyncController(TuneLoadSteps listener) {
        // A new lock object is created for each controller constructed, and getLock returns the
        // most recent one.
        lock = new Object();
        this.listener = listener;
    }

    public final void selectTuneFile() {
        Project project = ElleRenApplication.getCurrentProject();
        FileBrowserOptions options = new FileBrowserOptions().setStartDir(project.getTunesDirectory().getAbsolutePath()).setTitle("Select tune file");
        // The browser starts in the project's tunes directory. The chosen path goes to
        // TuneFileSelectedHandler, which asks for confirmation.
        DialogLauncher.show(FileBrowserDialog.newInstance(options, new TuneFileSelectedHandler(this)));
    }

    public final void loadTune(String filename, String eepromDefinitionIndex) {
        DebugLog.getInstance().debug("loadTune " + eepromDefinitionIndex + " " + filename);
        CommandBytes.invalidValue = -0xFF;

        EcuConfig controller = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition(eepromDefinitionIndex);
        // The load starts only when the definition index exists and replaceLocalTune returns true.
        // Otherwise the call does nothing.
        if (controller != null && controller.getProject().replaceLocalTune(filename)) {
            new TuneLoader(this, controller, eepromDefinitionIndex).start();
        }
    }

    public final void saveTune(String filename, final String eepromDefinitionIndex) {
        EcuConfig configProject = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition(eepromDefinitionIndex);
        if (configProject != null) {
            saving = true;
            progress = ProgressListenerFactory.INSTANCE.createProgressListener();
            progress.startStep("Saving tune");
            // The outer progress listener is kept in the field so onComplete or onError can finish
            // it. Only the nested step goes to the save.
            ProgressListener saveProgress = progress.nextStep();
            configProject.getProject().startManualSave(this, filename, saveProgress);
        }
    }

    public final void syncAllDevices() {
        CommandBytes.invalidValue = -0xFF;

        List<EcuConfig> devices = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getConfigs();
        // The iterator lives in a field, so each onNextStep call can resume where the last device
        // stopped. An empty list finishes at once.
        deviceIterator = devices.iterator();
        DebugLog.getInstance().debug("Going to synchronise " + devices.size() + " devices");
        progress = ProgressListenerFactory.INSTANCE.createProgressListener();
        progress.startStep("Synchronising tuning data");
        syncing = true;
        syncNextDevice();
    }

    private void syncNextDevice() {
        if (deviceIterator.hasNext()) {
            EcuConfig device = deviceIterator.next();
            ProjectController controller = device.getProject();
            ProgressListener syncProgress = progress.nextStep();
            DebugLog.getInstance().debug("Start memory sync for definition " + device.getName());
            // The next device starts only when this device calls onNextStep, so devices sync one
            // after another.
            controller.startSync(this, syncProgress);
        } else {
            progress.finish();
            progress = null;
            listener.release();
            syncing = false;
            deviceIterator = null;
        }
    }

    @Override
    public void onNextStep() {
        if (syncing) {
            syncNextDevice();
        } else {
            // Outside a sync, for example after a tune load, one step ends the operation. The
            // listener is released and progress finished.
            listener.release();
            progress.finish();
            progress = null;
        }
    }

    @Override
    public void onComplete() {
        saving = false;
        // Called at the end of a save, and progress must still be set. It clears the saving flag
        // and the display.
        progress.finish();
        progress = null;
    }

    @Override
    public void onError(Exception syncError) {
        AppException exception;
        // syncing is checked before saving. A failure during a sync always reads "Error going
        // online with ECU.", and otherwise the text depends on saving.
        if (this.syncing) {
            exception = new DataException("Error going online with ECU.", syncError);
        } else {
            exception = new ConfigException(saving ? "Error saving tune." : "Error writing tune to ECU.", syncError);
        }
        if (progress != null) {
            progress.finish();
            progress = null;
        }
        this.syncing = false;
        saving = false;
        deviceIterator = null;
        ErrorHandler.INSTANCE.handle(exception);
    }
}
