/*
 * Asks the ECU to activate one page, but only if that page's RAM block is marked readable; the
 * reply is ignored.
 */
package com.elleren.command.base;

import android.util.Log;

import com.elleren.command3.CommandBytes;
import com.elleren.ecu.EcuConfig;
import com.elleren.util.ByteUtils;

public class ReadPageCommand extends Command {

	private static final String TAG = ReadPageCommand.class.getName();
	
	private int page;
	
	public ReadPageCommand(EcuConfig def, int page) {
		super(def);
		this.page = page;
	}

	@Override
	public final byte[] buildCommand() {
		// This stays null when the block is not readable or the page equals invalidValue, and that
		// null is what gets logged and returned.
		byte[] command = null;
		if (config.getRamBlocks()[page].isReadable() && (page != CommandBytes.invalidValue)) {
			command = CommandBytes.activatePage(config, page);
		}
		Log.d(TAG, "-> command bytes: " + ByteUtils.toHex(command));
		return command;
	}

	@Override
	public final void handleResponse(byte[] data) {
		
	}

	@Override
	public final int getTimeout() {
		return config.getPollMin();
	}
}
