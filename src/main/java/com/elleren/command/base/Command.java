package com.elleren.command.base;

import com.elleren.ecu.EcuConfig;

/**
 * One request of a CommandSequence and the handling of its reply. Subclasses either override
 * getRequest/hasMore directly or the buildCommand/hasMoreChunks steps they call.
 */
public abstract class Command {
	protected final EcuConfig config;

	/**
	 * Index of the current chunk of a command sent in several requests; reset clears it.
	 */
	protected int chunkIndex;

	public Command(EcuConfig config) {
		this.config = config;
	}

	public byte[] getRequest() {
		return buildCommand();
	}

	protected byte[] buildCommand() {
		return null;
	}

	public abstract void handleResponse(byte[] data);

	/**
	 * Pause in ms between sending and reading the reply; 0 for none.
	 */
	public int getTimeout() {
		return 0;
	}

	public boolean hasMore() {
		return hasMoreChunks();
	}

	protected boolean hasMoreChunks() {
		return false;
	}

	public void reset() {
		chunkIndex = 0;
	}
}
