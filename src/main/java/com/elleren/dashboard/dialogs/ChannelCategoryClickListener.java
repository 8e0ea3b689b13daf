/*
 * A tapped category row opens a ChannelSelectionDialog for that group and title. A
 * ChannelSelectionForwarder is attached so that the picked channel reaches the category dialog's
 * listener and the category dialog closes.
 */
package com.elleren.dashboard.dialogs;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

final class ChannelCategoryClickListener implements AdapterView.OnItemClickListener {
    final ChannelCategoryDialog owner;
    final GaugePickerAdapter adapter;

    ChannelCategoryClickListener(final ChannelCategoryDialog frag, final GaugePickerAdapter adapter) {
        this.owner = frag;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final FragmentManager fm = this.owner.getSherlockActivity().getSupportFragmentManager();
        // getGroupName picks the ECU definition for the next list, and getTitle becomes its group
        // caption filter.
        final ChannelSelectionDialog editGaugeSourceDialog = ChannelSelectionDialog.newInstance(this.adapter.getGroupName(position),
                this.adapter.getTitle(position), new ChannelSelectionForwarder(this));
        editGaugeSourceDialog.show(fm, "fragment_component_channel");
    }
}
