package com.elleren.dashboard.dialogs;

/**
 * Told when a widget's number of channels changes, so the settings form rebuilds its channel rows.
 */
public interface ChannelsRefreshListener {

	void onChannelsRefresh();
}
