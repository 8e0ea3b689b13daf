/*
 * Starts Bluetooth device discovery through the device list activity when the scan button is
 * tapped.
 */
package com.elleren.activity;

import android.view.View;

final class ScanButtonListener
  implements android.view.View.OnClickListener
{

  final DeviceListActivity activity;

  ScanButtonListener(DeviceListActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    activity.doDiscovery();
    // Hides the scan button once discovery starts.
    view.setVisibility(View.GONE);
  }
}
