/*
 * Refreshes the activity's device form with the chosen device's settings whenever the spinner
 * selection changes.
 */
package com.elleren.activity;

import android.view.View;
import android.widget.AdapterView;

final class CanDevicesSpinnerListener
  implements android.widget.AdapterView.OnItemSelectedListener
{

  final CANDevicesActivity activity;

  CanDevicesSpinnerListener(CANDevicesActivity activity)
  {
    super();
    this.activity = activity;
  }

  public final void onItemSelected(AdapterView adapterview, View view, int position,
      long id)
  {
    CANDevicesActivity.showSelectedDevice(activity);
  }

  /**
   * The form is left unchanged when the selection is cleared.
   */
  public final void onNothingSelected(AdapterView adapterview)
  {
  }
}
