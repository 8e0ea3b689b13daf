package com.elleren.ecu;

import com.elleren.channel.Observer;

import java.util.ArrayList;

/**
 * Decodes each realtime frame that stageBytes hands over: it waits on the config's lock, applies
 * the pending bytes and then tells the registered observers.
 */
final class Poller extends Thread {
    private final EcuConfig config;
    private volatile boolean running = true;

    Poller(EcuConfig config) {
        super("Poller-" + config.getName());
        this.config = config;
        setDaemon(true);
    }

    public void halt() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            ArrayList<Observer> observers;
            synchronized (config.lock) {
                try {
                    config.lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
                // stageBytes holds off while waiting is set, so pendingBytes stays whole.
                config.waiting = true;
                observers = new ArrayList<Observer>(config.observers);
            }
            try {
                config.applyIncoming(config.pendingBytes);
            } finally {
                synchronized (config.lock) {
                    config.waiting = false;
                    config.lock.notifyAll();
                }
            }
            for (Observer observer : observers) {
                observer.onValueChanged();
            }
        }
    }
}
