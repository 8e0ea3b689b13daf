package com.elleren.comms.service;

/**
 * Implemented by CommService and held by CommController as serviceControl, which is null before
 * attachService and after shutdown.
 */
interface ServiceControl {
	
	/**
	 * Called on the service when aborting the current log.
	 */
	void onLoggingAborted();
	
	/**
	 * Just went on line
	 */
	void goOnline();

    /**
     * Just went off line
     */
    void goOffline();
    
    boolean isLogging();
}
