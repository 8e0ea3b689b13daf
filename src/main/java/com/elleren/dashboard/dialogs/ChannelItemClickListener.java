/*
 * Final step of the channel picker: reports the tapped row's channel to the selection dialog's
 * listener, then closes that dialog.
 */
package com.elleren.dashboard.dialogs;

import android.view.View;
import android.widget.AdapterView;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    final ChannelSelectionDialog owner;
    final ChannelListAdapter adapter;

    ChannelItemClickListener(final ChannelSelectionDialog frag, final ChannelListAdapter adapter) {
        this.owner = frag;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        this.owner.listener.onChannelSelected(this.adapter.getChannel(position));
        // The listener runs first. With ChannelSelectionForwarder, the category dialog is already
        // closed by this point.
        this.owner.dismiss();
    }
}
