/*
 * Shows a directory as a list dialog with Cancel and an optional OK button, and lets the user walk
 * the file system. The options and the path listener are set only by newInstance. The item
 * listener attached after showing updates options.startDir and refills the same adapter on each
 * directory click.
 */
package com.elleren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.elleren.fragment.BaseDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class FileBrowserDialog extends BaseDialogFragment
{

  FileSelectListener listener;
  FileBrowserOptions options;

  public FileBrowserDialog()
  {
  }

  public static FileBrowserDialog newInstance(FileBrowserOptions options, FileSelectListener listener)
  {
    FileBrowserDialog dialog = new FileBrowserDialog();
    dialog.listener = listener;
    dialog.options = options;
    return dialog;
  }

  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Retaining the instance keeps the listener and options across configuration changes, since
    // they are plain fields that are not saved in a bundle.
    setRetainInstance(true);
  }

  public final Dialog onCreateDialog(Bundle bundle)
  {
    FileListAdapter filelistadapter = new FileListAdapter(this, getActivity(), new ArrayList());
    String startDir = options.startDir;
    File file = new File(startDir);
    // A missing start directory falls back to the file system root.
    if(!file.exists())
    {
      file = new File("/");
      if(!file.exists())
        Log.wtf("FileBrowser", "Something's gone wrong");
    }
    ArrayList children;
    // listFiles returns null for an unreadable directory, and that case lists no children.
    if(file.listFiles() != null)
      children = new ArrayList(Arrays.asList(file.listFiles()));
    else
      children = new ArrayList();
    File shownDir = new File(startDir);
    if(!shownDir.exists())
    {
      shownDir = new File("/");
      if(!shownDir.exists())
        Log.wtf("FileBrowser", "Something's gone wrong");
    }
    // Only the root has no parent, so every other directory gets a ".." row first.
    boolean atRoot = shownDir.getParentFile() == null;
    AlertDialog alertdialog;
    if(!atRoot)
      filelistadapter.add(new FileEntry(this, "..", getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
    for(Iterator iterator = children.iterator(); iterator.hasNext();)
    {
      File child = (File)iterator.next();
      if(child.isDirectory())
        filelistadapter.add(new FileEntry(this, child.getName(), getResources().getDrawable(com.dtadroid.pro.R.drawable.folder)));
      else
      {
        child.getName().endsWith("*");
        filelistadapter.add(new FileEntry(this, child.getName(), getResources().getDrawable(com.dtadroid.pro.R.drawable.file)));
      }
    }

    EmptyItemClickListener emptyitemclicklistener = new EmptyItemClickListener(this);
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
    builder.setAdapter(filelistadapter, emptyitemclicklistener).setNegativeButton("Cancel", new CancelClickListener(this));
    if(options.showOkButton)
      builder.setPositiveButton("OK", new OkClickListener(this));
    builder.setTitle(options.title);
    alertdialog = builder.show();
    // Replacing the list's item listener after show keeps the dialog open on item clicks, so a
    // directory click refills the list in place; FileBrowserItemListener dismisses the dialog
    // itself when a file is picked.
    alertdialog.getListView().setOnItemClickListener(new FileBrowserItemListener(this, filelistadapter, alertdialog));
    return alertdialog;
  }

}
