/*
 * Handles taps in the file browser list by turning the tapped row into a path relative to the
 * current directory. A directory becomes the new current directory, is saved as the "BaseDir"
 * preference and is listed again into the same adapter. A file is reported to the dialog's
 * listener, and the dialog then closes.
 */
package com.elleren.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

final class FileBrowserItemListener
  implements android.widget.AdapterView.OnItemClickListener
{

  final FileBrowserDialog fragment;
  final FileListAdapter adapter;
  final AlertDialog dialog;

  FileBrowserItemListener(FileBrowserDialog fragment, FileListAdapter adapter, AlertDialog dialog)
  {
    super();
    this.fragment = fragment;
    this.adapter = adapter;
    this.dialog = dialog;
  }

  public final void onItemClick(AdapterView adapterview, View view, int position, long id)
  {
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    String path;
    android.content.SharedPreferences.Editor editor;
    File file;
    // The ".." row goes up one level by cutting at the last slash: "/sdcard/ini" gives "/sdcard",
    // and "/sdcard" gives an empty string, which becomes "/".
    if(((FileEntry)adapter.getItem(position)).name.equals(".."))
    {
      String startDir = fragment.options.startDir;
      String dirPath = startDir.substring(0, startDir.length());
      path = dirPath.substring(0, dirPath.lastIndexOf("/"));
      if(path.equals(""))
        path = "/";
    } else
    {
      String dir = fragment.options.startDir;
      String separator;
      // At the root no separator is added, so "sdcard" under "/" gives "/sdcard" rather than
      // "//sdcard".
      if(dir.equals("/"))
        separator = "";
      else
        separator = "/";
      path = dir + separator + ((FileEntry)adapter.getItem(position)).name;
    }
    editor = sharedpreferences.edit();
    file = new File(path);
    if(file.isDirectory())
    {
      editor.putString("BaseDir", path);
      // commit writes the preference synchronously before the list is rebuilt.
      editor.commit();
      // Later ".." clicks and the OK button read this updated startDir as the current directory.
      fragment.options.startDir = path;
      // The adapter is cleared and refilled in place, so the open dialog shows the new directory
      // without being recreated.
      adapter.clear();
      String dir = fragment.options.startDir;
      File listedDir = new File(dir);
      if(!listedDir.exists())
      {
        listedDir = new File("/");
        if(!listedDir.exists())
          Log.wtf("FileBrowser", "Something's gone wrong");
      }
      ArrayList children;
      if(listedDir.listFiles() != null)
        children = new ArrayList(Arrays.asList(listedDir.listFiles()));
      else
        children = new ArrayList();
      File shownDir = new File(dir);
      if(!shownDir.exists())
      {
        shownDir = new File("/");
        if(!shownDir.exists())
          Log.wtf("FileBrowser", "Something's gone wrong");
      }
      boolean atRoot = shownDir.getParentFile() == null;
      if(!atRoot)
        adapter.add(new FileEntry(fragment, "..", fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
      for(Iterator iterator = children.iterator(); iterator.hasNext();)
      {
        File child = (File)iterator.next();
        if(child.isDirectory())
          adapter.add(new FileEntry(fragment, child.getName(), fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
        else
        {
          child.getName().endsWith("*");
          adapter.add(new FileEntry(fragment, child.getName(), fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.file)));
        }
      }

    } else
    {
      // Picking a file reports its path and closes the dialog; directory clicks never close it.
      fragment.listener.onFileSelected(path);
      dialog.dismiss();
    }
  }
}
