package com.elleren.dashboard.dialogs;

import com.elleren.status.ChannelConfig;

/**
 * Told which channel was picked in the channel pickers.
 */
public interface ChannelSelectedListener {

	void onChannelSelected(ChannelConfig asset);
}
