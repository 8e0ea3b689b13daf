/*
 * On click, adds a device with a default name to the current project's CAN device list, saves the
 * list through the activity and moves the spinner to its last row.
 */
package com.elleren.activity;

import android.view.View;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.CanDevice;

import java.util.List;

final class CanDeviceAddListener
  implements android.view.View.OnClickListener
{

  final CANDevicesActivity activity;

  CanDeviceAddListener(CANDevicesActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    List list = ElleRenApplication.getCurrentProject().getCanDevices();
    list.add(new CanDevice(activity.getResources().getString(com.dtadroid.pro.R.string.new_device)));
    CANDevicesActivity.saveDevices(activity, list);
    // Count minus one is the last index, so with three rows the spinner selects index 2.
    activity.deviceSpinner.setSelection(-1 + activity.deviceSpinner.getCount());
  }
}
