/*
 * Opens the file picker so the user can choose a definition file. The picker starts in the app's
 * ini directory, creating it if absent, and accepts only names ending in .ini.
 */
package com.elleren.activity;

import android.content.Intent;
import android.view.View;

import com.elleren.file_io.FileManager;

import java.util.ArrayList;

final class DefinitionPickListener
  implements android.view.View.OnClickListener
{

  final CANDevicesActivity activity;

  DefinitionPickListener(CANDevicesActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    Intent intent = new Intent(activity, FilePickerActivity.class);
    intent.putExtra("file_path", FileManager.getOrCreateDir("ini").getAbsolutePath());
    intent.putExtra("File picker", "Select a definition file (.ini)");
    ArrayList extensions = new ArrayList();
    extensions.add(".ini");
    intent.putExtra("accepted_file_extensions", extensions);
    // Request code 0 identifies this pick when the result comes back to the activity.
    activity.startActivityForResult(intent, 0);
  }
}
