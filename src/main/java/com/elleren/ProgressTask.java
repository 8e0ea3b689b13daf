/*
 * The AsyncTask runs the export on a background thread and passes itself to DataLogger, which
 * reports through updateProgress. publishProgress hands each percent to onProgressUpdate on the UI
 * thread. The dialog is shown in onPreExecute and dismissed either by onPostExecute or, after a
 * cancel, by onCancelled.
 */
package com.elleren;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dtadroid.pro.R;
import com.elleren.datalog.DataLogger;

/**
 * Exports a .mdl log to .msl text in the background (DataLogger.exportMsl), showing the percent
 * done; the dialog's cancel stops the export.
 */
public class ProgressTask extends AsyncTask<String, Integer, String> {
    private final Context context;
    private final ProgressDialog dialog;

    public ProgressTask(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(context.getString(R.string.exporting_log));
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                // cancel(false) only marks the task and does not interrupt the background thread;
                // afterwards onCancelled runs in place of onPostExecute.
                cancel(false);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected String doInBackground(String... logFileNames) {
        // Only the first file name is exported; the result is the name shown in the toast.
        return new DataLogger().exportMsl(logFileNames[0], this);
    }

    public final void updateProgress(int percent) {
        // Callable from the background thread; the percent reaches the dialog on the UI thread.
        publishProgress(percent);
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        dialog.setProgress(percent[0]);
    }

    @Override
    protected void onPostExecute(String exportedName) {
        dialog.dismiss();
        Toast.makeText(context, context.getString(R.string.log_exported, exportedName), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
    }
}
