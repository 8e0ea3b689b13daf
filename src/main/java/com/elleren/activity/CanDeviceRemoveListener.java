/*
 * Deletes the device selected in the spinner from the current project's CAN device list and saves
 * the updated list through the activity. A click with no selection does nothing.
 */
package com.elleren.activity;

import android.view.View;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.CanDevice;

import java.util.List;

final class CanDeviceRemoveListener
  implements android.view.View.OnClickListener
{

  final CANDevicesActivity activity;

  CanDeviceRemoveListener(CANDevicesActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // Position -1 means no row is selected, so there is nothing to look up or remove.
    if(activity.deviceSpinner.getSelectedItemPosition() != -1)
    {
      List list = ElleRenApplication.getCurrentProject().getCanDevices();
      String projectName = ElleRenApplication.getCurrentProject().getName();
      String definitionFile = ((CanDevice)list.get(activity.deviceSpinner.getSelectedItemPosition())).getDefinitionFile();
      // The device file's project path is built but not used
      new StringBuilder("Projects/").append(projectName).append("/").append(definitionFile);
      // The spinner position indexes the project list directly, so spinner rows and list entries
      // must stay in the same order.
      list.remove(activity.deviceSpinner.getSelectedItemPosition());
      CANDevicesActivity.saveDevices(activity, list);
    }
  }
}
