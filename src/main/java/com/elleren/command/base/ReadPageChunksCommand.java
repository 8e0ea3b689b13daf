package com.elleren.command.base;

import android.util.Log;

import com.elleren.command3.CommandBytes;
import com.elleren.ecu.EcuConfig;

/**
 * Reads a page into the shadow buffer in chunks of blocking-factor bytes. With a blocking factor
 * of zero or less, the whole page goes in one request.
 */
public class ReadPageChunksCommand extends Command {

	private static final String TAG = ReadPageChunksCommand.class.getName();
	private int page;
	private int pageSize;
	
	public ReadPageChunksCommand(EcuConfig definition, int page) {
		super(definition);
		this.page = page;
		this.pageSize = config.getShadowBuffer()[page].length;
	}

	@Override
	public final byte[] buildCommand() {
		return CommandBytes.readBlock(config, page, chunkSize(pageSize), offset());
	}

	@Override
	public final boolean hasMoreChunks() {
		chunkIndex++;
		// A non-positive blocking factor always stops after the first chunk.
		return config.getBlockingFactor() > 0 && offset() < pageSize;
	}

	@Override
	public final void handleResponse(byte[] data) {
		config.requestFullSend();
		// Copies only when the chunk fits inside the page. Example: page 100, factor 32, fourth
		// chunk at offset 96 copies 4 bytes.
		if (pageSize >= offset() + chunkSize(pageSize)) {
			Log.d(TAG,  "Read page using offset " + offset() + " size " + chunkSize(pageSize));
			System.arraycopy(data, 0, config.getShadowBuffer()[page], offset(), chunkSize(pageSize));
		}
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
