/*
 * Supplies a ListView with one row per directory entry held by the activity's SDCardHelper. The
 * count and row text are read from the helper on every call, so the list shows whatever entries
 * have been parsed by the time it is redrawn. Each row is inflated fresh from the file row layout.
 */
package com.elleren.ms3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.pro.R;

public final class DirectoryAdapter extends BaseAdapter {

	private final Context context;
	final SDCardTestActivity activity;

	DirectoryAdapter(SDCardTestActivity activity, Context context) {

		this.activity = activity;
		this.context = context;
	}

	@Override
	public final int getCount() {

		return activity.sdCardHelper.getEntryCount();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.filerowlayout, parent, false);
		TextView filenameLabel = (TextView) rowView.findViewById(R.id.filenamelabel);
		// This check keeps a position past the current entry count from reaching getEntryName, so
		// such a row keeps its inflated label instead of throwing.
		if (activity.sdCardHelper.getEntryCount() > position) {
			filenameLabel.setText(activity.sdCardHelper.getEntryName(position));
		}
		return rowView;
	}

	@Override
	public final Object getItem(int position) {

		return null;
	}

	@Override
	public final long getItemId(int position) {

		return 0;
	}
}
