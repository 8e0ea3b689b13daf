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

  FileBrowserItemListener(FileBrowserDialog filebrowserdialog, FileListAdapter filelistadapter, AlertDialog alertdialog)
  {
    super();
    fragment = filebrowserdialog;
    adapter = filelistadapter;
    dialog = alertdialog;
  }

  /**
   * Tapping a directory descends into it: it is saved as "BaseDir" in default preferences and the
   * same adapter is refilled. Tapping a file reports its path and closes the dialog.
   */
  public final void onItemClick(AdapterView adapterview, View view, int i, long l)
  {
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    String s;
    android.content.SharedPreferences.Editor editor;
    File file;
    if(((FileEntry)adapter.getItem(i)).name.equals(".."))
    {
      String s1 = fragment.options.startDir;
      String s2 = s1.substring(0, s1.length());
      // Cuts at the last "/" to get the parent. For example, "/sdcard/ini" gives "/sdcard", and
      // "/sdcard" gives "", which becomes "/".
      s = s2.substring(0, s2.lastIndexOf("/"));
      if(s.equals(""))
        s = "/";
    } else
    {
      String s3 = fragment.options.startDir;
      String s4;
      // Avoids a doubled slash when joining onto root: "/" plus "ini" gives "/ini".
      if(s3.equals("/"))
        s4 = "";
      else
        s4 = "/";
      s = (new StringBuilder(String.valueOf(s3))).append(s4).append(((FileEntry)adapter.getItem(i)).name).toString();
    }
    editor = sharedpreferences.edit();
    file = new File(s);
    if(file.isDirectory())
    {
      editor.putString("BaseDir", s);
      editor.commit();
      // startDir is updated before relisting; OK later reports this value.
      fragment.options.startDir = s;
      adapter.clear();
      String s5 = fragment.options.startDir;
      File file1 = new File(s5);
      if(!file1.exists())
      {
        file1 = new File("/");
        if(!file1.exists())
          Log.wtf("FileBrowser", "Something's gone wrong");
      }
      ArrayList arraylist;
      if(file1.listFiles() != null)
        arraylist = new ArrayList(Arrays.asList(file1.listFiles()));
      else
        arraylist = new ArrayList();
      File file3 = new File(s5);
      if(!file3.exists())
      {
        file3 = new File("/");
        if(!file3.exists())
          Log.wtf("FileBrowser", "Something's gone wrong");
      }
      boolean flag;
      if(file3.getParentFile() == null)
        flag = true;
      else
        flag = false;
      if(!flag)
        adapter.add(new FileEntry(fragment, "..", fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
      for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
      {
        File file2 = (File)iterator.next();
        if(file2.isDirectory())
          adapter.add(new FileEntry(fragment, file2.getName(), fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
        else
        {
          file2.getName().endsWith("*");
          adapter.add(new FileEntry(fragment, file2.getName(), fragment.getResources().getDrawable(com.dtadroid.pro.R.drawable.file)));
        }
      }

    } else
    {
      fragment.listener.onFileSelected(s);
      dialog.dismiss();
    }
  }
}
