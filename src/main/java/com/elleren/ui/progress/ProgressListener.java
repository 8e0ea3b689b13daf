package com.elleren.ui.progress;

/**
 * Progress of a long task (project initialise, definition download, tune read, write, load and
 * save). A step may be split into child steps with nextStep.
 */
public interface ProgressListener {

    void startStep(String message);

    void logMessage(String message);

    ProgressListener nextStep();

    void setProgress(int percent);

    void finish();
}
