/*
 * Shows one pickable entry per distinct asset group caption found in the ECU configs from the
 * given provider, for use in a list dialog. The constructor walks each config's asset entries in
 * order and records each caption in a LinkedHashSet. Only the first occurrence of a caption
 * creates a PageEntry, so seenNames and entries always have the same size and getCount can rely on
 * either. getView shows an entry's label, and getGroupName and getTitle let the caller map a
 * selected position back to the config name and caption.
 */
package com.elleren.dashboard.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.EcuDefinitionProvider;
import com.elleren.status.AssetEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;

final class GaugePickerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private EcuDefinitionProvider source;
	private HashSet<String> seenNames;
    private ArrayList <PageEntry> entries;
    private TreeSet<Integer> pageIndices = new TreeSet<Integer>();
    
	/**
	 * Each label joins the config name with the caption, or with " Gauges" when the caption is
	 * null. For example, a config named A with captions Boost and null gives the labels "A Boost"
	 * and "A Gauges". A caption already seen under an earlier config is skipped, so the first
	 * config to list it keeps the entry.
	 */
	public GaugePickerAdapter(Context context, EcuDefinitionProvider source) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.source = source;
        seenNames = new LinkedHashSet<String>();
        entries = new ArrayList<PageEntry>();
        for (EcuConfig def : source.getConfigs()) {
        	String defName = def.getName();
        	for (AssetEntry asset : def.getAssets().getEntries()) {
        		String groupCaption = asset.getGroupCaption();
        		String itemName;
        		if (groupCaption == null) {
        			itemName = defName + " Gauges";
        		} else {
        			itemName = defName + " " + groupCaption;
        		}
        		// The set accepts null as a key, so assets without a caption produce at most one
        		// entry across all configs.
        		if (seenNames.add(groupCaption)) {
        			final PageEntry newEntry = new PageEntry(this);
        			newEntry.title = groupCaption;
        			newEntry.groupName = defName;
        			newEntry.label = itemName;
        			entries.add(newEntry);
        		}
        	}
        }
    }

	@Override
	public Object getItem(int position) {
		return entries.get(position).label;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return seenNames.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Each recycled row is inflated once and its TextView is cached in a ViewHolder tag. Because
     * getItemViewType returns 0 for every position, rows use the general list item layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch(type) {
                case 0:
                    convertView = inflater.inflate(R.layout.general_list_item, null);
                    holder.text = (TextView) convertView.findViewById(R.id.title);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.general_list_subheader, null);
                    holder.text = (TextView) convertView.findViewById(R.id.subheader);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // TODO: set data by type
        final PageEntry entry = entries.get(position);
        holder.text.setText(entry.label);

        return convertView;
    }

	/**
	 * Both lookups index entries directly, so the position must lie between 0 and getCount minus
	 * one.
	 */
	public String getGroupName(int selectedPos) {
		return entries.get(selectedPos).groupName;
	}

	public String getTitle(int selectedPos) {
		return entries.get(selectedPos).title;
	}
}
