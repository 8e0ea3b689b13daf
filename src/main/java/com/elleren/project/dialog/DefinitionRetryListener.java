package com.elleren.project.dialog;

/**
 * The answer to DefinitionErrorDialog.
 */
public interface DefinitionRetryListener {
    void retry();

    void abort();
}
