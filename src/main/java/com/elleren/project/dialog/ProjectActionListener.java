/*
 * Receives the user's confirm or dismiss answer to a project action.
 */
package com.elleren.project.dialog;

public interface ProjectActionListener
{
    void onConfirm();
    void onDismiss();
}
