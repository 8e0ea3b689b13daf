/*
 * Runs an MSQ save on the IntentService worker thread and reports back through a Messenger taken
 * from the intent extras. onHandleIntent looks up the ECU definition for the given index. It then
 * writes the file with an MsqWriter under the project sync lock, passing this service as the
 * progress listener. As a result, messages with what 0 to 99 arrive during the write, followed by
 * one final completion message.
 */
package com.elleren.msq;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elleren.ElleRenApplication;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.ProjectSyncController;

import java.util.Arrays;

/**
 * Wrapper for background saving of MSQ files
 */
public class MsqSaveIntentService extends IntentService implements ProgressListener {
    private Messenger messenger;
    private String savedFileName;

    public MsqSaveIntentService() {
        super(MsqSaveIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Kept in a field because onProgress, called from inside the writer, sends through the
            // same messenger.
            messenger = (Messenger) extras.get("messenger");
        }
        String definitionIndex = intent.getStringExtra("INTENT_EXTRA_DEFINITION_INDEX");
        String fileName = intent.getStringExtra("INTENT_EXTRA_FILENAME");
        EcuConfig definition = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition(definitionIndex);
        // Falls back to "unknown" when the package lookup fails. The value ends up in the file's
        // author attribute.
        String appVersion = "unknown";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MsqWriter msqWriter = new MsqWriter(this, appVersion, definition);
        // Holding ProjectSyncController's lock serialises the write with other code that
        // synchronises on the same object.
        savedFileName = msqWriter.writeSynchronized(fileName, ProjectSyncController.getLock());

        Message msg = Message.obtain();
        // 100 signals that the write has completed. onProgress caps at 99, so only this message
        // carries 100; arg1 is 1 when the file could not be written.
        msg.what = 100;
        msg.arg1 = savedFileName == null ? 1 : 0;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            DebugLog.getInstance().error(Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public final void onProgress(int progress) {
        if (progress > 99) {
            progress = 99;
        }
        Message msg = Message.obtain();
        msg.what = progress;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            // A send failure is logged and the save carries on.
            DebugLog.getInstance().error(Arrays.toString(e.getStackTrace()));
        }
    }
}
