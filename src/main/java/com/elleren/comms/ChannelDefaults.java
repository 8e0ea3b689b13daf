package com.elleren.comms;

public final class ChannelDefaults {
	
	// channel mode
	private volatile int mode = ChannelMode.INITIAL;
	
	// name prefix
	public String namePrefix = "_elleren";
}
