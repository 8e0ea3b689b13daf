/*
 * Forwards a confirmation dialog's button click to the host's onConfirmed, ignoring which dialog
 * or button raised it.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class ConfirmClickListener
  implements android.content.DialogInterface.OnClickListener
{

  final ConfirmDialogHost host;

  ConfirmClickListener(ConfirmDialogHost host)
  {
    super();
    this.host = host;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    host.onConfirmed();
  }
}
