package com.elleren.comms;

/**
 * Periodically measures the poll rate and reports it to the listener.
 */
class RateMonitor implements Runnable {
    
    final EcuPoller poller;
    private long lastTime;
    private float rate;

    /* package local */RateMonitor(EcuPoller owner) {
        poller = owner;
    }

    @Override
	public void run() {
        while (poller.running) {
            synchronized (poller.lock) {
                // Polls per second since the last sample; 45 polls over 3000 ms gives 15. The
                // first sample divides by time since zero, so it is near zero.
                rate = 1000 * poller.pollCount
                        / ((float) (System.currentTimeMillis() - lastTime));
                poller.pollCount = 0;
            }
            lastTime = System.currentTimeMillis();

            // update listener
            if (poller.listener != null) {
                poller.listener.onPollRate(rate);
            }
            
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // nothing to do...
            }
        }
    }
}
