package com.elleren;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.elleren.command.CommandSequence;
import com.elleren.ecu.ChannelMetadata;
import com.elleren.ecu.lookup.EcuDefinitionProvider;
import com.elleren.project.ProjectManager;
import com.elleren.project.persisted.Project;
import com.elleren.status.EcuConnection;
import com.elleren.status.StatusMonitor;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: runs the start-up tasks and serves the current project, the comms queue and
 * the connection status to the rest of the program.
 */
public class ElleRenApplication extends Application {
    private static ElleRenApplication instance;
    private static long startTime;
    private static ProjectManager projectManager;
    private static final EcuConnection connection = new EcuConnection();
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static final CurrentTune currentTune = new CurrentTune();
    private static volatile Handler commsHandler;
    private static volatile boolean graphSeriesChanged;

    /** Header of the tune last loaded, reused by the next load and save. */
    public static final class CurrentTune {
        private ChannelMetadata msqHeader;

        public ChannelMetadata getMsqHeader() {
            return msqHeader;
        }

        public void setMsqHeader(ChannelMetadata header) {
            msqHeader = header;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startTime = System.currentTimeMillis();
        new ApplicationInitializer(this).run();
    }

    /** Loads the last project, or creates the demo project when there is none. */
    public static void performStartupTasks(ElleRenApplication application) {
        projectManager = new ProjectManager();
        projectManager.ensureProjectLoaded();
    }

    public static ElleRenApplication getInstance() {
        return instance;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static ProjectManager getProjectManager() {
        return projectManager;
    }

    public static ProjectManager getLoadState() {
        return projectManager;
    }

    public static Project getCurrentProject() {
        return projectManager == null ? null : projectManager.getCurrentProject();
    }

    public static CurrentTune getCurrentTune() {
        return currentTune;
    }

    public static EcuConnection getConnection() {
        return connection;
    }

    public static StatusMonitor getStatusMonitor() {
        return connection;
    }

    public static StatusMonitor getStorageMonitor() {
        return connection;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /** No in-app billing key is shipped, so the purchase check cannot pass. */
    public static String getBillingKey() {
        return null;
    }

    public static void setCommsHandler(Handler handler) {
        commsHandler = handler;
    }

    /** Hands the sequence to the comms thread; it is dropped while no comms thread runs. */
    public static void queueSequence(CommandSequence sequence) {
        Handler handler = commsHandler;
        if (handler != null) {
            handler.obtainMessage(0, sequence).sendToTarget();
        }
    }

    public static void sendBroadcastAction(String action) {
        instance.sendBroadcast(new Intent(action));
    }

    public static boolean isGraphSeriesChanged() {
        return graphSeriesChanged;
    }

    public static void setGraphSeriesChanged(boolean changed) {
        graphSeriesChanged = changed;
    }

    public EcuDefinitionProvider getECUDefinitionProvider() {
        return getCurrentProject().getECUDefinitionProvider();
    }

    public String getSignature() {
        return getCurrentProject().getSignature();
    }

    public File getLogDirectory() {
        return getCurrentProject().getLogDirectory();
    }
}
