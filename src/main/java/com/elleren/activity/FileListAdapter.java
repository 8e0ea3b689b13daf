/*
 * Adapts file browser entries to list rows, drawing each entry's name and icon into the file
 * picker row layout.
 */
package com.elleren.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class FileListAdapter extends ArrayAdapter
{

  final FileBrowserDialog fragment;

  public FileListAdapter(FileBrowserDialog fragment, Context context, ArrayList entries)
  {
    super(context, com.dtadroid.pro.R.layout.file_picker_list_item, entries);
    this.fragment = fragment;
  }

  public final View getView(int position, View view, ViewGroup viewgroup)
  {
    FileEntry entry = (FileEntry)getItem(position);
    // A recycled row view is reused when one is given, so a new row is inflated only when none is
    // available. The row is always refilled because it may still hold an earlier entry.
    if(view == null)
      view = LayoutInflater.from(getContext()).inflate(com.dtadroid.pro.R.layout.file_picker_list_item, viewgroup, false);
    ((TextView)view.findViewById(com.dtadroid.pro.R.id.file_picker_text)).setText(entry.name);
    ((ImageView)view.findViewById(com.dtadroid.pro.R.id.file_picker_image)).setImageDrawable(entry.icon);
    return view;
  }
}
