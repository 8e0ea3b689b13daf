/*
 * Debounces tune changes into background saves of "<project dir>/<msqName>.msq". Each constant
 * change marks the tune dirty and restarts a 20-second timer on the main looper. When the timer
 * fires, or the application exits while the tune is dirty, performAutoSave starts
 * MsqSaveIntentService with a Messenger. AutoSaveResultHandler then marks the tune dirty again if
 * the save fails.
 */
package com.elleren.project;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.debuglog.DebugLog;
import com.elleren.eventbus.ApplicationExitEvent;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.LifecycleListener;
import com.elleren.msq.MsqSaveIntentService;
import com.elleren.project.persisted.Project;

import java.io.File;

public class MsqAutoSaver implements LifecycleListener {
    private final static String logTag = MsqAutoSaver.class.getName();

    private Handler delayHandler;
    private Handler resultHandler;
    private String msqName;
    /**
     * Set when a change is still unsaved. It is cleared once the save service has been started,
     * and set again by AutoSaveResultHandler when a failure is reported.
     */
    boolean dirty;

    public MsqAutoSaver(String msqName) {
        this.delayHandler = new AutoSaveHandler(this, Looper.getMainLooper());
        this.resultHandler = new AutoSaveResultHandler(this, Looper.getMainLooper());
        this.msqName = msqName;
        EventBus.INSTANCE.register(ApplicationExitEvent.class, this);
    }

    public final void onConstantChanged() {
        Log.d(logTag, "event constant changed");
        dirty = true;
        // Dropping the pending message restarts the 20 s window. For example, changes at 0 s and
        // 15 s save once, at 35 s.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.sendEmptyMessageDelayed(0, 20000);
    }

    @Override
    public final void onApplicationExit() {
        Log.d(logTag, "event onApplicationExit");
        if (dirty)
            performAutoSave();
    }

    final void performAutoSave() {
        // Clears any pending timer, so a save triggered at exit is not followed by a second, timed
        // save.
        delayHandler.removeCallbacksAndMessages(null);
        DebugLog.getInstance().debug("%%%%%%%%%%%%%%% Performing auto-save of msq: " + msqName + " count " + saveCount);
        resultHandler.post(new ShowAutoSaveToast(this));
        Intent intent = new Intent(ElleRenApplication.getInstance(), MsqSaveIntentService.class);
        Project project = ElleRenApplication.getCurrentProject();
        File projectDir = project.getDirectory();
        String dirPath = projectDir.getAbsolutePath() + "/";
        String msqFileName = dirPath + msqName + ".msq";
        intent.putExtra("INTENT_EXTRA_DEFINITION_INDEX", "main");
        intent.putExtra("INTENT_EXTRA_FILENAME", msqFileName);
        // The service replies through this Messenger to resultHandler on the main looper.
        Messenger messenger = new Messenger(resultHandler);
        intent.putExtra("messenger", messenger);
        ElleRenApplication.getInstance().startService(intent);
        // Cleared right after the service is started, not when it finishes. A failed write can set
        // it again later.
        dirty = false;
    }

    static int saveCount = 0;
}
