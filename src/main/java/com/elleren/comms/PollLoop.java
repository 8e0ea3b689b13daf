package com.elleren.comms;

import android.os.Looper;

import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.ReadPageSequence;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.error.CompositeException;

/**
 * Runs one ReadPageSequence at a time and waits on the poller lock until the sequence's completion
 * or error callback wakes it.
 */
class PollLoop implements CommandListener, Runnable {
    
    /**
     * The poller that owns this loop.
     */
    final EcuPoller poller;
    
    /**
     * The current index being polled in the definitions list.
     */
    private int index;

    private EcuConfig definition;

    /**
     * Set under the poller lock when the queued round completes or fails.
     */
    private boolean roundDone;
    
    public PollLoop(EcuPoller owner) { 
        poller = owner;
        index = 0;
        definition = poller.definitions.get(index);
    }

    @Override
    public void run() {
        Looper.prepare();
        DebugLog.getInstance().debug("Channel polling START");
        while (poller.running) {
            // Each round polls the definition that the last completion advanced to.
            ReadPageSequence sequence = new ReadPageSequence(this, definition);
            roundDone = false;
            ElleRenApplication.queueSequence(sequence);
            // pause execution until the round completes or stop() is called, also when that
            // came before this wait
            synchronized(poller.lock) {
                try {
                    while (!roundDone && poller.running) {
                        poller.lock.wait();
                    }
                } catch (Exception e) {
                    // may get stopped, nothing to do
                }
            }
            // A positive read delay (the definition's page index when auto) is a pause in
            // milliseconds before the next round.
            int readDelay = AppSettings.getDelay(R.string.prefkey_inter_opch_read_delay_is_auto_selected,
                    R.string.prefkey_inter_opch_read_delay_value, definition.getPageIndex());
            if (readDelay > 0)
            try {
                Thread.sleep(readDelay);
            } catch (Exception e) {
                // may get stopped, nothing to do
            }
        }
        definition = null;
        DebugLog.getInstance().debug("Channel polling STOP");
    }

	@Override
	public final void onSequenceComplete() {
        if (poller.running) {
        	advanceDefinition();
        } else {
            // After stop, the definitions are released, which makes start() refuse to run again.
            poller.definitions = null;
        }
    }

	@Override
	public final void onError(CompositeException e) {
        if (poller.running) {
        	advanceDefinition();
        } else {
            poller.definitions = null;
        }	
	}

	/**
	 * Picks the next definition, wrapping to 0 after the last; with 3 definitions, index 2 moves
	 * to 0. The count and notify happen under the lock so the rate monitor and the waiting loop
	 * see them.
	 */
	private void advanceDefinition() {
		// get next index
    	int next = index + 1;
        int nextIndex = next >= poller.definitions.size() ? 0 : next;
        definition = poller.definitions.get(nextIndex);
    	
    	index++;
        if (index >= poller.definitions.size()) {
            index = 0;
        }
        synchronized(poller.lock) {
            poller.pollCount++;
            roundDone = true;
            // allow the thread to continue execution
            poller.lock.notify();
        }
	}
}
