/*
 * Builds the request that burns one page of the ECU configuration, and ignores the reply.
 */
package com.elleren.command.base;

import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;

public final class BurnPageCommand extends Command {
	
	private int page;

	public BurnPageCommand(EcuConfig definition, int page) {
		super(definition);
		this.page = page;
	}

	@Override
	public final byte[] buildCommand() {
		// The page number is logged before the bytes are built, so each burn request appears in
		// the debug log.
		DebugLog.getInstance().debug("Burn page " + page);
		return CommandBytes.burnPage(config, page);
	}

	@Override
	public final void handleResponse(byte[] data) {
	}

	@Override
	public final int getTimeout() {
		// The wait for a reply is the configuration's minimum poll time, not a fixed value.
		return config.getPollMin();
	}
}
