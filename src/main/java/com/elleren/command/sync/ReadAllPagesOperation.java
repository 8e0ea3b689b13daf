/*
 * Reads every RAM block page in order, one at a time. Each page gets a ReadPageHelper with this
 * object as its callback, and that page's completion starts the next one. Progress is reported as
 * a percentage after each page. The first error is wrapped with its page index and passed on,
 * ending the chain.
 */
package com.elleren.command.sync;

import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.ProcessingException;
import com.elleren.ui.progress.ProgressListener;

public final class ReadAllPagesOperation extends Operation implements OperationCallback {
    private int pageIndex = 0;
    private ProgressListener progressListener;

    public ReadAllPagesOperation(OperationCallback callback, EcuConfig config, ProgressListener progressListener) {
        super(callback, config);
        this.progressListener = progressListener;
        DebugLog.getInstance().debug(config.getRamBlocks().length + " pages to read");
    }

    public final void start() {
        readNextPage();
    }

    private void readNextPage() {
        new ReadPageHelper(this, config, pageIndex).start();
    }

    @Override
    public final void onComplete() {
        DebugLog.getInstance().debug("successfully synced page " + pageIndex);

        pageIndex++;

        // Computed after pageIndex moves on, so with three pages it reads 33, 66, then 100.
        progressListener.setProgress((pageIndex * 100) / config.getRamBlocks().length);

        if (pageIndex < config.getRamBlocks().length) {

            DebugLog.getInstance().debug("length  " + config.getRamBlocks().length);

            readNextPage();

        } else {

            progressListener.finish();

            callback.onComplete();

        }
    }

    @Override
    public final void onError(Exception e) {
        ProcessingException readException = new ProcessingException("Error reading page " + pageIndex, e);
        callback.onError(readException);
    }
}
