package com.elleren.comms;

/**
 * Receives the measured poll rate from the RateMonitor.
 */
public interface PollRateListener {
	void onPollRate(float pollsPerSecond);
}
