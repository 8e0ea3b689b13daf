/*
 * Makes one controller page agree with the local copy. If the page supports CRC, it first queues a
 * PageCrcSequence. A match snapshots the buffer and requests a full send. A mismatch switches to
 * WRITE mode and queues a PageSequence that reads, writes in chunks and burns the page. The mode
 * field carries the step between dispatch and onSequenceComplete, and errors from either sequence
 * go straight to the callback.
 */
package com.elleren.command.sync;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.PageCrcSequence;
import com.elleren.command.PageSequence;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.CompositeException;

public class SyncPageOperation extends Operation implements CommandListener {
    private final int pageIndex;
    private final PageCrcSequence crcCommand;
    WriteMode mode;

    public SyncPageOperation(OperationCallback callback, EcuConfig config, int pageIndex) {
        super(callback, config);
        this.pageIndex = pageIndex;
        // Kept so onSequenceComplete checks the same CRC sequence object that dispatch queued.
        crcCommand = new PageCrcSequence(this, this.config, this.pageIndex);
        mode = WriteMode.CRC;
    }

    public final void start() {
        dispatch();
    }

    private void dispatch() {
        if (mode == WriteMode.CRC) {
            // Returns here; the CRC result arrives later through onSequenceComplete.
            if (config.getRamBlocks()[pageIndex].isCrcSupported()) {
                ElleRenApplication.queueSequence(crcCommand);
                return;
            } else {
                DebugLog.getInstance().debug("SyncPageOperation - crc not supported so going to write page   " + pageIndex);

                mode = WriteMode.WRITE;
            }
        }

        if (mode == WriteMode.WRITE) {
            DebugLog.getInstance().debug(SyncPageOperation.class.getName() + " - issue page write for   " + pageIndex);
            // Uses this as the listener, so its completion reaches onSequenceComplete in WRITE mode
            // and goes straight to the callback.
            ElleRenApplication.queueSequence(new PageSequence(this, config, pageIndex));
        }
    }

    @Override
    public final void onSequenceComplete() {
        if (mode == WriteMode.CRC) {
            if (!crcCommand.isCrcMatch()) {
                DebugLog.getInstance().debug("CRC mismatch, so doing full write for page " + pageIndex);

                // mode must change before dispatch, otherwise dispatch would queue the CRC check
                // again instead of the write.
                mode = WriteMode.WRITE;
                dispatch();
                return;
            } else {
                DebugLog.getInstance().debug("CRC match, so copying offline to live for page " + pageIndex);

                config.snapshotBuffer(pageIndex);
                config.requestFullSend();
            }
        }

        // Reached after a CRC match, or when the write sequence completes in WRITE mode.
        callback.onComplete();
    }

    @Override
    public final void onError(CompositeException exception) {
        callback.onError(exception);
    }
}
