/*
 * Android service that hosts the comms link and data logging. onCreate records the static
 * instance, listens for the project-initialise broadcast and attaches itself to CommController;
 * onDestroy stops logging, shuts the controller down and unregisters. startLogging and stopLogging
 * form a pair: starting opens a DataLogger, hooks it to the ECU definition, moves the service to
 * the foreground with an ongoing notification and takes a partial wake lock, and stopping undoes
 * each step. The controller calls back through ServiceControl for online and offline marks and for
 * aborted logs.
 */
package com.elleren.comms.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.datalog.DataLogger;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.persisted.Project;
import com.elleren.services.ServiceMonitor;
import com.elleren.status.StatusMonitor;

public class CommService extends Service implements ServiceControl {
    static final String TAG = CommService.class.getName();

    /**
     * getInstance returns null until onCreate has run; onDestroy does not clear it.
     */
    private static CommService instance;

    public static CommService getInstance() {
        return instance;
    }

    private DataLogger logSession = null;
    /**
     * True only between startLogging and stopLogging, and it decides whether stopLogging closes
     * the DataLogger.
     */
    private boolean logging = false;

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        logging = false;

        instance = this;

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_START");
        // Paired with the unregisterReceiver in onDestroy.
        registerReceiver(stateReceiver, filter);

        DebugLog.getInstance().debug("/// Service start ///");

        // Resets the controller to DISCONNECTED each time the service is created.
        CommController.INSTANCE.attachService(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand()");

        // START_NOT_STICKY means Android does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private final IBinder binder = new CommServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the controller shuts down, so the log is closed and the wake lock released
        // before SHUTDOWN is entered.
        stopLogging();
        CommController.INSTANCE.shutdown();
        Log.d(TAG, "onDestroy()");
        DebugLog.getInstance().debug("/// Service stop ///");
        unregisterReceiver(stateReceiver);
        ServiceMonitor.INSTANCE.onServiceStopped();
    }

    private final BroadcastReceiver stateReceiver = new ProjectInitReceiver(this);

    public static void connect() {
        CommController.INSTANCE.connect();
    }

    public static void disconnect() {
        CommController.INSTANCE.disconnect();
    }

    public static void refreshStatus() {
        CommController.INSTANCE.refreshStatus();
    }

    public final void startLogging() {
        // Each call builds a new DataLogger and replaces any earlier session in logSession.
        logSession = new DataLogger();
        logSession.startLogging();
        final Project project = ElleRenApplication.getCurrentProject();
        final EcuConfig ecuDefinition = project.getECUDefinitionProvider().getDefinition();
        if (ecuDefinition != null) {
            // With no ECU definition, logging still starts but the logger is not registered with
            // it.
            ecuDefinition.addUpdatable(logSession);
        }
        logging = true;
        Toast.makeText(this, getString(R.string.logging_started) + " " +
                logSession.getFileName(), Toast.LENGTH_SHORT).show();
        
        final StatusMonitor statusMonitor = ElleRenApplication.getStatusMonitor();
        statusMonitor.setLogging(true);

        // Set up the service notification
        final Intent notificationIntent = new Intent(this, DashboardActivity.class);

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        final Notification notification = 
                new NotificationCompat.Builder(this)
		        .setContentTitle(getResources().getString(R.string.app_name))
		        .setContentText("Datalog in progress")
		        .setSmallIcon(R.drawable.icon_logging_notification)
		        .setOngoing(true)
		        .setContentIntent(pendingIntent)
		        .getNotification();


        // Foreground with notification id 1337 while logging; stopForeground(true) in stopLogging
        // removes both.
        startForeground(/*notificationId*/ 1337, notification);

        // Created once and reused; a partial wake lock keeps the CPU running with the screen off
        // until released in stopLogging.
        if (wakeLock == null) {
            final PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ElleRen");
        }
        try {
            wakeLock.acquire();
            DebugLog.getInstance().debug("WakeLock acquired");
        } catch (Exception ex) {
            DebugLog.getInstance().error("WakeLock acquire exception: " + ex.getMessage());
        }
    }

    public final void stopLogging() {
        // Also runs when no log is active, as onDestroy calls it, so the project, the session and
        // the wake lock are each checked for null first.
        stopForeground(true);
        final Project project = ElleRenApplication.getCurrentProject();
        if (project!= null) {
            final EcuConfig ecuDefinition = project.getECUDefinitionProvider().getDefinition();
            if (ecuDefinition != null) {
                ecuDefinition.removeUpdatable(logSession);
            }
        }
        // The DataLogger is stopped, and the toast shown, only when a started session is active.
        if (logSession != null && logging) {
            logSession.stopLogging();
            Toast.makeText(this, R.string.logging_stopped, Toast.LENGTH_SHORT).show();
        }
        logging = false;
        ElleRenApplication.getStatusMonitor().setLogging(false);

        if (wakeLock != null) {
            try {
                // Releasing a wake lock that is not held throws a RuntimeException, which is
                // caught and logged here.
                wakeLock.release();
                DebugLog.getInstance().debug("WakeLock released");
            } catch (Exception ex) {
                DebugLog.getInstance().error("WakeLock release exception: " + ex.getMessage());
            }
        }
    }

    @Override
    public final boolean isLogging() {
        return logging;
    }

    public static boolean isConnecting() {
        return CommController.INSTANCE.isConnecting();
    }

    public static boolean isOnline() {
        return CommController.INSTANCE.isOnline();
    }

    // ------------------------ implements ServiceControl
    @Override
    public final void onLoggingAborted() {
        stopLogging();
    }

    @Override
    public final void goOnline() {
        logSession.writeMark("Going online");
    }

    @Override
    public final void goOffline() {
        // The initial record is written before the offline mark.
        logSession.writeInitialRecord();
        logSession.writeMark("Going offline");
    }
}
