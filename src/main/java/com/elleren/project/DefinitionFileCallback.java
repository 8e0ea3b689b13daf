/*
 * Streams a definition file into the ini directory for DefinitionDownloader. Progress goes to the
 * downloader's optional listener, and the outcome goes to its DownloadCallback.
 */
package com.elleren.project;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

final class DefinitionFileCallback extends FileAsyncHttpResponseHandler {
    final DefinitionDownloader downloader;

    DefinitionFileCallback(DefinitionDownloader downloader, File file) {
        super(file);
        this.downloader = downloader;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // The target file is deleted on failure, so a partial ini file is not left behind for the
        // next loadAllDefinitions scan to parse.
        file.delete();
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Successfully obtained definition from server");
            downloader.progressListener.finish();
        }
        downloader.callback.onDefinitionReady();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // A response without a length gives a total of -1; such a download reports no percentage.
        if (downloader.progressListener != null && totalSize > 0) {
            // Example: 512 of 2048 bytes gives 100f * 512 / 2048 = 25.0, which is shown as 25.
            downloader.progressListener.setProgress((int) (100f * bytesWritten / totalSize));
        }
    }
}
