package com.elleren.dashboard.dialogs;

import com.elleren.status.AssetEntry;

/**
 * One row of ChannelListAdapter: the channel it lists.
 */
final class ChannelRow {
    AssetEntry asset;

    ChannelRow(final ChannelListAdapter adapter) {
    }
}
