package com.elleren.dashboard.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.lookup.EcuDefinitionProvider;

/**
 * Second step of choosing a channel: lists the entries of one ECU group, optionally only those
 * with the group caption filterName. The tapped one is reported to listener.
 */
public final class ChannelSelectionDialog extends SherlockDialogFragment {
    private String filterCategory;
    private String filterName;
    ChannelSelectedListener listener;

    /**
     * filterCategory names the ECU passed to getDefinition. A null filterName shows every entry of that
     * ECU.
     */
    public static ChannelSelectionDialog newInstance(final String filterCategory, final String filterName,
            final ChannelSelectedListener listener) {
        final ChannelSelectionDialog fragment = new ChannelSelectionDialog();
        fragment.listener = listener;
        fragment.filterCategory = filterCategory;
        fragment.filterName = filterName;
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained because the listener and filters are plain fields set in newInstance. A
        // recreated instance would have them all null.
        this.setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final ListView list = new ListView(this.getActivity());
        final EcuDefinitionProvider def = ElleRenApplication.getCurrentProject().getECUDefinitionProvider();
        final ChannelListAdapter adapter = new ChannelListAdapter(this.getActivity(), def, this.filterCategory,
                this.filterName);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ChannelItemClickListener(this, adapter));
        return list;
    }
}
