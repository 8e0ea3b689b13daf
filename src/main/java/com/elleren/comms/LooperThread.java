/*
 * Daemon thread that hosts the comms worker's message loop.
 */
package com.elleren.comms;

import android.os.Looper;

import com.elleren.ElleRenApplication;

final class LooperThread extends Thread {
	
	final CommsWorker owner;

	LooperThread(CommsWorker worker) {
		owner = worker;
		setDaemon(true);
		setName(CommsWorker.TAG);
	}

	@Override
	public final void run() {
		Looper.prepare();
		// The handler is bound to this thread's looper, so the worker's handler field stays null
		// until this line runs.
		owner.handler = new CommsMessageHandler(owner);
		ElleRenApplication.setCommsHandler(owner.handler);
		Looper.loop();
	}
}
