package com.elleren.comms;

import android.os.Handler;

import com.elleren.comms.link.ByteStreamConnection;
import com.elleren.protocol.PacketHandler;

/**
 * Owns the connection and the background looper thread that runs command sequences.
 */
public class CommsWorker {
	
	static final String TAG = CommsWorker.class.getName();
	
	final ByteStreamConnection connection;
	
	/**
	 * Handler of the background communication thread. All sequences should be
	 * sent to this handler to be processed in that thread.
	 */
	Handler handler;
	
	PacketHandler packetHandler;
	
	CommsListener listener;
	
	public CommsWorker(ByteStreamConnection connection, CommsListener listener) {
		this.connection = connection;
		this.listener = listener;
		this.packetHandler = new PacketHandler();
		
		new LooperThread(this).start();
	}
	
	/**
	 * Drops every queued message first, then quits the looper so its thread ends.
	 */
	public final void stop() {
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quit();
	}
}
