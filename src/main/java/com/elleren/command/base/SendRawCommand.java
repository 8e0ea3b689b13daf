package com.elleren.command.base;

import com.elleren.command3.CommandBytes;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.PagedChannel;

/**
 * Sends the bytes writeConstant builds for the given channel and sub-index. The reply is discarded.
 */
public class SendRawCommand extends Command {

	private static final String TAG = SendRawCommand.class.getName();
	private PagedChannel channel;
	private int subIndex;
	
	public SendRawCommand(EcuConfig definition, PagedChannel channel, int subIndex) {
		super(definition);
    	this.channel = channel;
    	this.subIndex = subIndex;
	}

	@Override
	public final byte[] buildCommand() {
		return CommandBytes.writeConstant(config, channel, this.subIndex);
	}

	@Override
	public final void handleResponse(byte[] data) {
	}	
}
