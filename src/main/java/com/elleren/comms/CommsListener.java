/*
 * Callback for when a queued command sequence finishes or the link drops.
 */
package com.elleren.comms;

public interface CommsListener {
	public void onComplete();
}
