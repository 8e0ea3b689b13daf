/*
 * Handles the file browser's Cancel button by doing nothing, so the dialog closes without
 * reporting any selection.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class CancelClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final FileBrowserDialog fragment;

  CancelClickListener(FileBrowserDialog fragment)
  {
    super();
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
