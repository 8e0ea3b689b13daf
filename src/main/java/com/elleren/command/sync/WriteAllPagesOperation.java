/*
 * Writes every RAM block page in order, one at a time. Each page gets a SyncPageOperation with
 * this object as its callback, and that page's completion starts the next. Progress is a
 * percentage after each page. The first failure is wrapped in a PageWriteException naming the page
 * and passed on, ending the chain.
 */
package com.elleren.command.sync;

import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.PageWriteException;
import com.elleren.ui.progress.ProgressListener;

public final class WriteAllPagesOperation extends Operation implements OperationCallback {
    private int pageIndex = 0;
    private ProgressListener progressListener;

    public WriteAllPagesOperation(OperationCallback callback, EcuConfig config, ProgressListener progressListener) {
        super(callback, config);
        this.progressListener = progressListener;
        DebugLog.getInstance().debug(config.getRamBlocks().length + " pages to read");
    }

    public final void start() {
        writeNextPage();
    }

    private void writeNextPage() {
        new SyncPageOperation(this, config, pageIndex).start();
    }

    @Override
    public final void onComplete() {
        DebugLog.getInstance().debug("successfully wrote page " + pageIndex);

        pageIndex++;

        // pageIndex has already moved on, so with four pages progress reads 25, 50, 75, 100.
        progressListener.setProgress((pageIndex * 100) / config.getRamBlocks().length);

        if (pageIndex < config.getRamBlocks().length) {

            DebugLog.getInstance().debug("length  " + config.getRamBlocks().length);

            writeNextPage();

        } else {

            progressListener.finish();

            callback.onComplete();

        }
    }

    @Override
    public final void onError(Exception e) {
        PageWriteException writeException = new PageWriteException("Error writing page " + pageIndex, e);
        callback.onError(writeException);
    }
}
