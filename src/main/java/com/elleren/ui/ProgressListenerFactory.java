package com.elleren.ui;

import com.elleren.debuglog.DebugLog;
import com.elleren.ui.progress.ProgressListener;

/**
 * Hands out the progress listeners of the project and tune tasks. Progress goes to the debug log,
 * each step named by its path, e.g. "1.2".
 */
public enum ProgressListenerFactory {
    INSTANCE;

    private int count;

    public final synchronized ProgressListener createProgressListener() {
        return new LoggedProgress(String.valueOf(++count));
    }

    private static final class LoggedProgress implements ProgressListener {
        private final String path;
        private int steps;
        private int percent = -1;

        LoggedProgress(String path) {
            this.path = path;
        }

        @Override
        public void startStep(String message) {
            DebugLog.getInstance().debug("progress " + path + ": " + message);
        }

        @Override
        public void logMessage(String message) {
            DebugLog.getInstance().debug("progress " + path + " - " + message);
        }

        @Override
        public synchronized ProgressListener nextStep() {
            return new LoggedProgress(path + "." + (++steps));
        }

        @Override
        public void setProgress(int percent) {
            // Only changes are logged, so a page loop reports each value once.
            if (percent != this.percent) {
                this.percent = percent;
                DebugLog.getInstance().debug("progress " + path + ": " + percent + "%");
            }
        }

        @Override
        public void finish() {
            DebugLog.getInstance().debug("progress " + path + ": done");
        }
    }
}
