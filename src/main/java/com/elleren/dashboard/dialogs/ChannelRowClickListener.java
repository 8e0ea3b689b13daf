/*
 * Opens the channel category dialog for one row of the widget settings. It first records which row
 * was tapped, so that the later onChannelSelected callback replaces the matching entry.
 */
package com.elleren.dashboard.dialogs;

import android.support.v4.app.FragmentManager;
import android.view.View;

final class ChannelRowClickListener implements View.OnClickListener {
    final int rowIndex;
    final WidgetSettingsFragment owner;

    ChannelRowClickListener(final WidgetSettingsFragment frag, final int rowIndex) {
        this.owner = frag;
        this.rowIndex = rowIndex;
    }

    @Override
    public final void onClick(final View view) {
        // Must be set before the dialog shows, because this index is the only link from the
        // eventual pick back to this row.
        this.owner.selectedChannelIndex = this.rowIndex;
        final FragmentManager fm = this.owner.getSherlockActivity().getSupportFragmentManager();
        final ChannelCategoryDialog editGaugeSourceDialog = ChannelCategoryDialog.newInstance(this.owner);
        editGaugeSourceDialog.show(fm, "fragment_component_channel_category");
    }
}
