package com.elleren.comms;

import android.util.AndroidRuntimeException;

import com.elleren.ecu.EcuConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The continuous ECU polling loop.
 */
public class EcuPoller {
    
    private static final String TAG = EcuPoller.class.getName();
    
    /**
     * List of definitions being polled repeatedly by this object.
     */
    volatile List<EcuConfig> definitions;

    /**
     * Count of all poll requests that have been made to the ECU since the rate
     * was last measured.
     */
    volatile int pollCount;
    
    /**
     * Flag to stop polling.
     */
    volatile boolean running;
    
    /**
     * Guards pollCount and lets the poll loop wait for each sequence to finish.
     */
    Object lock;
    
    private Thread pollThread;
    
    private Thread rateThread;
    
    PollRateListener listener;

    /**
     * Create a poller for the given definitions. The work is done by the
     * polling and rate threads started in {@link #start()}.
     */
    public EcuPoller(List<EcuConfig> definitions) {
        // Copies the list so later changes to the caller's list do not affect polling.
        this.definitions = new ArrayList<EcuConfig>(definitions);
        lock = new Object();
        running = false;
    }

    public final void setListener(PollRateListener listener) {
        this.listener = listener;
    }
    
    public final void start() {
        // The poll loop clears definitions after stopping, so a stopped poller cannot be started
        // again.
        if (definitions == null) {
            throw new AndroidRuntimeException(
                    "This ECUPoller is dead and has given up its ECUDefinitions");
        }
        running = true;
        pollThread = new Thread(new PollLoop(this));
        rateThread = new Thread(new RateMonitor(this));
        pollThread.setDaemon(true);
        rateThread.setDaemon(true);
        pollThread.setName(PollLoop.class.getName());
        rateThread.setName(RateMonitor.class.getName());
        pollThread.start();
        rateThread.start();
    }

    public final void stop() {
        // Waking the poll loop lets it see that running is false and leave its loop.
        if (running) {
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
