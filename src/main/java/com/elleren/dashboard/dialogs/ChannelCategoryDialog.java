/*
 * First step of choosing a channel: shows the categories of the current project's ECU definition
 * provider in a ListView built in code. The listener given to newInstance is the one
 * ChannelSelectionForwarder notifies once a channel is picked in the next dialog.
 */
package com.elleren.dashboard.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.lookup.EcuDefinitionProvider;

public final class ChannelCategoryDialog extends SherlockDialogFragment {
    /**
     * Held only in this field, not in the fragment's arguments.
     */
    ChannelSelectedListener listener;

    public static ChannelCategoryDialog newInstance(final ChannelSelectedListener caller) {
        final ChannelCategoryDialog fragment = new ChannelCategoryDialog();
        fragment.listener = caller;
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener field across configuration changes, since it
        // is stored nowhere else.
        this.setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ListView categoryList = new ListView(this.getActivity());
        final EcuDefinitionProvider def = ElleRenApplication.getCurrentProject().getECUDefinitionProvider();
        final GaugePickerAdapter adapter = new GaugePickerAdapter(this.getActivity(), def);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new ChannelCategoryClickListener(this, adapter));
        return categoryList;
    }
}
