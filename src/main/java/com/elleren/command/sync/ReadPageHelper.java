/*
 * Brings one page from the controller into the local buffers. When the page supports CRC, it first
 * queues a PageCrcSequence. On a match, the local data is snapshotted and a full send is
 * requested; on a mismatch, the mode switches to READ and the page is read in full. The mode field
 * carries the step between dispatch and onSequenceComplete, and errors go straight to the
 * callback.
 */
package com.elleren.command.sync;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.PageCrcSequence;
import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.CompositeException;

public final class ReadPageHelper extends Operation implements CommandListener {
    private final int pageIndex;
    private final PageCrcSequence crcCommand;
    ReadMode mode;

    public ReadPageHelper(OperationCallback callback, EcuConfig config, int pageIndex) {
        super(callback, config);
        this.pageIndex = pageIndex;
        // Built once, so onSequenceComplete checks the same CRC sequence object that dispatch
        // queued.
        this.crcCommand = new PageCrcSequence(this, this.config, this.pageIndex);
        mode = ReadMode.CRC;
    }

    public final void start() {
        dispatch();
    }

    private void dispatch() {
        if (mode == ReadMode.CRC) {
            // Returns here; the result arrives later through onSequenceComplete.
            if (config.getRamBlocks()[pageIndex].isCrcSupported()) {
                ElleRenApplication.queueSequence(crcCommand);
                return;
            } else {
                DebugLog.getInstance().debug("ReadPageHelper - crc not supported so going to read page   " + pageIndex);

                mode = ReadMode.READ;
            }
        }

        if (mode == ReadMode.READ) {
            DebugLog.getInstance().debug("ReadPageHelper - issue readPage() for   " + pageIndex);

            // Posted with this as the listener, so its onSequenceComplete sees READ mode and goes
            // straight to the callback.
            CommandBytes.postListenerCommand(config, pageIndex, this);
        }
    }

    @Override
    public final void onSequenceComplete() {
        if (mode == ReadMode.CRC) {
            if (!crcCommand.isCrcMatch()) {
                DebugLog.getInstance().debug("CRC mismatch, so doing full read for page " + pageIndex);

                // mode must change before dispatch, or dispatch would queue the CRC check again.
                mode = ReadMode.READ;
                dispatch();
                return;
            } else {
                DebugLog.getInstance().debug("CRC match, so copying offline to live for page " + pageIndex);

                config.snapshotBuffer(pageIndex);
                config.requestFullSend();
            }
        }

        // Reached after a CRC match, or directly when a READ-mode completion arrives.
        callback.onComplete();
    }

    @Override
    public final void onError(CompositeException exception) {
        callback.onError(exception);
    }
}
