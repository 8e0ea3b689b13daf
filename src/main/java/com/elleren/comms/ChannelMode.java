package com.elleren.comms;

/**
 * Modes of ChannelDefaults.
 */
final class ChannelMode {
	static final int INITIAL = 0;
}
