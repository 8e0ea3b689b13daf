/*
 * Passes a channel picked in the selection dialog on to the category dialog's listener, then
 * closes the category dialog, so both steps disappear after one pick.
 */
package com.elleren.dashboard.dialogs;

import com.elleren.status.ChannelConfig;

final class ChannelSelectionForwarder implements ChannelSelectedListener {
    final ChannelCategoryClickListener owner;

    ChannelSelectionForwarder(final ChannelCategoryClickListener frag) {
        this.owner = frag;
    }

    @Override
    public final void onChannelSelected(final ChannelConfig asset) {
        this.owner.owner.listener.onChannelSelected(asset);
        this.owner.owner.dismiss();
    }
}
