/*
 * Builds the rows a ChannelSelectionDialog shows, once at construction, and maps a tapped position
 * back to its channel. Each row wraps one AssetEntry in a ChannelRow, in the order the ECU
 * definition returns the entries. The row list is not changed after the constructor, so positions
 * stay stable for getChannel. Views are recycled through a ChannelViewHolder stored as the row
 * tag, and each row shows the asset title.
 */
package com.elleren.dashboard.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ecu.lookup.EcuDefinitionProvider;
import com.elleren.status.AssetEntry;
import com.elleren.status.ChannelConfig;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Adapter listing the asset entries of one ECU definition, optionally narrowed to one group
 * caption.
 */
final class ChannelListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Filled only in the constructor; index i backs list position i.
     */
    private ArrayList<ChannelRow> rows;
    private TreeSet<Integer> channelIds;
    private EcuDefinitionProvider ecuDefinitionProvider;


    /**
     * groupName selects the ECU through getDefinition. A null title keeps every entry. Otherwise only
     * entries whose group caption equals title are kept.
     */
    public ChannelListAdapter(final Context context, final EcuDefinitionProvider ecuDefinitionProvider, final String groupName, final String title) {
        this.channelIds = new TreeSet<Integer>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ecuDefinitionProvider = ecuDefinitionProvider;
        this.rows = new ArrayList<ChannelRow>();
        for (final AssetEntry assetEntry : ecuDefinitionProvider.getDefinition(groupName).getAssets().getEntries()) {
            // Example: with title "Engine", an entry captioned "Fuel" is skipped and one captioned
            // "Engine" is kept. A null caption simply fails title.equals.
            if (title != null) {
                if (!title.equals(assetEntry.getGroupCaption())) {
                    continue;
                }
            }
            final ChannelRow row = new ChannelRow(this);
            row.asset = assetEntry;
            this.rows.add(row);
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getCount() {
        return this.rows.size();
    }

    /**
     * Returns the title string, not the row; getChannel gives the entry itself.
     */
    @Override
    public final Object getItem(final int position) {
        return this.rows.get(position).asset.getTitle();
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id because rows never move.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        int type = this.getItemViewType(position);
        ChannelViewHolder holder;
        View rowView = convertView;
        // A fresh view gets a new holder as its tag, while a recycled view reuses its tag and
        // skips findViewById.
        if (rowView == null) {
            holder = new ChannelViewHolder();
            switch (type) {
                case 0:
                    // Inflating with a null parent means the list does not supply layout params to
                    // the row root.
                    rowView = this.inflater.inflate(R.layout.general_list_item, null);
                    holder.label = (TextView) rowView.findViewById(R.id.title);
                    break;
                case 1:
                    rowView = this.inflater.inflate(R.layout.general_list_subheader, null);
                    holder.label = (TextView) rowView.findViewById(R.id.subheader);
                    break;
            }
            rowView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) rowView.getTag();
        }
        // Set on every call because a recycled view still shows the previous row's text.
        holder.label.setText(this.rows.get(position).asset.getTitle());
        return rowView;
    }

    /**
     * Returns the AssetEntry itself as its ChannelConfig; ChannelItemClickListener passes it on
     * unchanged.
     */
    public final ChannelConfig getChannel(final int position) {
        return this.rows.get(position).asset;
    }
}
