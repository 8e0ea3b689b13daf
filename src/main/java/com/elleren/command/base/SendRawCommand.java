package com.elleren.command.base;

import com.elleren.command3.CommandBytes;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.PagedChannel;

/**
 * Sends the bytes readConstant builds for the given channel and length. The reply is discarded.
 */
public class SendRawCommand extends Command {

	private static final String TAG = SendRawCommand.class.getName();
	private PagedChannel request;
	private int length;
	
	public SendRawCommand(EcuConfig definition, PagedChannel request, int length) {
		super(definition);
    	this.request = request;
    	this.length = length;
	}

	@Override
	public final byte[] buildCommand() {
		return CommandBytes.writeConstant(config, request, this.length);
	}

	@Override
	public final void handleResponse(byte[] data) {
	}	
}
