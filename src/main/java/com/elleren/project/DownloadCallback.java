package com.elleren.project;

/**
 * Result of DefinitionDownloader.requestDefinition. onServerError is called when the server could
 * not be used, so the download may be started again.
 */
public interface DownloadCallback {
    void onDefinitionReady();

    void onDefinitionMissing();

    void onServerError();
}
