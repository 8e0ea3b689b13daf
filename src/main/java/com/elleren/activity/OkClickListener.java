/*
 * Handles the OK button by reporting the directory currently shown, options.startDir, as the
 * chosen path.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class OkClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final FileBrowserDialog fragment;

  OkClickListener(FileBrowserDialog fragment)
  {
    super();
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    fragment.listener.onFileSelected(fragment.options.startDir);
  }
}
