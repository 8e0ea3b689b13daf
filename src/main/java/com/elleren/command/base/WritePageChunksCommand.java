package com.elleren.command.base;

import android.util.Log;

import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.util.ByteUtils;

/**
 * Sends a page in chunks of blocking-factor bytes, one request per chunkIndex. The reply is only
 * logged.
 */
public class WritePageChunksCommand extends Command {
	
	private static final String TAG = WritePageChunksCommand.class.getName();
	
	private int page;
	private int pageSize;
	
	public WritePageChunksCommand(EcuConfig definition, int page) {
		super(definition);
		this.page = page;
		this.pageSize = config.getShadowBuffer()[this.page].length;
	}

	@Override
	public final byte[] buildCommand() {
		DebugLog.getInstance().debug("write page " + page);
		byte[] command = CommandBytes.writeChunk(config, page, offset(), chunkSize(this.pageSize));
		Log.d(TAG, "-> command bytes: " + ByteUtils.toHex(command));
		return command;
	}
	
	@Override
	public final boolean hasMoreChunks() {
		chunkIndex++;
		// chunkIndex advances before the test, so offset() already refers to the next chunk. A
		// non-positive blocking factor means a single request.
		return config.getBlockingFactor() > 0 && offset() < pageSize;
	}

	@Override
	public final void handleResponse(byte[] data) {
		Log.d(TAG, "<- write page chunk response: " + ByteUtils.toHex(data));
	}
	
	/**
	 * The chunk size for this request. Normally this is as large as possible
	 * (governed by the blocking factor) but could be smaller if it is the last
	 * chunk.
	 * 
	 * @param pageSize total size of the page
	 * @return number of bytes in the current chunk
	 */
	private int chunkSize(int pageSize) {
		// Example: page 70, factor 32 gives chunks at offsets 0, 32 and 64 of 32, 32 and 6 bytes.
		int bytesToRead = pageSize;
		if (config.getBlockingFactor() > 0) {
			bytesToRead = config.getBlockingFactor();
			if (pageSize - offset() < config.getBlockingFactor()) {
				bytesToRead = pageSize - offset();
			}
		}
		return bytesToRead;
	}

	/**
	 * Offset within the requested page for the current chunk.
	 * 
	 * @return offset of the current chunk
	 */
	private int offset() {
		return chunkIndex * config.getBlockingFactor();
	}
}
