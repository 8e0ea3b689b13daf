/*
 * Drives syncing, writing and manual saving of the tune between the local project and the
 * connected controller through a ProjectState machine. Each start method stores the callback
 * target and progress listener, then calls transitionTo, which sets state and runs its enter hook.
 * Later events from dialogs (onConfirm, onDismiss), from the page read and write callbacks and
 * from ProgressHandler go to whichever state is current. Replacing and loading the local .msq file
 * both use the lock from ProjectSyncController.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.command.sync.ReadAllPagesOperation;
import com.elleren.command.sync.WriteAllPagesOperation;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;
import com.elleren.msq.MsqLoader;
import com.elleren.project.dialog.ProjectActionListener;
import com.elleren.ui.progress.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProjectController implements ProjectActionListener
{
    static final String TAG = ProjectController.class.getName();

    /**
     * Bound to the main looper, so messages sent to it from worker threads are handled by
     * ProgressHandler on the UI thread.
     */
    Handler handler = new ProgressHandler(this, Looper.getMainLooper());

    EcuConfig ecuDefinition;
    String signature;
    /**
     * Set by each start method; ProgressHandler calls finish on it and then sets it to null when a
     * progress run ends.
     */
    ProgressListener progress;
    /**
     * Set only by startManualSave; ProgressHandler also puts it into the message of a save
     * failure.
     */
    String tuneName;
    DefinitionCallback target;

    private MsqAutoSaver autoSaver;

    public ProjectController(final EcuConfig ecuDefinition,
                             final String signature)
    {
        this.ecuDefinition = ecuDefinition;
        this.signature = signature;
        // The constructor ends in IDLE, so state is set before any other method can be called.
        autoSaver = new MsqAutoSaver(signature);
        transitionTo(ProjectState.IDLE);
    }

    public final void startSync(final DefinitionCallback validationCallback,
                                final ProgressListener progressListener)
    {
        // target and progress must be assigned before transitionTo, because the new state's enter
        // runs synchronously and can read them at once.
        target = validationCallback;
        progress = progressListener;
        transitionTo(ProjectState.PERFORM_SYNC);
    }

    public final void startWrite(final DefinitionCallback validationCallback,
                                 final ProgressListener progressListener)
    {
        target = validationCallback;
        progress = progressListener;
        transitionTo(ProjectState.WRITE_LOCAL_TUNE_TO_CONTROLLER);
    }

    public final void startManualSave(final DefinitionCallback validationCallback,
                                      final String tuneName,
                                      final ProgressListener progressListener)
    {
        target = validationCallback;
        progress = progressListener;
        this.tuneName = tuneName;
        transitionTo(ProjectState.MANUAL_TUNE_SAVE);
    }

    public final void scheduleAutoSave()
    {
        autoSaver.onConstantChanged();
    }

    void transitionTo(final ProjectState state)
    {
        Log.d(TAG, "toState(): " + state.name());
        // state is assigned before enter runs, so events raised during enter, or a further
        // transitionTo made from inside it, see the new state.
        this.state = state;
        this.state.enter(this);
    }

    // Reads the tune from the controller, reporting back to the current state.
    void readTuneFromController(final String message)
    {
        // Requires progress to be set, which the start methods do; the read reports through
        // LoadTuneCallback, and so to whatever state is current when it finishes.
        progress.startStep(message);
        progress.setProgress(0);
        new ReadAllPagesOperation(new LoadTuneCallback(this), ecuDefinition, progress).start();
    }

    // Writes the local tune to the controller, reporting back to the current state.
    void writeTuneToController(final String message)
    {
        // Requires progress to be set, like the read above; the outcome reaches the current state
        // through WriteTuneCallback.
        progress.startStep(message);
        progress.setProgress(0);
        new WriteAllPagesOperation(new WriteTuneCallback(this), ecuDefinition, progress).start();
    }

    ProjectState state;

    @Override
    public final void onConfirm()
    {
        state.onConfirm(this);
    }

    @Override
    public final void onDismiss()
    {
        state.onDismiss(this);
    }

    public final boolean replaceLocalTune(final String uri)
    {
        boolean result = false;
        // The same lock that loadLocalTune passes to MsqLoader, so a copy and a load of the local
        // file do not overlap.
        synchronized (ProjectSyncController.getLock()) {
            final String projectName = ElleRenApplication.getCurrentProject().getName();
            // The local tune file is named after the signature, e.g. signature "abc" gives
            // "abc.msq".
            final String name = signature + ".msq";
            File file = FileManager.INSTANCE.getProjectFile(projectName, name);
            // Any existing local copy is deleted first, and the File is then looked up again for
            // the new output.
            if (file.exists()) {
                file.delete();
                file = FileManager.INSTANCE.getProjectFile(projectName, name);
            }
            try (final InputStream is = FileManager.INSTANCE.openFile(uri);
                 final OutputStream os = new FileOutputStream(file)) {
                FileManager.INSTANCE.copyStream(is, os);
                os.flush();
                // True only when the copy and flush finish without an IOException; both streams
                // are closed either way.
                result = true;
            } catch (final IOException ex) {
                // On an IOException the method returns false.
                Log.e(TAG, "IOException attempting to replace local tune with user tune", ex);
            }
        }
        return result;
    }

    public final void loadLocalTune(final ProgressListener progressListener)
    {
        final MsqLoader localLoader = new MsqLoader(signature + ".msq", ecuDefinition);
        // When there is no local file, nothing happens and progressListener is left untouched.
        if (localLoader.fileExists()) {
            DebugLog.getInstance().debug("loading local msq");
            progressListener.startStep("Reading tune file");
            progressListener.setProgress(0);
            localLoader.load(progressListener, ProjectSyncController.getLock());
        }
    }
}
