/*
 * Runs on the comms looper thread and executes one CommandSequence per message. It resets the
 * sequence, then for each step sends the packet, waits out the step's timeout, reads and checks
 * the reply, and hands it back to the sequence. When the sequence completes or the link drops,
 * pending messages are cleared and the worker's listener is told. If the link is already
 * disconnected when a message arrives, the worker is stopped instead.
 */
package com.elleren.comms;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elleren.command.CommandSequence;
import com.elleren.error.AppException;
import com.elleren.error.ErrorCodeException;
import com.elleren.protocol.Packet;
import com.elleren.protocol.PacketException;
import com.elleren.protocol.PacketHeader;

final class CommsMessageHandler extends Handler {
	
	final CommsWorker owner;

	CommsMessageHandler(CommsWorker worker) {
		owner = worker;
	}

	@Override
	public final void handleMessage(Message inputMessage) {
		if (owner.connection.isConnected()) {
			CommandSequence sequence = (CommandSequence) inputMessage.obj;
			sequence.reset();
			Packet packet;
			do {
				// prepare byte sequence
				packet = sequence.createPacket();
				if (packet != null && owner.connection != null) {
					// send packet
					packet.send(owner.connection);
					// apply post-command state delay before expecting reply
					if (sequence.getCurrentTimeout() > 0) {
						int delay = sequence.getCurrentTimeout();
						// Any positive timeout is raised to at least 300 ms; for example, 50
						// becomes 300 and 500 stays 500.
						if (delay < 300) {
							delay = 300;
						}
						Log.d(CommsWorker.TAG, "applying post command state delay " + delay);
						try { Thread.sleep(delay); } catch (InterruptedException e) { }
					}
					
					// read reply bytes and create response
					PacketHeader protocol = sequence.getProtocol();
					try {
						Packet reply = Packet.create(protocol, owner.connection);
						// Only replies that pass the packet handler's check reach the sequence;
						// other replies are dropped.
						if (owner.packetHandler.checkPacket(reply, protocol)) {
							sequence.handleResponse(reply);
						}
					} catch (PacketException e) {
						// unparsable response is ignored
					} catch(ErrorCodeException e) {
						Log.d(CommsWorker.TAG, "Protocol had error status code: " + e.getMessage());
						sequence.onInvalidResponse(e);
					} catch (AppException e) {
						// do nothing.
					}
				}
			} while (sequence.advance() && owner.connection.isConnected());

			if (sequence.isComplete() || !owner.connection.isConnected()) {
				// Kill the queue.
				removeCallbacksAndMessages(null);
				if (owner.listener != null) {
					owner.listener.onComplete();
				}
			}
		} else {
			owner.stop();
		}
	}
}
