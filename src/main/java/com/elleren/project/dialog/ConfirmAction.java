package com.elleren.project.dialog;

/**
 * Action run when the user presses OK in TuneLoadConfirmDialog.
 */
public interface ConfirmAction
{
    /**
     * Invoked when a user action has been confirmed.
     */
    void confirm();
}
