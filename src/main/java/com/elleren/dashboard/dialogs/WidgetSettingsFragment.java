/*
 * Edits the widget the host currently selects: its design file and one channel per definition row.
 * onCreate fetches the widget and lists the design assets in the folder named by its type name.
 * onCreateView binds the widget's own controls, preselects its current design and builds the
 * channel rows. Channel edits go through ChannelRowClickListener, the category and selection
 * dialogs and onChannelSelected, and they change only the channels list. AcceptClickListener later
 * pushes that list into the widget and applies it to the model.
 */
package com.elleren.dashboard.dialogs;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardHost;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.ecu.EcuConfig;
import com.elleren.status.ChannelConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WidgetSettingsFragment extends SherlockDialogFragment implements ChannelSelectedListener, ChannelsRefreshListener {
    AssetManager assets;
    DashboardComponent widget;
    /**
     * True until DesignSelectedListener's first call, which it absorbs.
     */
    boolean selectionLocked;
    List<ChannelConfig> channels;
    /**
     * Row whose channel the open picker will replace; ChannelRowClickListener sets it.
     */
    int selectedChannelIndex;
    String[] designFiles;
    ArrayList<TextView> channelViews;
    private Spinner designSpinner;
    private ViewGroup rootView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view exists, so the spinner's initial selection event does not overwrite
        // the widget's design.
        this.selectionLocked = true;
        this.setStyle(STYLE_NORMAL, 0);
        this.widget = (DashboardComponent) ((DashboardHost) this.getActivity()).getSelectedWidget();
        this.assets = ElleRenApplication.getInstance().getAssets();
        try {
            this.designFiles = this.assets.list(this.widget.getTypeName());
        } catch (final IOException e) {
            Log.e("tag", e.getMessage());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on pause drops unaccepted edits once the activity leaves the foreground.
        super.dismiss();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.widget_settings_fragment_layout, container, false);
        this.getDialog().setTitle(R.string.widget_settings);
        this.designSpinner = (Spinner) this.rootView.findViewById(R.id.widget_design_select_spinner);
        this.designSpinner.setAdapter(new DesignSpinnerAdapter(this));
        // Passes this fragment, which implements ChannelsRefreshListener, into the widget's
        // binding.
        this.widget.bindView(this.rootView, this.getActivity(), this);
        final String defaultLayout = this.widget.getResourceName();
        if (defaultLayout != null && defaultLayout != "") {
            int i = 0;
            // Linear search for the widget's current file; if none matches, the spinner keeps
            // position 0.
            while (i < this.designFiles.length) {
                final String designFile = this.designFiles[i];
                if (defaultLayout.equals(designFile)) {
                    this.designSpinner.setSelection(i);
                    break;
                }
                ++i;
            }
        }
        ((Button) this.rootView.findViewById(R.id.button_accept)).setOnClickListener(new AcceptClickListener(this));
        // Attached after setSelection. The first selection event still reaches this listener, and
        // the lock from onCreate absorbs it.
        this.designSpinner.setOnItemSelectedListener(new DesignSelectedListener(this));
        this.refreshChannels();
        return this.rootView;
    }

    final void refreshChannels() {
        final int rowCount = this.widget.getDefinitionCount();
        final LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final ViewGroup rowListView = (ViewGroup) this.rootView.findViewById(R.id.component_source_select_rows_container);
        // Old rows are removed first, so a design change rebuilds the rows rather than appending
        // to them.
        rowListView.removeAllViews();
        this.channelViews = new ArrayList<TextView>();
        for (int r = 0; r < rowCount; ++r) {
            final ViewGroup settingsRowView = (ViewGroup) inflater.inflate(R.layout.component_settings_gauge_source_row_layout,
                    null);
            final TextView actvGaugeSource = (TextView) settingsRowView
                    .findViewById(R.id.gauge_source_channel);
            this.channelViews.add(actvGaugeSource);
            // Each row carries its own index r for the later pick.
            settingsRowView.setOnClickListener(new ChannelRowClickListener(this, r));
            rowListView.addView(settingsRowView);
        }
        // If getDefinitions returns null, no padding happens and the labels are left unset.
        this.channels = this.widget.getDefinitions();
        if (this.channels != null) {
            // Pad the list with the default ECU's definition until every row has a channel
            while (this.channels.size() < rowCount) {
                // Example: three rows and one stored channel add two default definitions, giving a
                // list of size three.
                final EcuConfig cfg = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
                this.channels.add(this.widget.getDefinitionFor(cfg));
            }
        }
        this.widget.setDefinitions(this.channels);
        this.updateChannelLabels();
    }

    private void updateChannelLabels() {
        if (this.channels != null) {
            final Iterator<ChannelConfig> ci = this.channels.iterator();
            // Walks the views and channels together. The list must be at least as long as
            // channelViews, which the padding in refreshChannels ensures.
            for (final TextView cv : this.channelViews) {
                cv.setText(ci.next().getTitle());
            }
        }
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onChannelsRefresh() {
        this.refreshChannels();
    }

    @Override
    public final void onChannelSelected(final ChannelConfig asset) {
        // Only the list and its labels change here; the edit reaches the widget's model on accept
        // through AcceptClickListener.
        this.channels.set(this.selectedChannelIndex, asset);
        this.updateChannelLabels();
    }
}
