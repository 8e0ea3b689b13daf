/*
 * Does nothing; it fills the builder's adapter listener slot, and the list's own item listener
 * handles clicks.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class EmptyItemClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final FileBrowserDialog fragment;

  EmptyItemClickListener(FileBrowserDialog fragment)
  {
    super();
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
