/*
 * One row of the file browser list, holding the shown name and its folder or file icon; the name
 * ".." marks the parent row.
 */
package com.elleren.activity;

import android.graphics.drawable.Drawable;

final class FileEntry
{

  public Drawable icon;
  public String name;
  final FileBrowserDialog fragment;

  public FileEntry(FileBrowserDialog fragment, String name, Drawable icon)
  {
    super();
    this.fragment = fragment;
    this.name = name;
    this.icon = icon;
  }
}
