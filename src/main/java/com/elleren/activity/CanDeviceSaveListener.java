/*
 * Saves the device described by the activity's form into the current project. After validation it
 * copies the chosen definition file into the project under a name derived from the device name and
 * reports the result in a toast. It then builds the device record, adds or replaces it in the
 * list, and saves the list.
 */
package com.elleren.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.CanDevice;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

final class CanDeviceSaveListener
  implements android.view.View.OnClickListener
{

  final CANDevicesActivity activity;

  CanDeviceSaveListener(CANDevicesActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // Nothing is copied or saved unless the form passes validation.
    if(CANDevicesActivity.validateInput(activity))
    {
      List list = ElleRenApplication.getCurrentProject().getCanDevices();
      // Each run of non-word characters is removed before the extension is added, so "My ECU #1"
      // becomes "MyECU1.ini".
      String projectFileName = activity.deviceNameEdit.getText().toString().replaceAll("\\W+", "") + ".ini";
      try
      {
        String definitionPath = activity.definitionFileEdit.getText().toString();
        String projectName = ElleRenApplication.getCurrentProject().getName();
        Log.d("FileManager", String.format("Copying %s to project %s as %s", definitionPath, projectName, projectFileName));
        // Both streams are closed also when the copy fails.
        try(InputStream inputstream = FileManager.openFile(definitionPath);
            OutputStream outputstream = FileManager.openProjectOutputStream(projectName, projectFileName))
        {
          FileManager.copyStream(inputstream, outputstream);
          Log.d("FileManager", "Copy complete");
        }
        catch(IOException e)
        {
          // Stream errors are turned into the FileException handled below, so they get the same
          // "fail" toast.
          throw new FileException("Error creating a project directory and/or copying the firmware definition file into it", e);
        }
        Toast.makeText(activity, "success", Toast.LENGTH_LONG).show();
      }
      catch(FileException e)
      {
        Toast.makeText(activity, "fail", Toast.LENGTH_LONG).show();
        e.printStackTrace();
      }
      // The record is built and saved even after a failed copy, and it stores the project file
      // name rather than the source path.
      CanDevice candevice = new CanDevice(activity.deviceNameEdit.getText().toString(), projectFileName, CANDevicesActivity.getSelectedCanId(activity), activity.realtimeCheckBox.isChecked());
      // With no spinner selection the device is appended; otherwise it overwrites the entry at the
      // selected position.
      if(activity.deviceSpinner.getSelectedItemPosition() == -1)
        list.add(candevice);
      else
        list.set(activity.deviceSpinner.getSelectedItemPosition(), candevice);
      CANDevicesActivity.saveDevices(activity, list);
    }
  }
}
